package com.belberen.mtf.daemon;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XRuntimeException;
import com.belberen.mtf.mad.MonitoringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Generic MTF Daemon(Server) Bootstrapping, i.e. setting up 
 * the required components of the MTF daemon from the command
 * line.
 */
public class SDaemonBootstrapper extends ADaemonBootstrapper {  

	/**
	 * Create Daemon Bootstrapper Object
	 * 
	 * @param _strDaemonId        Daemon identifier.
	 * @param _aDaemonExecutives	Daemon-wide Executive(s).
	 *
	 * @throws XInvalidArg
	 */
	public SDaemonBootstrapper(String _strDaemonId, IDaemonExecutive ... _aDaemonExecutives) throws XInvalidArg {
		super(_strDaemonId, _aDaemonExecutives);
		// The identifier is static, so each construction overwrites the one getInstance uses. Its
		// default is "TestCase".
		setDaemonIdentifier(_strDaemonId);
	}

	/**
	 * Set the logging name based on WH and vendor. 
	 * 
	 * @param cmdLine
	 */
	private void setupLoggingName(CommandLine cmdLine) {

		Properties propsTermConfig = new Properties();  
		String port = "";
		// -P takes precedence over the config file's terminal.port. Its raw value goes into PORT
		// even if the numeric check further on rejects it.
		if (cmdLine.hasOption('P')) {
		    port = cmdLine.getOptionValue('P');
		}
		else {
		    // Load up other config props file for more info 
		    // -- TERM PORT. 

		    InputStream propertyStream = null;
		    try {
                // Try explicit config file to find port.
                String path;
                if (cmdLine.hasOption('c')) {
                    path = cmdLine.getOptionValue('c');
                }
                else {
                    path = "./config/mtf_server_config.properties";
                }
                // A relative path such as the default is looked up first as a classpath resource
                // relative to this class's package.
                propertyStream = getClass().getResourceAsStream(path);
                if (propertyStream == null) {
                    // When the path is not a classpath resource, it is tried as a file path as
                    // given. If that file does not exist, the path is resolved against the data
                    // directory. This runs before -d is applied below, so the data directory here
                    // is still the one in effect before this command line.
                    File fileProperties = new File(path);
                    if (!fileProperties.exists()) {
                        // File does not exist, make path relative to daemon data dir
                        fileProperties = new File(getDataDirectory(), path);
                    }
                    propertyStream = new FileInputStream(fileProperties);
                }
                propsTermConfig.load(propertyStream);
                port = propsTermConfig.getProperty("terminal.port", "");
            } 
            catch (Exception e) {
                // A load failure is only logged. Startup continues and port keeps the value it had
                // before the failure.
                log.fatal("Failed to load properties", e);
            }
            finally {
                if (propertyStream != null) {
                    try {
                        propertyStream.close();
                    }
                    catch (IOException e) {
                        log.error("Failed to close property stream.");
                    }
                }
            }
		}
		// Set system properties
		System.setProperty("MTF_WAREHOUSE", cmdLine.getOptionValue('W'));
		// W and v are required options, so after a successful parse these values are present.
		System.setProperty("VENDOR", cmdLine.getOptionValue('v'));
		System.setProperty("PORT", port);
	}
	
	/**
     * Configure the MTF daemon based on the given command line 
     * parameters.
     *  
     * @param _strApplicationName     Application name mainly used by help screen
     * @param _astrArgs                Command line arguments array 
     *
     * @return Command line object. 
     *          IMPORTANT: If null is returned, then assume user did not intend
     *          to launch MTF daemon. 
     */

