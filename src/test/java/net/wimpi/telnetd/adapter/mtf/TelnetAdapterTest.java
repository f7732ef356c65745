/*
 * Runs a TelnetAdapter, loaded from the shipped configuration on a free port, against a
 * hand-written telnet client over loopback, both plain and over TLS. start sets up the adapter
 * and, for TLS, a keystore and a client SSL context. connect opens a socket and wraps it in a
 * Client thread that answers the server's terminal-type and window-size negotiation and renders
 * what it receives. talk then takes the connection from the queue and checks the type, the 100x16
 * size, the cursor output and the key codes the driver reads. Another test checks that clients are
 * refused unless acceptConnections(true) is in force, and how broken links and server-side closes
 * are reported.
 */
package net.wimpi.telnetd.adapter.mtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belberen.mtf.contract.terminal.ITerminalConnection;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.contract.terminal.event.ConnectionChangeEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TelnetAdapter driven as CTerminalExecutive drives it, with the shipped configuration on a free
 * port, and a telnet client on loopback.
 */
public class TelnetAdapterTest {

    /**
     * Telnet command bytes and the option numbers for terminal type and window size (NAWS), the
     * only options Client answers.
     */
    private static final int IAC = 255, WILL = 251, DO = 253, SB = 250, SE = 240;
    private static final int TTYPE = 24, NAWS = 31;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the adapter's connection listener. Timed polls wait for a connection, and an empty
     * poll shows that none was handed over.
     */
    private final BlockingQueue<ITerminalConnection> connections = new LinkedBlockingQueue<ITerminalConnection>();
    /**
     * Holds every Client made by connect, so stop can close their sockets even after an assertion
     * failed mid-test.
     */
    private final List<Client> clients = new ArrayList<Client>();
    private TelnetAdapter adapter;
    private int port;
    /**
     * Stays null in plain tests, and connect uses it to choose between a TLS socket and a plain
     * one.
     */
    private SSLContext clientTls;

    @After
    public void stop() throws IOException {
        for (Client c : clients) {
            // Closing each socket ends that Client thread's read and lets the adapter see the link
            // drop.
            c.socket.close();
        }
        if (adapter != null) {
            adapter.shutdown();
        }
    }

    @Test(timeout = 20000)
    public void clientNegotiatesTypeAndSizeAndItsKeysArriveAsTheTerminalClassCodes() throws Exception {
        start(false);
        adapter.acceptConnections(true);

        // CVT220: arrows, F keys, GOLD (one more ESC), keypad F1; Enter as CR NUL
        talk("VT220", "\033[A\033[11~\033[24~\033\033[11~\033OP\tx\r\0",
                33554437, 16777217, 16777261, 16777218, 16777217, 9, 'x', 10);
        // CVT100: arrows from Vt100, F1 and F12, shift-tab; Enter as CR LF
        talk("vt100", "\033[A\033OP\033O[\033[Z\r\n", 1001, 16777217, 16777261, -2147483639, 10);
        // CXterm reads four bytes: a two-byte arrow is taken before the next key's bytes; xterm's
        // own F1-F4 are F1-F4
        talk("xterm-256color", "\033[A\033[11~\033[24~\033[DZ\033OP\033OS\033[B",
                1001, 16777217, 16777261, 1004, 'Z', 16777217, 16777229, 1002);
    }

