package com.belberen.mtf.intrinsic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.components.crud.InvalidValueException;
import com.belberen.moca.exceptions.UniqueConstraintException;
import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
*This class provides the functionality for the intrinsic find/advanced find commands
*that view/edit the RDTLogging configuration.
*
*New configuration files are created from the default configuration file (mtf_logging.xml);
*the pertinent configuration parameters are returned in a MocaResults object.
*
*This automatically creates the $LESDIR/data/mtf_logging directory when a new
*configuration file is created.
*
*This will also scan $LESDIR/data/mtf_logging for configuration files (*.xml).
*
*Notes:
*   This class will automatically append the extension (*.xml) to configuration
*   file names if not provided.
*
*   The $LESDIR environment variable must be set
*/

public class RFLogConfiguration
{
    
    private final MocaContext _moca = MocaUtils.currentContext();
    private EditableResults _resultSet = _moca.newResults();
    /**
     * Maps each RDT field key to the DOM element whose "value" attribute holds that setting. The
     * elements belong to the document parsed last, so edits land in that document and it must be
     * the one written out.
     */
    private Map<String, Element> _configurationInformation = 
        new HashMap<String, Element>();
    
    private static final String _SESSION_TRACE_APPENDER = "SessionTraceAppender";
    private static final String _FILE_APPENDER = "FileAppender";
    private static final String _CONSOLE_APPENDER = "ConsoleAppender";
    private static final String _TAG_ROOT = "root";
    private static final String _TAG_APPENDER = "appender";
    private static final String _TAG_PRIORITY = "priority";
    private static final String _TAG_PARAM = "param";
    private static final String _ATTR_VALUE = "value";
    private static final String _ATTR_NAME = "name";
    private static final String _PARAM_FILE = "File";
    private static final String _PARAM_MAX_BACKUP_INDEX = "MaxBackupIndex";
    private static final String _PARAM_MAX_FILE_SIZE = "MaxFileSize";
    private static final String _PARAM_THRESHOLD = "Threshold";
    private static final String _PARAM_LOG_DIRECTORY = "LogDirectory";
    private static final String _DEFAULT_MTF_LOGGING_FILE = "mtf_logging.xml";
    private static final String _DEFAULT_DTD_FILE = "log4j.dtd";
    /**
     * Paths are built by appending a file name to this string, so it must keep its trailing slash.
     */
    private static final String _LES_MTF_LOGGING_DIR = "${LESDIR}/data/mtf_logging/";
    private static final String _MTF_LOGGING_DIR = "${MTFDIR}/data/";
    private static final String _XML_EXTENSION = ".xml";
    
    //These are the map keys that directly correlate to the fields in RDT Logging.
    private static final String _CFG_FILE_NAME= "cfg_file_name";
    private static final String _LOG_LVL= "log_lvl";
    private static final String _SESSION_THRESHOLD = "ses_thresh";
    private static final String _MAX_FILE_SIZE = "max_file_size";
    private static final String _MAX_BKP_IDX = "max_bkp_idx";
    private static final String _LOG_FILE_NAME = "log_file_name";
    private static final String _CONSOLE_THRESHOLD = "console_thresh";
    private static final String _FILE_THRESHOLD = "file_thresh";
    private static final String _SESSION_LOG_DIRECTORY = "ses_log_dir";   

    /**
     * Lists all currently defined logging configurations (*.xml) contained in
     * <installation directory>/LESDIR/data/mtf_logging.
     * 
     * @param configFileName name of configuration file
     * @return MOCA results object
     * @throws InvalidValueException -
     */
    public MocaResults listRFLogConfigurations
            (final String configFileName) throws InvalidValueException
    {
        // Column names equal the map keys, so addToResultSet can use one key for both the lookup
        // and the column.
        setupResultSet();

        // A null name lists every .xml file in the directory; otherwise only the named file is
        // listed. Each file adds one row.
        if (configFileName == null)
        {
            File[] logConfigFiles = getLogConfigurationFiles();
            for (File logConfigFile : logConfigFiles)
            {
                getLogConfiguration(logConfigFile);
            }
        }
        else
        {
            try
            {
                File logConfigFile = getLogConfigurationFile(configFileName);
                getLogConfiguration(logConfigFile);
            }
            catch (IOException e)
            {
                _moca.trace("The LESDIR/data/mtf_logging directory doesn't exist");
            }
        }
        return _resultSet;
    }
    
