/*
 * Sets up process-wide monitoring from a Properties object. It reads whether probing is enabled
 * and picks a JMX password. When MOCA_REGISTRY is set, it also builds a Zabbix configuration. It
 * then starts an embedded Jetty server hosting the Jolokia war, opens or attaches an RMI JMX
 * endpoint, starts the Spring metrics context when enabled, and registers an information MBean.
 * All state lives in static fields, so setMonitoringPort and setRmiPort must run before
 * initializeMonitoring; a port left unset skips the Jolokia server or the own RMI server.
 * MtfMadConfiguration reads the Zabbix configuration back through getZabbixConfiguration while the
 * Spring context starts, which is why properties are configured first.
 */
package com.belberen.mtf.mad;

import com.belberen.mad.client.MadJMXUtils;
import com.belberen.mad.client.MadMetrics;
import com.belberen.mad.zabbix.ZabbixConfiguration;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.util.MD5Utils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class MonitoringUtils {

    /**
     * Added to the probe scan base packages in MtfMadConfiguration, next to the library's own
     * package.
     */
    public static final String MTF_PROBE_GROUP = "com.belberen.mtf";
    public static final String MOCA_PROBE_TYPE = "MOCA";
    public static final String TYPE_GENERAL_PERFORMANCE = "General-Performance";

    /**
     * Property key read by configureMonitoringProperties; when the key is absent, monitoring
     * counts as enabled.
     */
    public static final String MONITORING_PROBES = 
            "monitoring.mad-probing-enabled";
    /**
     * Property key naming a Jetty XML file that replaces the default file under MTFDIR.
     */
    public static final String MONITORING_SERVER_CONFIG_LOC = 
            "monitoring.server.config.loc";

    /**
     * Base Alerts information.
     */
    static final String ALERTS_MTF_BASE_KEY = "mtf.";
    /**
     * Built from the shared prefix, giving "mtf.form-looping".
     */
    public static final String ALERT_FORM_LOOPING = ALERTS_MTF_BASE_KEY +
            "form-looping";

    /**
     * False until configureMonitoringProperties has run and found an enabling value.
     */
    public static boolean monitoringEnabled() {
        return MonitoringUtils._monitoringEnabled;
    }

    /**
     * Returns the port given to setMonitoringPort; unboxing a port that was never set throws
     * NullPointerException, so call this only after a port was given.
     */
    public static int monitoringPort() {
        return MonitoringUtils._jolokiaPort;
    }

    /**
     * Parses a decimal int, e.g. "8080" gives 8080; text such as "80a" raises
     * IllegalArgumentException naming the bad value. The value feeds both the Jolokia server and
     * the Zabbix configuration, so it must be set before initializeMonitoring.
     */
    public static void setMonitoringPort(String port) {
        try {
            MonitoringUtils._jolokiaPort = Integer.parseInt(port);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("Invalid Monitoring Port defined: "
                    + port);
        }
    }

    /**
     * Same parsing as setMonitoringPort; a set value makes initializeMonitoring start its own RMI
     * server on this port instead of attaching to a task's port.
     */
    public static void setRmiPort(String port) {
        try {
            MonitoringUtils._rmiPort = Integer.parseInt(port);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("Invalid Monitoring Port defined: "
                    + port);
        }
    }

    /**
     * Package-private getter used by the Spring bean in MtfMadConfiguration; null unless
     * MOCA_REGISTRY was set when properties were configured.
     */
    static ZabbixConfiguration getZabbixConfiguration() {
        return _zabbixConfig;
    }

    /**
     * Uses MtfMadConfiguration as the Spring configuration class for the metrics context.
     */
    public static void initializeMonitoring(Properties props)
            throws IOException {
        MonitoringUtils.initializeMonitoring(MtfMadConfiguration.class,
                props);
    }

    /**
     * Steps run in a fixed order. Properties come first, since they set the password used for RMI
     * authentication and the Zabbix configuration the Spring context reads. Then come Jolokia,
     * RMI, metrics and MBean registration. Any exception stops the remaining steps.
     */
    private static void initializeMonitoring(Class<?> clazz,
            Properties props) throws IOException {
        MonitoringUtils.configureMonitoringProperties(props);

        MonitoringUtils.startJolokiaServer(props);

        // An explicit RMI port wins. Without one, attaching happens only when running as a task;
        // otherwise no RMI endpoint is opened.
        if (MonitoringUtils._rmiPort != null) {
            MadJMXUtils.startRmiServer(MonitoringUtils._monitoringPassword,
                    MonitoringUtils._rmiPort, "jmxrmi", 
                    new JmxMD5Authenticator());
        } else {
            configureRmiForTask();
        }

        // The context is built from clazz, whose beans supply probe packages and the Zabbix
        // configuration to the metrics library.
        if (MonitoringUtils._monitoringEnabled) {
            log.debug("Initializing MTF Monitoring");
            ApplicationContext context = new
                    AnnotationConfigApplicationContext (clazz);
            MadMetrics.initMonitoring(context);
        } else {
            log.debug("MTF Monitoring is disabled");
        }

        // Registration runs even when monitoring is disabled. Each checked JMX error, including an
        // already registered instance, is rethrown unchecked so startup fails.
        try {
            MonitoringInformation.registerMBean();
        } catch (InstanceAlreadyExistsException e) {
            throw new RuntimeException(e);
        } catch (MBeanRegistrationException e) {
            throw new RuntimeException(e);
        } catch (NotCompliantMBeanException e) {
            throw new RuntimeException(e);
        } catch (MalformedObjectNameException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The flag accepts "true" or "yes" in any letter case, or exactly "1": "YES" enables
     * monitoring, while "on" or "0" do not. The flag is only ever set to true here, never back to
     * false.
     */
    private static void configureMonitoringProperties(Properties props)
            throws MalformedURLException {
        /*
         * Obtain the boolean property that identifies whether MTF Monitoring is
         * enabled.
         */
        final String monitoringConfig = props.getProperty(
                MonitoringUtils.MONITORING_PROBES, "true");
        if (monitoringConfig.equalsIgnoreCase("true")
                || monitoringConfig.equalsIgnoreCase("yes")
                || monitoringConfig.equals("1")) {
            MonitoringUtils._monitoringEnabled = true;
        }

        /*
         * If MTF is running on a MOCA Instance, get the admin-password
         * configuration element from that MOCA instance.
         */
        if (System.getenv("MOCA_REGISTRY") != null) {
            final SystemContext ctx = ServerUtils.globalContext();
            MonitoringUtils._monitoringPassword = ctx
                    .getConfigurationElement("security.admin-password");
            // Built after the password lookup with the Jolokia port as it stands now, so
            // setMonitoringPort must come first for the Zabbix side to report itself enabled.
            MonitoringUtils._zabbixConfig =
                new MtfZabbixConfiguration(props, _jolokiaPort, ctx);
        }

        /*
         * If the MTF Monitoring password was not retrieved from a MOCA
         * instance's configuration, set the password to be the MD5 hashed
         * value of the word 'password'.
         */
        if (MonitoringUtils._monitoringPassword == null
                || MonitoringUtils._monitoringPassword.isEmpty()) {
            MonitoringUtils._monitoringPassword = MD5Utils.hashPassword(
                    "password", null);
        }
    }

    /**
     * Uses MOCA_TASK_ID as the name suffix, so task 7 registers under "tasks/7" on the host's RMI
     * port. Nothing happens when the variable is unset. A server.rmi-port value that is not
     * numeric fails with NumberFormatException, and an attach IOException is logged and rethrown.
     */
    private static void configureRmiForTask() throws IOException {
        /*
         * If MTF is running as a task beneath a MOCA Application, attach the
         * JMX MBean Server to MOCA's RMI port.
         */
        final String taskId = System.getenv("MOCA_TASK_ID");
        if (taskId != null) {
            log.debug("MTF is running as a MOCA task, attempting to attach " 
                    + "the JMX MBean Server to MOCA's RMI Port");
            final SystemContext ctx = ServerUtils.globalContext();
            int rmiPort = Integer.parseInt(ctx.getConfigurationElement(
                    "server.rmi-port", "4501"));
            try {
                MadJMXUtils.attachToRmiPort(MonitoringUtils._monitoringPassword,
                        rmiPort, "tasks/" + taskId,
                        new JmxMD5Authenticator());
            } catch (final IOException e) {
                log.error("Failed to attach to MOCA's RMI Port, this is most likely due to MOCA being down");
                throw e;
            }
        }
    }

    /**
     * Returns at once when no Jolokia port was set. Otherwise it builds a Jetty server, applies an
     * optional XML configuration, makes sure a connector listens on the Jolokia port, deploys the
     * war at /ws/jmx and starts the server.
     */
    private static void startJolokiaServer(Properties props) {
        if (MonitoringUtils._jolokiaPort == null) {
            return;
        }

        final Server server = new Server();

        /*
         * If no config file is provided, the default one under MTFDIR is used.
         * If the file does not exist, the server is left unconfigured.
         */
        final String defaultConfigFile = MonitoringUtils.getMtfDir()
                + MonitoringUtils._defaultServerConfigEndPath;
        final String filename = props.getProperty(
                MonitoringUtils.MONITORING_SERVER_CONFIG_LOC, defaultConfigFile);
        final File jettyConfigFile = new File(filename);
        // A missing file is not an error, but a file that fails to parse or apply aborts startup.
        if (jettyConfigFile.exists()) {
            log.debug("Found Jetty Server Configuration File: "
                    + jettyConfigFile.getAbsolutePath()
                    + " Using this file to configure the Jolokia"
                    + " Monitoring Server.");
            try {
                final XmlConfiguration config = new XmlConfiguration(
                        jettyConfigFile.toURI().toURL());
                config.configure(server);
            } catch (final Exception e) {
                log.error("Error configuring the Jolokia Monitoring Server, check the configuration file at: "
                        + jettyConfigFile.getAbsolutePath());
                throw new RuntimeException(e);
            }
        }

        /*
         * If an existing ServerConnector is found, and has an
         * SslConnectionFactory, we assume that SSL is used and set its
         * listening port. Otherwise, if the connectors array is null or
         * length 0, create an HTTP connector with MTF's port.
         */
        boolean ssl = false;
        final Connector[] connectors = server.getConnectors();
        if(connectors == null || connectors.length == 0) {
            final ServerConnector http = new ServerConnector(server);
            http.setPort(MonitoringUtils._jolokiaPort);
            server.addConnector(http);
        }
        else {
            for (final Connector connector : connectors) {
                // Each connector is cast to ServerConnector. Only the first one with an SSL
                // factory is moved to the Jolokia port; the others keep the ports from the XML
                // file.
                if(((ServerConnector) connector)
                        .getConnectionFactory(SslConnectionFactory.class) != null) {
                    // Assume SSL is provided in the connector
                    ((ServerConnector) connector)
                        .setPort(MonitoringUtils._jolokiaPort);
                    ssl = true;
                    break;
                }
            }
        }

        /*
         * Deploy the Jolokia war as the server's handler.
         */
        final WebAppContext webApp = new WebAppContext();
        // Built from MTFDIR, e.g. MTFDIR=/opt/app gives /opt/app/webdeploy_jolokia/jmx.war.
        webApp.setWar(MonitoringUtils.getMtfDir()
                + "/webdeploy_jolokia/jmx.war");
        webApp.setContextPath("/ws/jmx");
        server.setHandler(webApp);

        /*
         * Log the URL and start the server.
         */
        String hostName = null;
        try {
            // The canonical host name feeds only the logged URL, yet a failure to resolve it
            // aborts startup before the server starts.
            hostName = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (final UnknownHostException e) {
            throw new RuntimeException(e);
        }
        // The scheme follows the ssl flag, e.g. port 8081 with no SSL connector gives http, the
        // canonical host, ":8081" and "/ws/jmx".
        final String url = (ssl ? "https://" : "http://") + hostName + ":"
                + MonitoringUtils._jolokiaPort + webApp.getContextPath();
        try {
            server.start();
            log.info("Started the Jolokia Monitoring Server. The Server can be accessed at: " 
                                + url);
        } catch (final Exception e) {
            log.warn("Encountered an error starting the Jolokia Monitoring Server.");
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns MTFDIR unchanged, and callers append paths that start with "/".
     */
    private static String getMtfDir() {
        final String mtfdir = System.getenv("MTFDIR");
        if (mtfdir == null) {
            throw new IllegalArgumentException("MTFDIR environment variable has not been set.");
        }
        return mtfdir;
    }

    /**
     * Null means no Jolokia server, and a Zabbix configuration that reports itself disabled.
     */
    private static Integer _jolokiaPort = null;
    /**
     * Null means no own RMI server; attaching is then left to configureRmiForTask.
     */
    private static Integer _rmiPort = null;
    private static boolean _monitoringEnabled = false;
    /**
     * Set in configureMonitoringProperties and passed to both RMI paths together with the MD5
     * authenticator.
     */
    private static String _monitoringPassword;
    /**
     * Appended to MTFDIR to find the default Jetty XML file.
     */
    private static String _defaultServerConfigEndPath = "/data/jolokia-jetty.xml";
    /**
     * Stays null when MOCA_REGISTRY is unset.
     */
    private static ZabbixConfiguration _zabbixConfig;

    private static final Logger log = Logger.getLogger(MonitoringUtils.class);
}