    @Test(timeout = 20000)
    public void refusesClientsUnlessServingAndReportsABrokenLink() throws Exception {
        start(false);
        // The server closes the new socket, so the reader hits end of stream and closedByServer
        // sees it within its 5 s join.
        assertTrue("refused before acceptConnections(true)", connect("vt220").closedByServer());

        adapter.acceptConnections(true);
        Client c = connect("vt220");
        ITerminalConnection tc = connections.poll(5, TimeUnit.SECONDS);
        assertNotNull(tc);
        BlockingQueue<ConnectionChangeEvent> events = new LinkedBlockingQueue<ConnectionChangeEvent>();
        tc.addConnectionChangeListener(events::add);
        // A close from the client side counts as a broken link: the driver read returns -1 and
        // BROKEN goes to the listener registered just before.
        c.socket.close();
        assertEquals(-1, tc.getITerminalDriver().read());
        assertEquals(ConnectionChangeEvent.Change.BROKEN, events.poll(5, TimeUnit.SECONDS).getChange());
        assertFalse(tc.isActive());

        // closed by the project: the client sees the end, no BROKEN is reported
        Client d = connect("vt220");
        ITerminalConnection td = connections.poll(5, TimeUnit.SECONDS);
        td.addConnectionChangeListener(events::add);
        // A close from the server side ends the client's stream but must report no BROKEN. The 300
        // ms poll gives a late event time to appear.
        td.closeConnection();
        assertTrue(d.closedByServer());
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));

        adapter.acceptConnections(false);
        assertTrue("refused after acceptConnections(false)", connect("vt220").closedByServer());
        // A refused client must not reach the connection listener either.
        assertNull(connections.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test(timeout = 30000)
    public void tlsClientDoesTheSame() throws Exception {
        start(true);
        adapter.acceptConnections(true);
        // The extra leading ESC before ESC [12~ is read as GOLD, as in the VT220 case, so the two
        // keys give two codes.
        talk("vt220", "\033\033[12~\033[B", 16777222, 33554438);
    }

    /** Connects a client of the given type, checks what was negotiated and the way both ways. */
    private void talk(String type, String keys, int... codes) throws Exception {
        Client c = connect(type);
        ITerminalConnection tc = connections.poll(5, TimeUnit.SECONDS);
        assertNotNull("no connection for " + type, tc);
        // LoginShell.run has returned; the connection is still open
        assertTrue(tc.isActive());
        // The type comes back exactly as the client sent it, so "VT220" and "vt220" keep their
        // case.
        assertEquals(type, tc.getNegotiatedTerminalType());
        assertEquals(100, tc.getTerminalColumns());
        assertEquals(16, tc.getTerminalRows());

        ITerminalDriver driver = tc.getITerminalDriver();
        // The check is on raw bytes: the cursor move ESC [2;5H, then the text, with "\n" sent as
        // CR LF.
        driver.setCursor(2, 5);
        driver.write("Hi " + type + "\n");
        c.expect("\033[2;5HHi " + type + "\r\n");

        // All keys go out in one write and each read returns one code, so a sequence split in the
        // wrong place shows up as a mismatch at that position.
        c.send(keys);
        for (int code : codes) {
            assertEquals(type + " key", code, driver.read());
        }
    }

    private void start(boolean tls) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("config/mtf_server_config.properties")) {
            p.load(in);
        }
        // Port 0 makes the OS pick a free port, which is released so the adapter can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        p.setProperty("std.port", Integer.toString(port));
        if (tls) {
            p.setProperty("std.ssl-tls", "true");
            useNewKeystore(p, tmp.getRoot());
            clientTls = SSLContext.getInstance("TLS");
            // Both check methods return without throwing, so the handshake accepts the keystore's
            // self-signed certificate. The null key managers mean the client presents no
            // certificate.
            clientTls.init(null, new TrustManager[] {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String auth) {}
                public void checkServerTrusted(X509Certificate[] chain, String auth) {}
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }}, null);
        }
        adapter = new TelnetAdapter();
        adapter.setConnectionListener(connections::add);
        // initialize alone does not serve clients, and each test calls acceptConnections(true)
        // itself when it needs to.
        adapter.initialize(p);
    }

    /** Makes dir/server.jks with keytool, a key pair for localhost, and sets it as the listener's keystore. */
    static void useNewKeystore(Properties p, File dir) throws Exception {
        File keystore = new File(dir, "server.jks");
        // Runs keytool from the running JRE's java.home, so no keytool is needed on the PATH, to
        // make an RSA 2048 key for CN=localhost, valid for one day, in a JKS store.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "JKS",
                "-storepass", "secret", "-keypass", "secret", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "1", "-dname", "CN=localhost")
                .redirectErrorStream(true).start();
        // A non-zero exit fails the test here, before the adapter could start with a missing
        // keystore.
        assertEquals(0, keytool.waitFor());
        // The listener reads the keystore path and password from these two properties.
        p.setProperty("std.keystorefile", keystore.getPath());
        p.setProperty("std.keystorepwd", "secret");
    }

    private Client connect(String type) throws IOException {
        Socket s = clientTls != null
                ? clientTls.getSocketFactory().createSocket("127.0.0.1", port)
                : new Socket("127.0.0.1", port);
        // The Client constructor starts its reader thread at once, so negotiation requests are
        // answered while the test goes on.
        Client c = new Client(s, type);
        clients.add(c);
        return c;
    }

    /**
     * A telnet client that sends its type and a 100x16 window when asked, keeps the data it
     * receives and shows it on a 24x80 VT220 screen (text, cursor position, erase, save/restore
     * cursor).
     */
    public static class Client extends Thread {
        /**
         * Public so that tests and stop can close it to make the client leave.
         */
        public final Socket socket;
        private final String type;
        /**
         * Every byte received that was not telnet negotiation, kept raw. It is locked on itself
         * because the reader thread writes it while the test thread reads it.
         */
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();
        /**
         * The rendered screen. It, row, col and the saved pair are guarded by the Client's own
         * monitor.
         */
        private final char[][] screen = new char[24][80];
        private int row, col, savedRow, savedCol;
        /**
         * Set when the reader thread leaves its loop, through end of stream or an IOException such
         * as the read timeout.
         */
        private volatile boolean closed;

        public Client(Socket socket, String type) throws IOException {
            this.socket = socket;
            this.type = type;
            // The 30 s read timeout ends the reader thread if the server falls silent, so it
            // cannot hang past the test.
            socket.setSoTimeout(30000);
            // Fills all 24*80 cells with spaces so that text() can trim rows back to their printed
            // content.
            erase(0, 24 * 80);
            // A daemon thread, so a reader still blocked on the socket does not keep the JVM
            // running.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                InputStream in = socket.getInputStream();
                int b;
                while ((b = in.read()) != -1) {
                    // Bytes other than IAC are data. They are recorded raw for expect and
                    // firstByte, then ESC goes to the sequence parser and anything else to put.
                    if (b != IAC) {
                        record(b);
                        if (b == 27) {
                            escape(in);
                        } else {
                            put(b);
                        }
                        continue;
                    }
                    // After IAC the next two bytes are taken as command and option. For SB, the
                    // option is the one being subnegotiated.
                    int cmd = in.read();
                    int opt = in.read();
                    // DO TTYPE gets only WILL TTYPE. The type itself goes out when the server's
                    // subnegotiation asks for it.
                    if (cmd == DO && opt == TTYPE) {
                        send(new byte[] {(byte) IAC, (byte) WILL, TTYPE});
                    } else if (cmd == DO && opt == NAWS) {
                        // WILL NAWS, followed at once by the window subnegotiation: width bytes
                        // 0,100 and height bytes 0,16, read as 16-bit values, give 100x16.
                        send(new byte[] {(byte) IAC, (byte) WILL, NAWS,
                                (byte) IAC, (byte) SB, NAWS, 0, 100, 0, 16, (byte) IAC, (byte) SE});
                    } else if (cmd == SB) {
                        // Skips the server's request up to SE. Any SB is treated as a
                        // terminal-type request.
                        while (in.read() != SE) {
                            // TTYPE SEND IAC
                        }
                        // Octal telnet bytes: IAC SB TTYPE IS, the type as given (for example
                        // "xterm-256color"), then IAC SE.
                        send("\377\372\030\000" + type + "\377\360");
                    }
                }
            } catch (IOException ex) {
                // closed
            }
            closed = true;
        }

        /**
         * Drops -1 so the end-of-stream marker is never stored, and returns b so that it can wrap
         * each read.
         */
        private int record(int b) {
            if (b != -1) {
                synchronized (data) {
                    data.write(b);
                }
            }
            return b;
        }

        /**
         * Handles ESC 7 and ESC 8 (save and restore the cursor) and CSI sequences. Any other byte
         * after ESC is recorded and then ignored.
         */
        private void escape(InputStream in) throws IOException {
            int b = record(in.read());
            synchronized (this) {
                if (b == '7' || b == '8') {
                    // ESC 7 copies the position into the saved pair and leaves it where it is. ESC
                    // 8 copies the saved pair back.
                    row = b == '7' ? (savedRow = row) : savedRow;
                    col = b == '7' ? (savedCol = col) : savedCol;
                }
            }
            if (b != '[') {
                return;
            }
            StringBuilder params = new StringBuilder();
            // Collects parameter bytes until a final byte in '@'..'~' or end of stream. The final
            // byte stays in b for the switch.
            for (b = record(in.read()); b != -1 && (b < '@' || b > '~'); b = record(in.read())) {
                params.append((char) b);
            }
            // Characters such as '?' are dropped and a ';' is appended so that p has at least two
            // entries. For example, "2;5" gives ["2","5",""] with n=2, and "" gives ["",""] with
            // n=0.
            String[] p = (params.toString().replaceAll("[^0-9;]", "") + ";").split(";", -1);
            int n = p[0].isEmpty() ? 0 : Integer.parseInt(p[0]);
            synchronized (this) {
                switch (b) {
                    // Cursor position is 1-based, and a missing or 0 value counts as 1. So "2;5"
                    // puts row 1, col 4 (0-based), and an empty list puts 0,0.
                    case 'H': row = Math.max(n, 1) - 1; col = Math.max(p.length > 1 && !p[1].isEmpty() ? Integer.parseInt(p[1]) : 1, 1) - 1; break;
                    // With 2 the whole screen is erased. Any other n erases from the cursor to the
                    // end, and the cursor stays put.
                    case 'J': erase(n == 2 ? 0 : row * 80 + col, 24 * 80); break;
                    // With 2 the whole row is erased. Otherwise it erases from the cursor to the
                    // end of the row.
                    case 'K': erase(n == 2 ? row * 80 : row * 80 + col, row * 80 + 80); break;
                    // A count of 0 or missing moves by 1, and each move is clamped to the 24x80
                    // screen.
                    case 'A': row = Math.max(0, row - Math.max(n, 1)); break;
                    case 'B': row = Math.min(23, row + Math.max(n, 1)); break;
                    case 'C': col = Math.min(79, col + Math.max(n, 1)); break;
                    case 'D': col = Math.max(0, col - Math.max(n, 1)); break;
                    default: // attributes
                }
            }
        }

        /**
         * from and to are cell indexes computed as row*80+col, and to is exclusive.
         */
        private void erase(int from, int to) {
            for (int i = from; i < to; i++) {
                screen[i / 80][i % 80] = ' ';
            }
        }

        /**
         * CR, LF and backspace only move the cursor, and other control bytes are dropped. col can
         * reach 80, one past the last column, and a character put there lands in column 79. LF
         * keeps col, so a new line needs CR as well.
         */
        private synchronized void put(int b) {
            if (b == '\r') {
                col = 0;
            } else if (b == '\n') {
                row = Math.min(23, row + 1);
            } else if (b == 8) {
                col = Math.max(0, col - 1);
            } else if (b >= ' ') {
                screen[row][Math.min(col, 79)] = (char) b;
                col = Math.min(80, col + 1);
            }
        }

        /** The first byte received that was not telnet negotiation, or -1. */
        public int firstByte() {
            synchronized (data) {
                return data.size() == 0 ? -1 : data.toByteArray()[0] & 0xff;
            }
        }

        /**
         * Each row has its trailing blanks trimmed and ends with '\n', ready for contains-checks.
         */
        public synchronized String text() {
            StringBuilder sb = new StringBuilder();
            for (char[] line : screen) {
                sb.append(new String(line).replaceAll("\\s+$", "")).append('\n');
            }
            return sb.toString();
        }

        /** Waits until something was received and the screen shows the text. */
        public void awaitScreen(String text) throws Exception {
            long end = System.currentTimeMillis() + 30000;
            // Requiring a received byte keeps text that the blank start screen already contains
            // from passing at once.
            while (firstByte() == -1 || !text().contains(text)) {
                if (System.currentTimeMillis() > end) {
                    throw new TimeoutException("screen never showed [" + text + "]:\n" + text());
                }
                Thread.sleep(50);
            }
        }

        void send(byte[] b) throws IOException {
            OutputStream out = socket.getOutputStream();
            // Locks the stream so that negotiation replies from the reader thread and keys from
            // the test thread do not interleave.
            synchronized (out) {
                out.write(b);
                out.flush();
            }
        }

        public void send(String s) throws IOException {
            // ISO-8859-1 turns each char 0..255 into exactly one byte, which the octal telnet
            // bytes in the type reply need.
            send(s.getBytes(StandardCharsets.ISO_8859_1));
        }

        /**
         * Checks the raw data, decoded as UTF-8, for up to 5 s. On timeout the assertEquals fails
         * and shows everything received.
         */
        void expect(String text) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                synchronized (data) {
                    if (new String(data.toByteArray(), StandardCharsets.UTF_8).contains(text)) {
                        return;
                    }
                }
                Thread.sleep(20);
            }
            synchronized (data) {
                assertEquals(text, new String(data.toByteArray(), StandardCharsets.UTF_8));
            }
        }

        boolean closedByServer() throws InterruptedException {
            // join waits up to 5 s for the reader thread. closed is true only if the stream ended
            // or the read failed in that time.
            join(5000);
            return closed;
        }
    }
}
