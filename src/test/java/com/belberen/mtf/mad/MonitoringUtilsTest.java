/*
 * Starts one terminal executive for the whole class, with the JMX-over-RMI and web-service ports
 * picked free on loopback. It then checks the monitoring it brings up: password checks over RMI,
 * session MBeans that live as long as a session, probe MBeans and their notifications, and a read
 * over HTTP. startExecutive writes a temporary LESDIR whose hooks file swaps the terminal manager
 * for NoConnections. Its acceptConnections(true) releases the ACCEPTING latch, which setup waits
 * on as the sign that startup got that far. Every test shares this executive and the platform
 * MBean server, and stopExecutive shuts the executive down and deletes the temporary tree.
 */
package com.belberen.mtf.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.mtf.contract.terminal.ITerminalManager;
import com.belberen.mtf.contract.terminal.event.ConnectionListener;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.entities.workstations.CWorkstation;
import com.belberen.mtf.mock.terminal.adapter.TerminalConnection;
import com.belberen.mtf.mock.terminal.adapter.TerminalManager;
import com.belberen.mtf.probes.moca.MocaPingProbe;
import com.belberen.mtf.probes.server.ServerInformationProbes;
import com.belberen.mtf.probes.sessions.SessionSummaryProbes;
import com.belberen.mtf.terminal.connection.CMtfTerminalConnection;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;
import com.belberen.mtf.terminal.sessions.CTerminalSession;
import com.belberen.mtf.util.MtfUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Monitoring as the program starts it: -jmx and -ws ports set as the command line does, then the
 * terminal executive started against the MOCA stand-in's seed (its run() calls
 * MonitoringUtils.initializeMonitoring). MTFDIR must hold webdeploy_jolokia/jmx.war; the build sets
 * it to the checkout for the tests.
 */
public class MonitoringUtilsTest {

    /**
     * A class rule, so the limit also covers startExecutive and its wait of up to 60 s.
     */
    @ClassRule
    public static final Timeout TIMEOUT = Timeout.seconds(120);

    /**
     * Set once in startExecutive; it is the temporary LESDIR, deleted in stopExecutive.
     */
    private static File _dir;
    /**
     * Chosen by freePort before startup and read by the tests to connect.
     */
    private static int _rmiPort;
    private static int _wsPort;
    private static CTerminalExecutive _exec;
    /**
     * The tests read and invoke the executive's MBeans from this server directly, in the same
     * process.
     */
    private static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();
    /**
     * Released once, when the executive first enables connections.
     */
    private static final CountDownLatch ACCEPTING = new CountDownLatch(1);

    /** Terminal manager bean that only notes when the executive starts accepting connections. */
    public static class NoConnections implements ITerminalManager {
        /**
         * Opens nothing, so no terminal can connect during these tests.
         */
        @Override
        public void initialize(Properties props) {
        }

        @Override
        public void setConnectionListener(ConnectionListener connectionListener) {
        }

        @Override
        public void acceptConnections(boolean enabled) {
            // Only enabling counts; a later countDown on a latch already at zero has no effect.
            if (enabled) {
                ACCEPTING.countDown();
            }
        }

        @Override
        public void shutdown() {
        }
    }

