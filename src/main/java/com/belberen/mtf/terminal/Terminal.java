/*
 * Starts the terminal daemon. The static block sets up log4j console logging. main copies
 * environment variables into system properties, wraps the executive from
 * CTerminalExecutive.getInstance in a Terminal, and lets the superclass parse the arguments. It
 * then applies the terminal-specific options to that executive before calling run.
 * configureFromCommandLine must come before configureTerminalFromCommandLine, which reads the
 * CommandLine it returns. A null CommandLine exits with status 0, and any exception during setup
 * exits with status 1.
 */
package com.belberen.mtf.terminal;

import com.belberen.mtf.daemon.IDaemonExecutive;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;

import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class Terminal extends SDaemonBootstrapper {
    
    static {
        // BasicConfigurator attaches a console appender to the root logger; doing it in a static
        // block means it happens before the logger field below is created and before main logs
        // anything.
        BasicConfigurator.configure();
    }

    private static final Logger log = Logger.getLogger(Terminal.class);

    public Terminal(IDaemonExecutive _daemonExecutive) {
        super("Terminal", _daemonExecutive);
    }

    /**
     * Main method for Terminal
     */
    public static void main(String[] _astrArgs) {

        Terminal instance = null;

        try {
            // Add environment variables to system properties for use later
            loadSystemPropertyFromEnv();
            CTerminalExecutive executive = CTerminalExecutive.getInstance();

            instance = new Terminal(executive);

            CommandLine cmdline = instance.configureFromCommandLine("Terminal", _astrArgs);

            // if cmdLine is null, we most likely printed the help info, so we can exit
            if (cmdline == null) {
                // Exits here so that configureTerminalFromCommandLine is never called with a null
                // CommandLine.
                System.exit(0);
            }

            instance.configureTerminalFromCommandLine(cmdline);
        } catch (Exception ex) {
            log.fatal( "Failed to initialize Terminal due to exception: " + ex.toString(), ex);
            // Exiting here also keeps run from being reached while instance may still be null.
            System.exit(1);
        }

        instance.run();
    }
    
    /**
     * Each option is applied only when present, and the options do not depend on each other; the
     * cast assumes the executive stored under "Terminal" is the CTerminalExecutive that main
     * passed to the constructor.
     */
    private void configureTerminalFromCommandLine(final CommandLine cmdline)
            throws XInvalidArg, XMissingObject {
        final CTerminalExecutive executive = (CTerminalExecutive) getExecutive("Terminal");
        
        if(cmdline.hasOption('N')) {
            // The upper-cased value is matched by substring in the order SSH2, TLS/SSL, TELNET, so
            // only the first match is recorded; e.g. "ssh-2" becomes "SSH-2" and sets ssh2 to
            // true, while a value matching none adds no setting.
            final String val = cmdline.getOptionValue('N').toUpperCase();
            if(val.contains("SSH2") || val.contains("SSH-2")) {
                 addTerminalSetting("ssh2", Boolean.toString(true));
            }
            else if(val.contains("TLS") || val.contains("SSL")) {
                addTerminalSetting("ssl-tls", Boolean.toString(true));
            }
            else if(val.contains("TELNET")) {
                addTerminalSetting("telnet", Boolean.toString(true));
            }
        }

        if (cmdline.hasOption('c')) {
            executive.setDaemonConfigFile(cmdline.getOptionValue('c'));
        }

        if (cmdline.hasOption('n')) {
            executive.setInstanceName(cmdline.getOptionValue('n'));
            // The daemon id becomes "Terminal-" plus the instance name, e.g. -n east gives
            // "Terminal-east".
            setDaemonId("Terminal-"+ cmdline.getOptionValue('n'));
        }

        if (cmdline.hasOption('r')) {
            executive.setCustomResources(cmdline.getOptionValue('r'));
        }

        if (cmdline.hasOption('v')) {
            executive.setVendorName(cmdline.getOptionValue('v'));
        }

        if (cmdline.hasOption('W')) {
            executive.setWarehouseId(cmdline.getOptionValue('W'));
        }

        if (cmdline.hasOption('a')) {
            executive.setMocaConnString(cmdline.getOptionValue('a'));
        }

        // if graphics debug mode is being set, get the coordinate arguments to use.
        if (cmdline.hasOption('G')) {
            // -G takes "row,col", e.g. "5,12" gives row 5 and column 12; both are set only when
            // both parts parse. Bad input is logged rather than thrown, so startup continues.
            // isNumeric rejects signs, so negatives fail. An empty part, as in "5,", or a digit
            // string beyond int range passes isNumeric but makes parseInt throw, which the catch
            // below handles.
            if (cmdline.getOptionValue('G').contains(",")) {
                int intDebugRow = 0;
                int intDebugCol = 0;
                    // we can do this because of the test performed above.
                    String strDebugRow = StringUtils.substringBefore(cmdline.getOptionValue('G'), ",");
                    try {
                    if (StringUtils.isNumeric(strDebugRow)) {
                        intDebugRow = Integer.parseInt(strDebugRow);
                        final String strCol = StringUtils.substringAfter(cmdline.getOptionValue('G'), ",");
                        if (StringUtils.isNumeric(strCol)) {
                            intDebugCol = Integer.parseInt(strCol);
                            executive.setDebugRow(intDebugRow);
                            executive.setDebugCol(intDebugCol);
                        }
                        else {
                            log.error("Invalid column value passed in for '-G' command line argument.");
                        }
                    }
                    else {
                        log.error("Invalid row value passed in for '-G' command line argument.");
                    }
                    } catch (NumberFormatException ex) {
                        log.error("Invalid row or column value passed in for '-G' command line argument.");
                    }
            }
            else {
                log.error("Row and column values in -G command argument must be separated by the comma.");
            }
        }

        if (cmdline.hasOption('s')) {
            String val = cmdline.getOptionValue('s').toUpperCase();
            // The beeping flag is marked as set before the value is checked, so an invalid value
            // still marks it before the IllegalArgumentException reaches main's catch and exits
            // with 1; matching ignores case.
            executive.setBeepingSet(true);

            if(val.equals("F") || val.equals("FALSE") || val.equals("OFF"))
                executive.setBeepingEnabled(false);
            else if(val.equals("T") || val.equals("TRUE") || val.equals("ON"))
                executive.setBeepingEnabled(true);
            else
                throw new IllegalArgumentException("Invalid argument value for terminal sound.  Argument must be one of " +
                        " the following: -s <T,F,TRUE,FALSE,ON,OFF>");

        }
    }

    /**
     * Copies each environment variable into a system property unless a property of that name
     * already exists, so values given with -D take precedence; LESDIR is then forced to exist,
     * defaulting to "." when neither source supplies it.
     */
    private static void loadSystemPropertyFromEnv(){
        for(Map.Entry<String, String> entry : System.getenv().entrySet()){
            if(System.getProperty(entry.getKey()) == null){
                System.setProperty(entry.getKey(), entry.getValue());
            }
        }
        System.setProperty("LESDIR",System.getProperty("LESDIR", "."));
    }
}
