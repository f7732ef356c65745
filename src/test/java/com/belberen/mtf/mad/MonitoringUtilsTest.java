package com.belberen.mtf.mad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.mtf.probes.moca.MocaCommandProbes;
import com.belberen.mtf.probes.server.ServerInformationProbes;
import com.belberen.mtf.probes.sessions.SessionSummaryProbes;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Starts monitoring once, as CTerminalExecutive.run does after the -jmx and -ws options were read, and
 * checks each monitoring job. Needs MTFDIR set to a folder holding webdeploy_jolokia/jmx.war (the build
 * sets it to the checkout for the tests).
 */
public class MonitoringUtilsTest {

    @ClassRule
    public static final Timeout TIMEOUT = Timeout.seconds(120);

    private static int _rmiPort;
    private static int _wsPort;

    @BeforeClass
    public static void startMonitoring() throws Exception {
        _rmiPort = freePort();
        _wsPort = freePort();
        MonitoringUtils.setRmiPort(String.valueOf(_rmiPort));
        MonitoringUtils.setMonitoringPort(String.valueOf(_wsPort));

        Properties props = new Properties();
        props.setProperty(MonitoringUtils.MONITORING_SERVER_CONFIG_LOC,
                new File(System.getProperty("java.io.tmpdir"), "no-such-jolokia-jetty.xml").getPath());
        MonitoringUtils.initializeMonitoring(props);
    }

    @Test
    public void jmxOverRmiChecksThePassword() throws Exception {
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + _rmiPort + "/jmxrmi");
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(JMXConnector.CREDENTIALS, new String[] { "admin", "password" });
        try (JMXConnector connector = JMXConnectorFactory.connect(url, env)) {
            MBeanServerConnection connection = connector.getMBeanServerConnection();
            assertTrue(connection.isRegistered(new ObjectName(MonitoringInformation.OBJECT_NAME)));
        }

        env.put(JMXConnector.CREDENTIALS, new String[] { "admin", "wrong" });
        try (JMXConnector connector = JMXConnectorFactory.connect(url, env)) {
            fail("A wrong password was accepted");
        } catch (SecurityException expected) {
            // refused
        }
    }

    @Test
    public void monitoringBeanPrintsSessionsAndWritesTheSupportZip() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(MonitoringInformation.OBJECT_NAME);

        assertNotNull(server.invoke(name, "printAllSessions", null, null));

        File zip = new File((String) server.invoke(name, "generateSupportZip", null, null));
        try {
            List<String> entries = new ArrayList<String>();
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    entries.add(entry.getName());
                }
            }
            assertTrue(entries.toString(), entries.contains("thread-dump.txt"));
            assertTrue(entries.toString(), entries.contains("metrics.txt"));
            assertTrue(entries.toString(), entries.contains("mtf-session-report.txt"));
        } finally {
            zip.delete();
        }
    }

    @Test
    public void scannedProbesAreMBeansUntilRemoved() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();

        ObjectName version = new ObjectName("com.belberen.mtf:type=Server-Information,name=build-version");
        assertNotNull(MtfUtils.getVersion());
        assertEquals(MtfUtils.getVersion(), server.getAttribute(version, "Value"));

        // MOCA commands are timed by the probe that the scan initialized.
        ObjectName timer = new ObjectName("com.belberen.mtf:type=MOCA,scope=Executions,name=all-executions-timer");
        long before = (Long) server.getAttribute(timer, "Count");
        MocaCommandProbes.getTimer().time("noop").stop();
        assertEquals(before + 1, server.getAttribute(timer, "Count"));

        ObjectName total = new ObjectName("com.belberen.mtf:type=Sessions-Summary,name=total-session-count");
        // Alerts go out as JMX notifications of the alerts MBean.
        final List<Notification> alerts = new CopyOnWriteArrayList<Notification>();
        NotificationListener listener = (notification, handback) -> alerts.add(notification);
        ObjectName notifications = new ObjectName("com.belberen.mad:type=Notifications");
        server.addNotificationListener(notifications, listener, null, null);
        try {
            new ServerInformationProbes().initialize();
        } finally {
            server.removeNotificationListener(notifications, listener);
        }
        assertEquals(1, alerts.stream().filter(n -> n.getType().equals(ServerInformationProbes.MTF_VERSION_KEY)
                && MtfUtils.getVersion().equals(n.getMessage())).count());

        assertTrue(server.isRegistered(total));
        new SessionSummaryProbes().removeProbes();
        assertFalse(server.isRegistered(total));
        assertTrue(server.isRegistered(version));
    }

    @Test
    public void jolokiaAnswersOverHttp() throws Exception {
        URL url = new URL("http://127.0.0.1:" + _wsPort
                + "/ws/jmx/read/com.belberen.mtf:type=Server-Information,name=build-version/Value");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(json, json.contains("\"value\":\"" + MtfUtils.getVersion() + "\""));
            assertTrue(json, json.contains("\"status\":200"));
        } finally {
            connection.disconnect();
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