    @BeforeClass
    public static void startExecutive() throws Exception {
        _dir = Files.createTempDirectory("mtf-monitoring").toFile();
        // data/ holds the hooks file, and log/ is created ahead of startup.
        new File(_dir, "data").mkdirs();
        new File(_dir, "log").mkdirs();
        // Spring bean definitions that register NoConnections, by its binary name, as the
        // TerminalManager bean.
        Files.write(new File(_dir, "data/mtf_hooks.xml").toPath(), ("<beans xmlns=\"http://www.springframework.org/schema/beans\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
                + " http://www.springframework.org/schema/beans/spring-beans.xsd\">"
                + "<bean id=\"TerminalManager\" class=\"" + NoConnections.class.getName() + "\"/></beans>")
                .getBytes(StandardCharsets.UTF_8));
        File config = new File(_dir, "term.properties");
        // A telnet listener, plus a monitoring config location pointing at data/none.xml, which is
        // never written. Backslashes become slashes because Properties.load treats a backslash as
        // an escape.
        Files.write(config.toPath(), ("listeners=telnet\nmonitoring.server.config.loc="
                + new File(_dir, "data/none.xml").getAbsolutePath().replace('\\', '/') + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("LESDIR", _dir.getAbsolutePath());

        // Both ports are set before startup, so initializeMonitoring, called from the executive's
        // run(), picks them up.
        _rmiPort = freePort();
        _wsPort = freePort();
        MonitoringUtils.setRmiPort(String.valueOf(_rmiPort));
        MonitoringUtils.setMonitoringPort(String.valueOf(_wsPort));

        // A single shared instance.
        _exec = CTerminalExecutive.getInstance();
        _exec.setDaemonConfigFile(config.getAbsolutePath());
        _exec.setVendorName("VENDOR1");
        _exec.setWarehouseId("WH1");
        // An in-memory H2 database; DB_CLOSE_DELAY=-1 keeps it alive after its last connection
        // closes, for as long as the JVM runs.
        _exec.setMocaConnString("jdbc:h2:mem:monitoring;DB_CLOSE_DELAY=-1");
        // Registered before startup.
        SDaemonBootstrapper.setInstance(new SDaemonBootstrapper("MonitoringTest", _exec));
        _exec.startup();
        // A false result means acceptConnections(true) never came within 60 s.
        assertTrue("the executive did not start", ACCEPTING.await(60, TimeUnit.SECONDS));
    }

    @AfterClass
    public static void stopExecutive() throws Exception {
        _exec.shutdown();
        // Clears the instance set in startExecutive.
        SDaemonBootstrapper.setInstance(null);
        try (Stream<Path> paths = Files.walk(_dir.toPath())) {
            // Reverse order deletes each file before the directory holding it.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    public void jmxOverRmiChecksThePassword() throws Exception {
        // The RMI registry on _rmiPort, under the name jmxrmi.
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + _rmiPort + "/jmxrmi");
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(JMXConnector.CREDENTIALS, new String[] { "admin", "password" });
        try (JMXConnector connector = JMXConnectorFactory.connect(url, env)) {
            // A successful login can see the MonitoringInformation bean.
            assertTrue(connector.getMBeanServerConnection().isRegistered(new ObjectName(MonitoringInformation.OBJECT_NAME)));
        }

        env.put(JMXConnector.CREDENTIALS, new String[] { "admin", "wrong" });
        // A wrong password makes connect throw SecurityException, so the body runs only if the
        // login was accepted.
        try (JMXConnector connector = JMXConnectorFactory.connect(url, env)) {
            fail("A wrong password was accepted");
        } catch (SecurityException expected) {
            // refused
        }
    }

    @Test
    public void sessionIsMonitoredUntilItEnds() throws Exception {
        // Built on the mock terminal adapter. The device code DEV1 becomes the scope in the
        // session ObjectNames below.
        CMtfTerminalConnection connection = new CMtfTerminalConnection(new TerminalConnection(new TerminalManager()));
        connection.setDeviceCode("DEV1");
        CTerminalSession session = new CTerminalSession(connection, new CWorkstation("RF001", "RF001", "DEV1", "127.0.0.1"));
        ObjectName form = new ObjectName("com.belberen.mtf:type=Sessions,scope=DEV1,name=current-form");
        ObjectName operations = new ObjectName("com.belberen.mtf:type=Sessions,scope=DEV1,name=operations");
        ObjectName monitoring = new ObjectName(MonitoringInformation.OBJECT_NAME);
        // The operations MBean is registered by the time startup returns, while current-form is
        // filled in later by the session thread, hence the polling below.
        session.startup();
        try {
            assertTrue(SERVER.isRegistered(operations));
            // The session thread shows the login form.
            for (int i = 0; i < 100 && SERVER.getAttribute(form, "Value") == null; i++) {
                Thread.sleep(100);
            }
            assertEquals("LOGIN_FORM", SERVER.getAttribute(form, "Value"));
            String report = (String) SERVER.invoke(monitoring, "printAllSessions", null, null);
            assertTrue(report, report.contains("Device code: DEV1"));

            // The operation returns the path of the zip it wrote; its entry names are read and the
            // file is then deleted.
            File zip = new File((String) SERVER.invoke(monitoring, "generateSupportZip", null, null));
            List<String> entries = new ArrayList<String>();
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    entries.add(entry.getName());
                }
            }
            zip.delete();
            assertTrue(entries.toString(), entries.contains("thread-dump.txt") && entries.contains("mtf-session-report.txt"));
        } finally {
            // Always shuts the session down, so its MBeans do not outlast a failed test.
            session.shutdown();
        }
        // After shutdown both session MBeans are gone and the report is empty.
        assertFalse(SERVER.isRegistered(form));
        assertFalse(SERVER.isRegistered(operations));
        assertEquals("", SERVER.invoke(monitoring, "printAllSessions", null, null));
    }