    /**
     * Creates a new configuration file at 
     *      <installation directory>/LESDIR/data/mtf_logging.
     * 
     * @param configFileName -
     * @param logLevel -
     * @param fileThreshold -
     * @param consoleThreshold -
     * @param sessionThreshold -
     * @param sessionLogDirectory -
     * @param logFileName -
     * @param maxBackupIndex -
     * @param maxFileSize in ex. 10GB, 10KB, 10MB
     *              valid unit types are: KB, MB, GB
     *              if unit type is not provided then it defaults to MB
     * @throws UniqueConstraintException -
     * @throws FileNotFoundException -
     * @throws InvalidValueException -
     */
    public void createRFLogConfiguration
    (
        final String configFileName, 
        final String logLevel,
        final String fileThreshold, 
        final String consoleThreshold, 
        final String sessionThreshold,
        final String sessionLogDirectory, 
        final String logFileName, 
        final String maxBackupIndex,
        final String maxFileSize
    ) throws InvalidValueException, UniqueConstraintException,
    FileNotFoundException
    {
        // Runs first and ignores case, so "Foo" clashes with an existing "foo.xml".
        if (checkConfiguartionFileNameExists(configFileName))
        {
            _moca.trace("A configuration file already exists with the same name: " 
                    + configFileName);
            throw new UniqueConstraintException (_CFG_FILE_NAME);
        }

        // The directory and DTD are prepared before the write, which needs the directory to exist
        // and the DTD beside the new file.
        setupLogDirectory();

        File defaultLogConfigFile = getDefaultLogConfigurationFile();     
        // The default file is parsed to fill the map; every setConfigurationValue call below
        // relies on its entries.
        Document doc = createConfigurationDocumentObject(defaultLogConfigFile);
        parseConfigurationFile(doc);

        setConfigurationValue(_LOG_LVL, logLevel);
        setConfigurationValue(_FILE_THRESHOLD, fileThreshold);
        setConfigurationValue(_CONSOLE_THRESHOLD, consoleThreshold);
        setConfigurationValue(_SESSION_THRESHOLD, sessionThreshold);
        setConfigurationValue(_SESSION_LOG_DIRECTORY, sessionLogDirectory);
        setConfigurationValue(_LOG_FILE_NAME, logFileName);
        setConfigurationValue(_MAX_BKP_IDX, maxBackupIndex);
        // An empty or null size reaches setConfigurationValue as null, because
        // checkMaxFileSizeFormat returns null for it.
        setConfigurationValue(_MAX_FILE_SIZE, 
                checkMaxFileSizeFormat(maxFileSize));
        writeLogConfigurationFile(doc, configFileName);
    }
    
    /**
     * Modifies values in an existing configuration file
     * 
     * @param configFileName -
     * @param logLevel -
     * @param fileThreshold -
     * @param consoleThreshold -
     * @param sessionThreshold -
     * @param sessionLogDirectory -
     * @param logFileName -
     * @param maxBackupIndex -
     * @param maxFileSize -
     * @throws InvalidValueException -
     * @throws FileNotFoundException -
     */
    public void changeRFLogConfiguration(
        final String configFileName, 
        final String logLevel, 
        final String fileThreshold,
        final String consoleThreshold,
        final String sessionThreshold,
        final String sessionLogDirectory,
        final String logFileName,
        final String maxBackupIndex,
        final String maxFileSize
    ) throws InvalidValueException, FileNotFoundException
    {
        File logConfigFile = getLogConfigurationFile(configFileName);
        Document doc = createConfigurationDocumentObject(logConfigFile);
        parseConfigurationFile(doc);

        // Null or empty arguments leave the existing value in the file unchanged.
        changeConfigurationValue(_LOG_LVL, logLevel);
        changeConfigurationValue(_FILE_THRESHOLD, fileThreshold);
        changeConfigurationValue(_CONSOLE_THRESHOLD, consoleThreshold);
        changeConfigurationValue(_SESSION_THRESHOLD, sessionThreshold);
        changeConfigurationValue(_SESSION_LOG_DIRECTORY, sessionLogDirectory);
        changeConfigurationValue(_LOG_FILE_NAME, logFileName);
        changeConfigurationValue(_MAX_BKP_IDX, maxBackupIndex);
        changeConfigurationValue(_MAX_FILE_SIZE, 
                checkMaxFileSizeFormat(maxFileSize));
        writeLogConfigurationFile(doc, configFileName);
    }
    