    public CommandLine configureFromCommandLine(String _strApplicationName, String[] _astrArgs) {
        CommandLine cmdLine = null;
        
        try {
            // Parse command line...
            boolean fDisplayHelpAndExit = false;
            Options opts = getCommandLineOptions();
            
            CommandLineParser cmdLineParser = new GnuParser();
            try {
                // With stopAtNonOption false, an unknown option throws ParseException. A missing
                // required option (a, j, v or W) also throws ParseException. Both cases show help
                // and return null, so "-h" alone reaches the help screen through the
                // missing-option path.
                cmdLine = cmdLineParser.parse(opts, _astrArgs, false);
                fDisplayHelpAndExit = cmdLine.hasOption('h');
            } 
            catch (ParseException ex) {
                // Display help...
                fDisplayHelpAndExit = true;                
            }
            if (fDisplayHelpAndExit) {
                HelpFormatter hlpfmt = new HelpFormatter();
                hlpfmt.printHelp(80, _strApplicationName, "Options:", opts, "\n\nFor more information, please refer to the MTF documentation online:"
                        + "\nhttp://docs.example/display/wms/MTF.", true);
                // A null return tells the caller not to launch the daemon.
                return null;
            }
        } 
        catch (Exception ex) {
            log.fatal("Failed to parse command line: " + ex.toString(), ex);
            // Failures other than ParseException are logged and rethrown unchecked.
            throw new XRuntimeException(ex, "Failed to parse command line: " + ex.toString());
        }
        
        // Start processing the command line...
        log.info("Processing command line...");
        
        // -- Logging Configuration...

        setupLoggingName(cmdLine);

        // setupLoggingName has just put MTF_WAREHOUSE, VENDOR and PORT into the system properties.
        // It must stay before configureAndWatch so that any of these properties the logging
        // configuration substitutes already exist when it is parsed.
        if (cmdLine.hasOption('j')) {
            String strLogConfigFile = cmdLine.getOptionValue('j');
            File logConfigFile = new File(strLogConfigFile);
            // A path that is missing or is not a regular file stops configuration and returns
            // null, so the daemon is not launched.
            if (!logConfigFile.exists() || !logConfigFile.isFile()) {
                log.fatal("Invalid command argument value for -j: [" + strLogConfigFile + "]");
                return null;
            }
            // The file is rechecked every 300000 ms, which is 5 minutes, and reloaded when it
            // changes.
            DOMConfigurator.configureAndWatch(logConfigFile.getAbsolutePath(), 300000L);
        }
 
        // -- Data Directory...
        
        if (cmdLine.hasOption('d')) {
            String strDataDir = cmdLine.getOptionValue('d');
            // An empty value leaves the current data directory unchanged.
            if (strDataDir != null && !strDataDir.isEmpty()) {
                this.setDataDirectory(strDataDir);
            }
        }
        
        // -- MTF Server Listening Port override...
        
        if (cmdLine.hasOption('P')) {
        	String val = cmdLine.getOptionValue('P'); 
        	// A rejected port is only logged; the terminal port setting is left as it was.
        	if (StringUtils.isNumeric(val)) {
        		addTerminalSetting("port", val);
        	}
        	else {
        		log.error("Invalid command argument value. The value of daemon listening port must numeric.");
        	}
        }

        // -- RF Action Capturing...

        if (cmdLine.hasOption('R')) {
            // Letters are case-insensitive and may be combined; for example "nf" enables entry and
            // tab-off capture. Other letters are ignored, and these flags are only ever set here,
            // never cleared.
            String val = cmdLine.getOptionValue('R').toUpperCase();
            if (val.contains("N")) {
                formEntryCaptureEnabled = true;
            }
            if (val.contains("X")) {
                formExitCaptureEnabled = true;
            }
            if (val.contains("F")) {
                fieldTabOffCaptureEnabled = true; 
            }
        }

        // -- Alternative Y|N Response Strings
        
        if (cmdLine.hasOption('r')) {
            String val = cmdLine.getOptionValue('r').toUpperCase();
            // The value must be three characters with "/" in the middle. For example "y/n" gives
            // 'Y' and 'N', and "0/1" gives '0' and '1'. The exception is thrown outside the try
            // above, so it is not wrapped.
            if (val.length() != 3 || !Character.toString(val.charAt(1)).equals("/")) {
                throw new IllegalArgumentException("Invalid argument value for Y/N response string passed in! " +
                    "Must be in the following format: -r Y/N");
            }
            setYesResponseChar(val.charAt(0));
            setNoResponseChar(val.charAt(2));    
        }

        if (cmdLine.hasOption("ws")) {
            String arg = cmdLine.getOptionValue("ws");
            // The value is passed through as a string; it is not checked here.
            MonitoringUtils.setMonitoringPort(arg);
        }

        if (cmdLine.hasOption("jmx")) {
            String arg = cmdLine.getOptionValue("jmx");
            MonitoringUtils.setRmiPort(arg);
        }

        return cmdLine;
    }