    @Test
    public void scannedProbesAreMBeansUntilRemoved() throws Exception {
        ObjectName version = new ObjectName("com.belberen.mtf:type=Server-Information,name=build-version");
        // The build-version probe reports MtfUtils.getVersion().
        assertEquals(MtfUtils.getVersion(), SERVER.getAttribute(version, "Value"));

        // The daemon's start-up commands went through the MOCA command probes.
        ObjectName timer = new ObjectName("com.belberen.mtf:type=MOCA,scope=Executions,name=all-executions-timer");
        ObjectName sizes = new ObjectName("com.belberen.mtf:type=MOCA,scope=Executions,name=result-set-sizes");
        // Counts are Long and positive because the executive's startup ran MOCA commands.
        assertTrue((Long) SERVER.getAttribute(timer, "Count") > 0);
        assertTrue((Long) SERVER.getAttribute(sizes, "Count") > 0);

        // One run of the MOCA ping job, as its scheduler runs it every 60 s.
        ObjectName ping = new ObjectName("com.belberen.mtf:type=MOCA,scope=Availability,name=noop-performance");
        long pings = (Long) SERVER.getAttribute(ping, "Count");
        // Each run raises the ping count by exactly one.
        new MocaPingProbe().execute(null);
        assertEquals(pings + 1, SERVER.getAttribute(ping, "Count"));
        assertEquals(Boolean.TRUE, SERVER.getAttribute(
                new ObjectName("com.belberen.mtf:type=MOCA,scope=Availability,name=moca-alive"), "Value"));

        // Alerts go out as JMX notifications of the alerts MBean.
        final List<Notification> alerts = new CopyOnWriteArrayList<Notification>();
        // Collects into a thread-safe list, since notifications need not arrive on the calling
        // thread.
        NotificationListener listener = (notification, handback) -> alerts.add(notification);
        ObjectName notifications = new ObjectName("com.belberen.mad:type=Notifications");
        SERVER.addNotificationListener(notifications, listener, null, null);
        try {
            // A second initialize sends the version alert, and exactly one matching notification
            // is expected.
            new ServerInformationProbes().initialize();
        } finally {
            // Removed even if initialize throws, so the listener does not stay on the shared
            // server.
            SERVER.removeNotificationListener(notifications, listener);
        }
        assertEquals(1, alerts.stream().filter(n -> n.getType().equals(ServerInformationProbes.MTF_VERSION_KEY)
                && MtfUtils.getVersion().equals(n.getMessage())).count());

        ObjectName total = new ObjectName("com.belberen.mtf:type=Sessions-Summary,name=total-session-count");
        assertTrue(SERVER.isRegistered(total));
        // Only the session-summary probes are unregistered; the server-information ones stay.
        new SessionSummaryProbes().removeProbes();
        assertFalse(SERVER.isRegistered(total));
        assertTrue(SERVER.isRegistered(version));
    }

    @Test
    public void jolokiaAnswersOverHttp() throws Exception {
        // A Jolokia read of the build-version Value through the web-service port.
        URL url = new URL("http://127.0.0.1:" + _wsPort
                + "/ws/jmx/read/com.belberen.mtf:type=Server-Information,name=build-version/Value");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A refused or silent server fails the test within the timeouts rather than hanging.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try (InputStream in = connection.getInputStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The body must carry both the version value and status 200.
            assertTrue(json, json.contains("\"value\":\"" + MtfUtils.getVersion() + "\"") && json.contains("\"status\":200"));
        } finally {
            connection.disconnect();
        }
    }

    private static int freePort() throws Exception {
        // Binding port 0 on loopback lets the system choose a free port; the socket closes on
        // return, so the executive can bind that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