    /**
     * Creates a copy of an existing configuration file.  The new file can then be
     * modified via changeRFLogConfiguration()
     * 
     * @param configFileName -
     * @param newConfigFileName -
     * @throws InvalidValueException -
     * @throws FileNotFoundException -
     */
    public void copyRFLogConfiguration(
        final String configFileName, 
        final String newConfigFileName)
    throws InvalidValueException, FileNotFoundException
    {
        File oldLogConfigFile = getLogConfigurationFile(configFileName);
        if (checkConfiguartionFileNameExists(newConfigFileName))
        {
            _moca.trace("A configuration file already exists with the same name: " 
                    + newConfigFileName);
            throw new InvalidValueException(newConfigFileName, _CFG_FILE_NAME);
        }
        // The document is written back as read; no values change, so no parse is needed.
        Document doc = createConfigurationDocumentObject(oldLogConfigFile);
        writeLogConfigurationFile(doc, newConfigFileName);
    }
    
    /**
     * Removes a configuration (*.xml) file from the data/mtf_logging directory
     * 
     * @param configFileName - 
     * @throws InvalidValueException -
     * @throws FileNotFoundException -
     */
    public void removeRFLogConfiguration(final String configFileName) 
    throws  InvalidValueException, FileNotFoundException
    {
        File logConfigFile = getLogConfigurationFile(configFileName);
        // A false result from delete becomes an InvalidValueException, so callers see the failure.
        boolean success = logConfigFile.delete();
        if (!success)
        {
            _moca.trace("Failed to remove the configuration file: " + configFileName);
            throw new InvalidValueException(configFileName, _CFG_FILE_NAME);
        }
    }
    
    /**
     * Determines if a file with the same name as the parameter configFileName
     * exists in the $LESDIR/data/mtf_logging directory.
     * 
     * The function returns true if the configFileName exists.
     * 
     * This is not case sensitive.
     * 
     * @param configFileName -
     * @return Boolean -
     */
    public boolean checkConfiguartionFileNameExists(final String configFileName)
    {
        boolean fileExists = false;
        File[] files = getLogConfigurationFiles();
        String file_Name = checkFileExtension(configFileName);

        // The comparison ignores case, so names that differ only in case count as the same file.
        for (File file : files)
        {
            if (file.getName().equalsIgnoreCase(file_Name))
            {
                fileExists = true;
                break;
            }
        }
        return fileExists;
    }
    
    /**
     * Parses the parameter in the max file size and checks for the number and
     * a valid unit type.
     * 
     * Valid unit types are: KB, MB, GB.
     * 
     * The input number can be without a unit type (ex. 10), if only a number is
     * entered then "MB" is appended to the string.
     * 
     * Returns a String to caller for the _MAX_FILE_SIZE parameter value.
     * 
     * This method is not case sensitive.
     * 
     * @param FILE_SIZE -
     * @return String -
     */
    public String checkMaxFileSizeFormat(String FILE_SIZE)
    throws InvalidValueException
    {
        // Null or empty input returns null. Examples: "10" becomes "10MB", "100" becomes "100MB"
        // (its last two characters are digits), "10gb" is kept as is, and "ab" or "1x5" throw.
        if (FILE_SIZE != null && !FILE_SIZE.isEmpty())
        {
            // One- or two-character input has no room for a unit, so it must be all digits.
            if (FILE_SIZE.length() <= 2)
            {
                if (!FILE_SIZE.matches("[0-9]*"))
                {
                    _moca.trace("Invalid max file size parameter; " + FILE_SIZE);
                    throw new InvalidValueException(FILE_SIZE, _MAX_FILE_SIZE);
                }
                FILE_SIZE = FILE_SIZE.concat("MB");
            }
            else
            {
                // Only the last two characters are examined to decide the unit.
                String type = FILE_SIZE.substring(FILE_SIZE.length() - 2);
                if (FILE_SIZE.matches("[0-9]*"))
                {
                    FILE_SIZE = FILE_SIZE.concat("MB");
                }
                else if (FILE_SIZE.substring(0, FILE_SIZE.length() - 2).matches("[0-9]+")
                        && (type.equalsIgnoreCase("GB")
                        || type.equalsIgnoreCase("MB")
                        || type.equalsIgnoreCase("KB")))
                {
                }
                else
                {
                    _moca.trace("Invalid max file size parameter; " + FILE_SIZE);
                    throw new InvalidValueException(FILE_SIZE, _MAX_FILE_SIZE);
                }
            }
            return FILE_SIZE;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Checks if a string contains the $XML_EXTENSION, if not then it will 
     * append the extension to the string.
     * 
     * Returns a string to caller.
     * 
     * This is not case sensitive.
     * 
     * @param fileName -
     * @return String -
     */
    public String checkFileExtension(String fileName)
    {
        // The test ignores case, so "a.XML" is kept as is while "a" becomes "a.xml".
        if (!fileName.toLowerCase().endsWith(_XML_EXTENSION))
        {
            fileName = fileName.concat(_XML_EXTENSION);
        }
        return fileName;
    }

    /**
     * Copies the content of the source file to the destination file.  Used
     * when creating new configuration files and the log4J DTD file needs to be
     * copied into the logging directory so that log4J can understand the file.
     */
    public void copyFile(File source, File destination)
    {
        InputStream in = null;
        OutputStream out = null;

        try
        {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream; a zero-length read also ends the loop.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            in.close();
            in = null;
            out.close();
            out = null;
        }
        catch (FileNotFoundException ex)
        {
            // Failures are traced, not thrown, so the caller cannot tell whether the copy
            // succeeded.
            _moca.trace(ex.getMessage() + " in the specified directory.");
        }
        catch (IOException e)
        {
            _moca.trace(e.getMessage());
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                _moca.trace(e.getMessage());
            }
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                _moca.trace(e.getMessage());
            }
        }
    }