    /**
     * Run method. IMPORTANT: Prior launching the MTF daemon, please consider the following:
     * 1) Configuring the MTF daemon by calling 'configureFromCommandLine()'
     * 
     */
    public void run() {
        log.info("Starting the MTF server (daemon) [" + getDaemonId() + "]...");
        // The daemon is registered before startup, so a getInstance call made during startup
        // returns this daemon instead of building the test daemon.
        setInstance(this);
        // When not waiting for complete startup, any Throwable ends the VM with status 3. In the
        // other branch only XInvalidRequest is wrapped, and every other throwable propagates to
        // the caller.
        if (!isWaitForCompleteStartup()) {
            try {
                startup();
            } catch (Throwable ex) {
                // No one is watching. Exit the vm.
                System.exit(3);
            }
        } else {
            try {
				startup();
			} catch (XInvalidRequest ex) {
				throw new XRuntimeException(ex, "Failure during daemon {0} startup",
                        getDaemonId());
			}
        }
    }	

	/**
     * Build up and return a Options Object with the entire
     * supported MTF tool parameters (command line).
     *  
     * @return Options object with MTF command line arguments
     */
    protected Options getCommandLineOptions() {
        return getNormalCommandLineOptions();
    }
    
    /**
     * Build up and return a Options Object with the NORMAL
     * MTF command line arguments list.
     *  
     * @return Options object with NORMAL MTF command line arguments
     */
    protected Options getNormalCommandLineOptions() {
        Options opts = getMinimalCommandLineOptions();
        return opts;
    }
    
    /**
     * Build up and return a Options Object with the MINIMAL 
     * MTF commmand line arguments list.
     *  
     * @return Options object with MINIMAL MTF command line arguments
     */
    protected Options getMinimalCommandLineOptions() {
        // Build and return Options object to the caller...
        Options opts = new Options();

        // OptionBuilder keeps its settings in static state, and create consumes and resets them.
        // The settings for one option must therefore not be interleaved with those of another.
        OptionBuilder.withDescription("MOCA Server Host - REQUIRED");
        OptionBuilder.withArgName("moca_server_host");
        OptionBuilder.hasArg(true);
        // The required options are a, j, v and W. If any of them is missing, parsing fails and
        // help is shown.
        OptionBuilder.isRequired(true);
        OptionBuilder.withLongOpt("mocasrvhost");
        opts.addOption(OptionBuilder.create('a'));

        
        OptionBuilder.withDescription("MTF Server(Daemon) Config File");
        OptionBuilder.withArgName("config_file");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("config");
        opts.addOption(OptionBuilder.create('c'));

        OptionBuilder.withDescription("Data Directory Path");
        OptionBuilder.withArgName("dir_path");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("datadir");
        opts.addOption(OptionBuilder.create('d'));

        OptionBuilder.withDescription("Enable QA Debbuger Window");
        OptionBuilder.withArgName("row,col");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("debuggerwindow");
        opts.addOption(OptionBuilder.create('G'));
        
        OptionBuilder.withDescription("Display Usage Information");
        OptionBuilder.hasArg(false);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("help");
        opts.addOption(OptionBuilder.create('h'));

        OptionBuilder.withDescription("Logging Configuration File - REQUIRED");
        OptionBuilder.withArgName("config_file");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(true);
        OptionBuilder.withLongOpt("logconfiguration");
        opts.addOption(OptionBuilder.create('j'));
        
        OptionBuilder.withDescription("Network Communication Protocol\nI.e TELNET, SSH2 or TLS-SSL");
        OptionBuilder.withArgName("network_protocol");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("netcommprotocol");
        opts.addOption(OptionBuilder.create('N'));

        OptionBuilder.withDescription("Daemon Instance Name");
        OptionBuilder.withArgName("daemon_instance_name");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("instance");
        opts.addOption(OptionBuilder.create('n'));

        OptionBuilder.withDescription("MTF Server Listening Port");
        OptionBuilder.withArgName("mtf_server_listen_port");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("mtfsrvlistenport");
        opts.addOption(OptionBuilder.create('P'));

        OptionBuilder.withDescription("MOCA Server Port - DEPRECATED");
        OptionBuilder.withArgName("moca_server_port");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("mocasvrport");
        opts.addOption(OptionBuilder.create('p'));
        
        OptionBuilder.withDescription("Capture Screen Shots in Logs - i.e. form and field actions:\n" +
            		"- Capture entry action of form: [n,N]" +
            		"\n" + StringUtils.leftPad("- Capture exit action of form: [x,X]", 88) + 
            		StringUtils.leftPad("\n- Capture field tab out: [f,F]", 88));
        OptionBuilder.withArgName("capture_event");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("captureevent");
        opts.addOption(OptionBuilder.create('R'));
        
        OptionBuilder.withDescription("Alternative Y/N Response String - Example: 0/1.");
        OptionBuilder.withArgName("alt_y|n_response");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("altynresponse");
        opts.addOption(OptionBuilder.create('r'));

        OptionBuilder.withDescription("Toggle Terminal Sound\n" + 
            	StringUtils.leftPad("- Enable Sound: [t,true,on]", 88) + 
                StringUtils.leftPad("\n- Disable Sound: [f,false,off]", 88));
        OptionBuilder.withArgName("enable_sound");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("sound");
        opts.addOption(OptionBuilder.create('s'));

        OptionBuilder.withDescription("RF Vendor Name - REQUIRED");
        OptionBuilder.withArgName("rf_vendor_name");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(true);
        OptionBuilder.withLongOpt("rfvendorname");
        opts.addOption(OptionBuilder.create('v'));

        OptionBuilder.withDescription("Warehouse ID - REQUIRED");
        OptionBuilder.withArgName("wh_id");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(true);
        OptionBuilder.withLongOpt("whid");
        opts.addOption(OptionBuilder.create('W'));
        
        OptionBuilder.withDescription("Monitoring Web Services Port");
        OptionBuilder.withArgName("web_services");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("web-services");
        // ws and jmx are multi-character short names, so they are read with the String overloads
        // of hasOption and getOptionValue.
        opts.addOption(OptionBuilder.create("ws"));

        OptionBuilder.withDescription("JMX RMI Port");
        OptionBuilder.withArgName("jmx_rmi_port");
        OptionBuilder.hasArg(true);
        OptionBuilder.isRequired(false);
        OptionBuilder.withLongOpt("jmx-port");
        opts.addOption(OptionBuilder.create("jmx"));
        
        return opts;
    }

