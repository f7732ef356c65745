/*
 * Starts a TelnetAdapter in SSH-2 mode on a free loopback port with a freshly generated keystore,
 * then drives it with sshd's SSH client. start builds the listener properties and starts both the
 * adapter and the client. connect opens a session and openShell logs in and opens a vt220 shell,
 * after which the adapter hands the new ITerminalConnection to the queue that the tests poll. One
 * test checks the negotiated pty, cursor output, key codes and end of link. The other shortens the
 * authentication wait so that a session that never logs in is closed, with PortListener's message
 * caught by an appender.
 */
package net.wimpi.telnetd.adapter.mtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belberen.mtf.contract.terminal.ITerminalConnection;
import com.belberen.mtf.contract.terminal.ITerminalDriver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.wimpi.telnetd.net.PortListener;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TelnetAdapter in SSH-2 mode (the listener's ssh2=true, as -N SSH2 sets it) with a keystore made
 * by keytool, driven as CTerminalExecutive drives it, and sshd's SSH client on loopback.
 */
public class TelnetAdapterSshTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the adapter's connection listener. Blocking polls let the tests wait, with a
     * timeout, for a connection, and an empty poll shows that none was handed over.
     */
    private final BlockingQueue<ITerminalConnection> connections = new LinkedBlockingQueue<ITerminalConnection>();
    /**
     * Copy-on-write because log events are added by the listener's threads while the test thread
     * streams over the list.
     */
    private final List<String> listenerLog = new CopyOnWriteArrayList<String>();
    /**
     * Keeps only the message text, and is attached to PortListener's logger in the
     * unauthenticated-client test alone.
     */
    private final AppenderSkeleton appender = new AppenderSkeleton() {
        @Override
        protected void append(LoggingEvent e) {
            listenerLog.add(String.valueOf(e.getMessage()));
        }
        public void close() {}
        public boolean requiresLayout() { return false; }
    };
    private TelnetAdapter adapter;
    private SshClient client;
    private int port;

    @After
    public void stop() throws Exception {
        // Detaches the appender from the shared log4j logger so later tests' messages don't reach
        // this instance's list.
        Logger.getLogger(PortListener.class).removeAppender(appender);
        // Either field stays null when start failed before creating it.
        if (client != null) {
            client.stop();
        }
        if (adapter != null) {
            adapter.shutdown();
        }
    }

    @Test(timeout = 30000)
    public void sshClientGetsAPtyAndItsKeysArriveThroughTheTerminalDriver() throws Exception {
        // The long authentication wait leaves the listener no reason to drop the session during
        // the login in openShell.
        start("120");
        ClientSession session = connect();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ChannelShell shell = openShell(session, out);

        // The wait is up to 10 s for the adapter to pass on the connection.
        ITerminalConnection tc = connections.poll(10, TimeUnit.SECONDS);
        assertNotNull(tc);
        assertTrue(tc.isActive());
        // Type and size are the ones openShell requested for the pty: vt220, 100 columns, 16 rows.
        assertEquals("vt220", tc.getNegotiatedTerminalType());
        assertEquals(100, tc.getTerminalColumns());
        assertEquals(16, tc.getTerminalRows());

        ITerminalDriver driver = tc.getITerminalDriver();
        // Row 2, column 5 should go out as ESC [2;5H, and the "\n" after Hi as CR LF, so the exact
        // stream is compared below.
        driver.setCursor(2, 5);
        driver.write("Hi\n");
        // Output arrives on the channel's own thread. Waiting up to 5 s for it lets the
        // assertEquals then check that nothing else was sent.
        long end = System.currentTimeMillis() + 5000;
        while (!out.toString("UTF-8").contains("\033[2;5HHi\r\n") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("\033[2;5HHi\r\n", out.toString("UTF-8"));

        // CVT220 codes, Enter as a bare CR as a raw-mode client sends it
        OutputStream keys = shell.getInvertedIn();
        // ISO-8859-1 maps each char to one byte, so the escape sequences reach the server
        // unchanged.
        keys.write("\033[A\033[11~x\r".getBytes(StandardCharsets.ISO_8859_1));
        keys.flush();
        // One code per key, in the order sent: the up-arrow sequence, ESC [11~, the plain 'x', and
        // the bare CR read as 10.
        for (int code : new int[] {33554437, 16777217, 'x', 10}) {
            assertEquals(code, driver.read());
        }

        // the client goes away: the reader sees the end of the link
        session.close(true);
        // read blocks until the closed session reaches the reader, then returns -1.
        assertEquals(-1, driver.read());
    }

    @Test(timeout = 30000)
    public void clientThatNeverAuthenticatesIsLoggedAndClosed() throws Exception {
        // A wait of "1" makes the listener give up on a session that never logs in, and connect
        // below never authenticates.
        start("1");
        Logger.getLogger(PortListener.class).addAppender(appender);
        ClientSession session = connect();
        // waitFor returns the events seen, so CLOSED among them means the server ended the session
        // within 15 s.
        assertTrue(session.waitFor(EnumSet.of(ClientSession.ClientSessionEvent.CLOSED), 15000)
                .contains(ClientSession.ClientSessionEvent.CLOSED));
        long end = System.currentTimeMillis() + 5000;
        // The log message may lag the close, so this waits up to 5 s before asserting, and prints
        // the whole list on failure.
        while (listenerLog.stream().noneMatch(m -> m.contains("was not initialized properly"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(listenerLog.toString(),
                listenerLog.stream().anyMatch(m -> m.contains("was not initialized properly")));
        // A session that never authenticated must not reach the connection listener.
        assertNull(connections.poll(300, TimeUnit.MILLISECONDS));
    }

    private void start(String authenticationWaitTime) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("config/mtf_server_config.properties")) {
            p.load(in);
        }
        // Port 0 makes the OS pick a free port, which is released so the adapter can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        p.setProperty("std.port", Integer.toString(port));
        p.setProperty("std.ssh2", "true");
        // Reuses the keytool helper of TelnetAdapterTest, which writes a new keystore into the
        // temporary folder and sets its path and password properties.
        TelnetAdapterTest.useNewKeystore(p, tmp.getRoot());
        p.setProperty("std.ssh2AuthenticationWaitTime", authenticationWaitTime);
        adapter = new TelnetAdapter();
        adapter.setConnectionListener(connections::add);
        adapter.initialize(p);
        // Without this, the listener refuses clients, as TelnetAdapterTest checks.
        adapter.acceptConnections(true);

        client = SshClient.setUpDefaultClient();
        // The server key is new for each test, so the client accepts whatever host key it is
        // shown.
        client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
        client.start();
    }

    /** Password login, then a shell on a vt220 pty of 100x16. */
    private ChannelShell openShell(ClientSession session, OutputStream out) throws Exception {
        session.addPasswordIdentity("whatever");
        // verify fails the test unless authentication succeeds within 10 s, so the adapter must
        // accept this password.
        session.auth().verify(10000);
        ChannelShell shell = session.createShellChannel();
        shell.setPtyType("vt220");
        shell.setPtyColumns(100);
        shell.setPtyLines(16);
        // Everything the server writes to the shell collects in out, which the test polls.
        shell.setOut(out);
        shell.open().verify(10000);
        return shell;
    }

    private ClientSession connect() throws Exception {
        // connect only opens the transport session for user "rf". It does not authenticate.
        return client.connect("rf", "127.0.0.1", port).verify(10000).getSession();
    }
}