    /**
     * Creates the LESDIR/data/mtf_logging directory if it does not already 
     * exist and copies the log4j DTD file into it. Uses validateLogDirectory().
     * This should only be used when a new configuration file is being created.
     */
    private void setupLogDirectory()
    throws FileNotFoundException
    {
        String lesDir = MocaUtils.expandEnvironmentVariables(_moca, _LES_MTF_LOGGING_DIR);
        String mtfDir = MocaUtils.expandEnvironmentVariables(_moca, _MTF_LOGGING_DIR);
        File defaultDtdFile = new File(mtfDir + _DEFAULT_DTD_FILE);
        File lesDtdFile = new File(lesDir + _DEFAULT_DTD_FILE);

        if (!validateLogDirectory(lesDir))
        {
            // If the directory cannot be created, the DTD copy is skipped and no exception is
            // thrown.
            if (!(new File(lesDir)).mkdirs())
            {
                _moca.trace("Fialed to create logging directory: " + lesDir);
                return;
            }
        }

        // The DTD is copied only when absent, so an existing copy in the directory is kept.
        if (!lesDtdFile.exists())
        {
            copyFile(defaultDtdFile, lesDtdFile);
        }
    }

    /**
     * Gets the logging configuration details and adds them to the result set.
     */
    private void getLogConfiguration(File logConfigFile)
    {
        Document doc = createConfigurationDocumentObject(logConfigFile);
        _configurationInformation.clear();
        parseConfigurationFile(doc);
        // The row is added before any value is set, because setStringValue writes into the current
        // row.
        _resultSet.addRow();
        _resultSet.setStringValue(_CFG_FILE_NAME, logConfigFile.getName());
        addToResultSet(_LOG_LVL);
        addToResultSet(_CONSOLE_THRESHOLD);
        addToResultSet(_FILE_THRESHOLD);
        addToResultSet(_LOG_FILE_NAME);
        addToResultSet(_MAX_BKP_IDX);
        addToResultSet(_MAX_FILE_SIZE);
        addToResultSet(_SESSION_THRESHOLD);
        addToResultSet(_SESSION_LOG_DIRECTORY);
    }
    
    /**
     * Only works if the mapping has already been performed.
     * 
     * @param name -
     * @param value -
     */
    private void changeConfigurationValue(String name, String value)
    {
        // Null or empty values are ignored, so callers can pass only the fields they want changed.
        // The key must already be in the map from a parse.
        if (value != null && !value.isEmpty())
        {
            _configurationInformation.get(name).getAttributeNode(_ATTR_VALUE)
                    .setNodeValue(value);
        }
    }

    private void setConfigurationValue(String name, String value)
    {
        // Writes the value unconditionally. The key must have been mapped by
        // parseConfigurationFile.
        _configurationInformation.get(name).getAttributeNode(_ATTR_VALUE)
                .setNodeValue(value);
    }