    /**
     * Get daemon identifier for instantiating the RF daemon singleton.
     * 
     * @return Daemon identifier.
     */
	
	public static String getDaemonIdentifier() {
	    return strDaemonIdentifier;
	}
		
    /**
     * Set daemon identifier of RF daemon singleton.
     * 
     * @param _strDaemonIdentifier Daemon identifier.
     */
    public static void setDaemonIdentifier(String _strDaemonIdentifier) {
        strDaemonIdentifier = _strDaemonIdentifier;
    }

	/**
	 * Retrieve singleton instance of RF daemon.
	 * 
	 * @return Global, singleton, instance of RF daemon.
	 */
	public static SDaemonBootstrapper getInstance() {
        // This is double-checked creation; the volatile field makes the assignment inside the lock
        // visible to threads that skip the lock.
        if (daemonSingleton == null) {
            try {
                synchronized (SDaemonBootstrapper.class) {
                    log.debug("Creating internal TEST daemon singleton");
                    if (daemonSingleton == null) {
                        IDaemonExecutive exec = null;
                        // exec is a typed null, so the varargs array passed on is {null}, not a
                        // null array.
                        SDaemonBootstrapper testDaemon = new SDaemonBootstrapper(getDaemonIdentifier(), exec);
                        daemonSingleton = testDaemon;
                        // startup runs inside the lock, only on the thread that created the daemon.
                        testDaemon.startup();
                    }                    
                }
            } catch (Exception ex) {
                log.fatal("Failed to prepare daemon", ex);
                // Clearing the field lets the next call try to create and start the daemon again.
                daemonSingleton = null;
            }
        }
        return daemonSingleton;
	}
	
	/**
	 * Force RF daemon singleton instance. For unit tests.
	 * 
	 * @param _daemonSingleton Forced RF daemon static singleton instance.
	 */
	public static void setInstance(SDaemonBootstrapper _daemonSingleton) {
	    synchronized (SDaemonBootstrapper.class) {
	        // Setting the instance directly bypasses lazy creation and the startup call in
	        // getInstance.
	        daemonSingleton = _daemonSingleton;
	    }
	}
	
	// Daemon identifier.
	private static String strDaemonIdentifier = "TestCase";

	// Singleton support.
	private static volatile SDaemonBootstrapper daemonSingleton = null;
	private static final Logger log = Logger.getLogger(SDaemonBootstrapper.class);		
}