    /**
     * Parses the configuration file and maps the root logger.priority and 
     * all of the appender params so that any changes can be quickly made later on.
     */
    private void parseConfigurationFile(Document doc)
    {
        parseRootLoggerLevel(doc.getElementsByTagName(_TAG_ROOT));
        parseAppenderInformation(doc.getElementsByTagName(_TAG_APPENDER));
    }
    
    /**
     * Writes the document to a configuration file in the
     * LESDIR/data/mtf_logging directory.
     */
    private void writeLogConfigurationFile(Document doc, String configFileName)
    {
        try
        {
            DOMSource source = new DOMSource(doc);

            configFileName = checkFileExtension(configFileName);
            String lesDir = MocaUtils.expandEnvironmentVariables(_moca, _LES_MTF_LOGGING_DIR);
            File file = new File(lesDir + configFileName);
            // Names that resolve outside the logging directory are traced and skipped without
            // writing and without an exception.
            if (!isInsideDirectory(lesDir, file))
            {
                _moca.trace("The mtf log configuration file is not in the mtf log directory: "
                        + configFileName);
                return;
            }
            StreamResult result = new StreamResult(file);
            Transformer transformer = TransformerFactory.newInstance()
                    .newTransformer();
            // The written file names "log4j.dtd" as its DTD. As a relative system id it resolves
            // next to the file, where setupLogDirectory copies the DTD.
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "log4j.dtd");
            transformer.transform(source, result);
        }
        catch (TransformerConfigurationException e)
        {
            _moca.trace("Faied to create new log configuration file due to "
                + "TransformerConfigurationException.");
            _moca.trace(Arrays.toString(e.getStackTrace()));
            throw new IllegalStateException("Failed to write log configuration file: "
                + configFileName, e);
        }
        catch (TransformerException e)
        {
            _moca.trace("Faied to create new log configuration file due to "
                + "TransformerException.");
            _moca.trace(Arrays.toString(e.getStackTrace()));
            throw new IllegalStateException("Failed to write log configuration file: "
                + configFileName, e);
        }
    }

    /**
     * Creates a document object of the configuration file that the XML parser 
     * has parsed.
     */
    private Document createConfigurationDocumentObject(File logConfigFile)
    {
        // A failure to read or parse is traced with its stack, then thrown as an
        // IllegalStateException.
        Document doc = null;
        try
        {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            // The log4j DTD is still read; only external general entities are refused
            docBuilderFactory.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            doc = docBuilder.parse(logConfigFile);
        }
        catch (IOException e)
        {
            _moca.trace("IOException thrown while creating Document Object for: "
                    + logConfigFile.getName());
            _moca.trace(Arrays.toString(e.getStackTrace()));
            throw new IllegalStateException("Failed to read log configuration file: "
                + logConfigFile.getName(), e);
        }
        catch (SAXException e)
        {
            _moca.trace("SAXException thrown while creating Document Object for: "
                    + logConfigFile.getName());
            _moca.trace(Arrays.toString(e.getStackTrace()));
            throw new IllegalStateException("Failed to read log configuration file: "
                + logConfigFile.getName(), e);
        }
        catch (ParserConfigurationException e)
        {
            _moca.trace("ParserConfigurationException thrown while creating Document Object for: "
                    + logConfigFile.getName());
            _moca.trace(Arrays.toString(e.getStackTrace()));
            throw new IllegalStateException("Failed to read log configuration file: "
                + logConfigFile.getName(), e);
        }
        return doc;
    }
    
    /**
     * Parses the log level of the root logger.
     * 
     * @param nodeList -
     */
    private void parseRootLoggerLevel(NodeList nodeList)
    {
        // Uses the first root element and its first priority child. The level is kept in that
        // element's "value" attribute.
        Element rootElement = (Element) nodeList.item(0);
        Element logLevelElement = (Element) rootElement
                .getElementsByTagName(_TAG_PRIORITY).item(0);
        _configurationInformation.put(_LOG_LVL, logLevelElement);
    }
    
    /**
     * Parses the parameters inside the appender node.  Then calls getElement()
     * to get the element that contains the parameter.  The element is then
     * added to a Map that contains information necessary to alter the configuration file.
     */
    private void parseAppenderInformation(NodeList nodeList)
    {
        //Loops through, in this case, all of the Appender nodes for their names,
        //then calls getElement.
        for (int ii = 0; ii < nodeList.getLength(); ii++)
        {
            Node box = nodeList.item(ii);
            //If this is an appender node it will have children nodes
            if (box.getNodeType() == Node.ELEMENT_NODE)
            {
                Element element = (Element) box;
                if (element.hasChildNodes())
                {
                    // getElementsByTagName searches all descendants, not only direct children.
                    NodeList paramNodeList = element.getElementsByTagName(_TAG_PARAM);

                    //Parses the ConsoleAppender
                    if (element.getAttribute(_ATTR_NAME)
                            .equalsIgnoreCase(_CONSOLE_APPENDER))
                    {
                        _configurationInformation.put(_CONSOLE_THRESHOLD, 
                                getElement(paramNodeList, _PARAM_THRESHOLD));
                    }
                    //Parses the FileAppender
                    else if (element.getAttribute(_ATTR_NAME)
                            .equalsIgnoreCase(_FILE_APPENDER))
                    {
                        _configurationInformation.put(_FILE_THRESHOLD,
                                getElement(paramNodeList, _PARAM_THRESHOLD));
                        _configurationInformation.put(_LOG_FILE_NAME,
                                getElement(paramNodeList, _PARAM_FILE));
                        _configurationInformation.put(_MAX_BKP_IDX,
                                getElement(paramNodeList, _PARAM_MAX_BACKUP_INDEX));
                        _configurationInformation.put(_MAX_FILE_SIZE,
                                getElement(paramNodeList, _PARAM_MAX_FILE_SIZE));
                    }
                    //Parses the SessionTraceAppender (for RDT Sessions)
                    else if (element.getAttribute(_ATTR_NAME)
                            .equalsIgnoreCase(_SESSION_TRACE_APPENDER))
                    {
                        _configurationInformation.put(_SESSION_THRESHOLD,
                                getElement(paramNodeList, _PARAM_THRESHOLD));
                        _configurationInformation.put(_SESSION_LOG_DIRECTORY, 
                                getElement(paramNodeList, _PARAM_LOG_DIRECTORY));
                    }
                }
            }
        }
    }

    /**
     * Gets and returns an attribute element from the parsed nodeList
     * Only used when parsing the *.xml configuration file.
     */
    private Element getElement(NodeList nodeList, String attributeName)
    {
        Element element = null;
        for (int ii = 0; ii < nodeList.getLength(); ii++)
        {
            Node item = nodeList.item(ii);
            if (item.getNodeType() == Node.ELEMENT_NODE)
            {
                element = (Element) item;
                if (element.getAttribute(_ATTR_NAME)
                        .equalsIgnoreCase(attributeName))
                {
                    return element;
                }
            }
        }
        return null;
    }    
    
    /**
     * Scans the LESDIR path for mtf_logging files (*.xml). 
     * This only works for files with an .xml extension (i.e. jpg.conf will 
     * not be scanned and listed as a file)
     * 
     * Returns an empty array if the directory does not exist.
     * 
     * @return File[]
     */
    private File[] getLogConfigurationFiles()
    {
        // Stays empty when the directory is missing or is not a directory.
        File[] files = new File[0];     

        //Scans the LESDIR path for mtf_loggingfiles.
        //This only works for files with an .xml extension.
        //Ex. "jpg.conf" will not be scanned and listed
        String LES_DIR_PATH = 
            MocaUtils.expandEnvironmentVariables(_moca, _LES_MTF_LOGGING_DIR);
        File lesDir = new File(LES_DIR_PATH);
        if (lesDir.exists() && lesDir.isDirectory())
        {
            FileFilter fileFilter = new FileFilter()
            {
                @Override
                public boolean accept(File file)
                {
                    // The suffix test is case-sensitive, unlike checkFileExtension, so "a.XML" is
                    // not listed here.
                    return file.isFile()
                            && file.getName().endsWith(_XML_EXTENSION);
                }
            };
            files = lesDir.listFiles(fileFilter);
        }
        return files;
    }

    /**
     * Gets the default mtf_logging config file (mtf_logging.xml) from
     * $MTFDIR/data folder
     * 
     * @return File -
     * @throws FileNotFoundException
     */
    private File getDefaultLogConfigurationFile()
    throws FileNotFoundException
    {
        String mtfDirPath = 
            MocaUtils.expandEnvironmentVariables(_moca, _MTF_LOGGING_DIR);
        // Missing default directory or file is reported as FileNotFoundException, so no new
        // configuration is created.
        if (!validateLogDirectory(mtfDirPath))
        {
            _moca.trace("Default MTF log directory did not exist: " + mtfDirPath);
            throw new FileNotFoundException();
        }
        if (!validateFile(mtfDirPath + _DEFAULT_MTF_LOGGING_FILE))
        {
            _moca.trace("Default MTF log file did not exist: " 
                    + _DEFAULT_MTF_LOGGING_FILE);
            throw new FileNotFoundException();
        }
        File file = new File(mtfDirPath + _DEFAULT_MTF_LOGGING_FILE);
        return file;
    }

    /**
     * Gets a mtf_logging configuration file from the LESDIR/data/mtf_logging
     * Also checks for an .xml extension
     * 
     * @param fileName -
     * @return File -
     * @throws InvalidValueException -
     * @throws FileNotFoundException -
     */
    private File getLogConfigurationFile(String fileName) 
    throws InvalidValueException, FileNotFoundException
    {
        fileName = checkFileExtension(fileName);
        String lesPath =
            MocaUtils.expandEnvironmentVariables(_moca, _LES_MTF_LOGGING_DIR);
        if (!validateLogDirectory(lesPath))
        {
            _moca.trace("The mtf log directory does not exist: " + lesPath);
            throw new FileNotFoundException();
        }
        // The containment test runs before the existence test, so a name such as "../other.xml" is
        // refused even when that file exists.
        if (!isInsideDirectory(lesPath, new File(lesPath + fileName)))
        {
            _moca.trace("The mtf log configuration file is not in the mtf log directory: "
                    + fileName);
            throw new InvalidValueException(fileName, _CFG_FILE_NAME);
        }
        if (!validateFile(lesPath + fileName))
        {
            _moca.trace("The mtf log configuration file does not exist: " 
                    + fileName);
            throw new InvalidValueException(fileName, _CFG_FILE_NAME);
        }
        File file = new File(lesPath + fileName);
        return file;
    }

    /**
     * Both paths are made canonical, which resolves ".." and links before comparing. The separator
     * is appended so that a directory "/x/mtf_logging" does not accept "/x/mtf_logging2/a.xml".
     */
    private boolean isInsideDirectory(String dirPath, File file)
    {
        try
        {
            String base = new File(dirPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator)
                    ? base : base + File.separator);
        }
        catch (IOException e)
        {
            _moca.trace(e.getMessage());
            return false;
        }
    }

    private boolean validateLogDirectory(String dirPath)
    {
        File file = new File(dirPath);
        boolean exists = true;
        if (!file.exists())
        {// directory did not exist
            exists = false;
        }
        else if (!file.isDirectory())
        {// file with path dirPath is not a directory
            exists = false;
        }
        return exists;
    }
    
    /**
     * A file that exists but cannot be written counts as invalid, the same as a missing file.
     */
    private boolean validateFile(String fileName)
    {
        File file = new File(fileName);
        boolean valid = true;
        if (!file.exists())
        { // file did not exist
            valid = false;
        }
        else if (!file.canWrite())
        { // file was not accessible
            valid = false;
        }
        else if (!file.isFile())
        { // path was not a file
            valid = false;
        }
        return valid;
    }
    
    private void setupResultSet()
    {
        _resultSet.addColumn(_CFG_FILE_NAME, MocaType.STRING, 32);
        _resultSet.addColumn(_LOG_LVL, MocaType.STRING, 32);
        _resultSet.addColumn(_CONSOLE_THRESHOLD, MocaType.STRING, 32);
        _resultSet.addColumn(_FILE_THRESHOLD, MocaType.STRING, 32);
        _resultSet.addColumn(_LOG_FILE_NAME, MocaType.STRING, 32);
        _resultSet.addColumn(_MAX_BKP_IDX, MocaType.STRING, 32);
        _resultSet.addColumn(_MAX_FILE_SIZE, MocaType.STRING, 32);
        _resultSet.addColumn(_SESSION_THRESHOLD, MocaType.STRING, 32);
        _resultSet.addColumn(_SESSION_LOG_DIRECTORY, MocaType.STRING, 32); 
    }

    private void addToResultSet(String cfgAttributeName)
    {
        // Leaves the value empty if the key was never mapped, for example when the file has no
        // appender with that name.
        Element element = _configurationInformation.get(cfgAttributeName);
        _resultSet.setStringValue(cfgAttributeName, 
            element == null ? null : element.getAttribute(_ATTR_VALUE));
    }

}
