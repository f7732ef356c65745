package com.belberen.mtf.mock.terminal;

import static com.belberen.mtf.mock.terminal.service.event.MockFormEvent.EventType.FormWaitForInput;

import com.belberen.mtf.mock.terminal.service.IDisplayChar;
import com.belberen.mtf.mock.terminal.service.IMockConnection;
import com.belberen.mtf.mock.terminal.service.IMockCore;
import com.belberen.mtf.mock.terminal.service.IMockDriver;
import com.belberen.mtf.mock.terminal.service.event.MockFormEvent;
import com.belberen.mtf.mock.terminal.service.event.MockFormEventListener;
import com.belberen.mtf.terminal.Terminal;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;
import com.belberen.mtf.terminal.sessions.ITerminalSession;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

/**
 * Test client of the mock terminal (mock/terminal): starts the program in this JVM with the mock
 * hooks (mock/data/mtf_hooks.xml), then drives one terminal connection over RMI the way an
 * outside test client does: type keys, read the screen back as text, wait for form events.
 */
public final class MockTerminalClient implements MockFormEventListener, AutoCloseable {

    public static final long TIMEOUT_MS = 30000L;
    public static final String VENDOR = "VENDOR1";
    public static final String WAREHOUSE = "WH1";
    /** The MOCA stand-in's database (-a): in memory, created and seeded on first use. */
    public static final String DB_URL = "jdbc:h2:mem:mtf-mock;DB_CLOSE_DELAY=-1";

    private static IMockCore _core;
    private static Registry _registry;

    private final IMockConnection _connection;
    private final IMockDriver _driver;
    private final BlockingQueue<MockFormEvent> _events = new LinkedBlockingQueue<MockFormEvent>();
    private MockFormEventListener _listener;

    /**
     * Starts the program once per JVM, as Terminal.main does, against the in-memory database
     * DB_URL (a test may change its seed before), and returns the "MockTelnet" core once it accepts connections. The RMI registry
     * is created here, on $MOCA_RMI_PORT (4501 when unset), before the server binds into it.
     */
    public static synchronized IMockCore startProgram() throws Exception {
        return startProgram(new String[0]);
    }

    /**
     * As startProgram(), with more options as pairs of option and value; one given here replaces
     * the default of the same option (e.g. "-c" or "-j").
     */
    public static synchronized IMockCore startProgram(final String... options) throws Exception {
        if (_core != null) {
            return _core;
        }
        final String port = System.getenv(IMockCore.MOCA_RMI_PORT_KEY);
        final int rmiPort = Integer.parseInt(port == null ? IMockCore.MOCA_RMI_PORT_DEFAULT : port);
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        // CMtfUtil.locateFile looks in $LESDIR/data first: this picks mock/data/mtf_hooks.xml.
        System.setProperty("LESDIR", "mock");
        _registry = LocateRegistry.createRegistry(rmiPort, null,
                p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress()));

        final File dir = Files.createTempDirectory("mtf-mock").toFile();
        dir.deleteOnExit();
        final File log4j = writeLog4j(dir);
        log4j.deleteOnExit();
        final Map<String, String> args = new LinkedHashMap<String, String>();
        args.put("-a", DB_URL);
        args.put("-v", VENDOR);
        args.put("-W", WAREHOUSE);
        args.put("-j", log4j.getPath());
        args.put("-c", "config/mtf_server_config.properties");
        args.put("-d", dir.getPath());
        for (int i = 0; i + 1 < options.length; i += 2) {
            args.put(options[i], options[i + 1]);
        }
        final List<String> argv = new ArrayList<String>();
        args.forEach((k, v) -> { argv.add(k); argv.add(v); });
        Terminal.main(argv.toArray(new String[0]));

        final long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            try {
                final IMockCore core = (IMockCore) _registry.lookup(IMockCore.MOCK_CORE_KEY);
                if (core.isAcceptingConnections()) {
                    _core = core;
                    return core;
                }
            }
            catch (NotBoundException e) {
                // not bound yet
            }
            if (System.currentTimeMillis() > end) {
                throw new TimeoutException("MockTelnet not accepting connections on RMI port " + rmiPort);
            }
            Thread.sleep(100);
        }
    }

    /** Writes dir/log4j.xml, a log4j configuration that prints errors only to the console. */
    public static File writeLog4j(final File dir) throws Exception {
        final File log4j = new File(dir, "log4j.xml");
        Files.write(log4j.toPath(), ("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
                + "<appender name=\"c\" class=\"org.apache.log4j.ConsoleAppender\">"
                + "<layout class=\"org.apache.log4j.PatternLayout\"><param name=\"ConversionPattern\""
                + " value=\"%d %-5p [%t] %c{1} - %m%n\"/></layout></appender>"
                + "<root><priority value=\"ERROR\"/><appender-ref ref=\"c\"/></root>"
                + "</log4j:configuration>").getBytes(StandardCharsets.UTF_8));
        return log4j;
    }

    /**
     * Creates a connection with the given terminal type, listens for its form events and
     * connects it; the server then runs CTerminalShell.newConnection on it.
     */
    public static MockTerminalClient connect(final IMockCore core, final String terminalType)
            throws Exception {
        final IMockConnection c = core.createConnection();
        if (c == null) {
            throw new IllegalStateException("MockTelnet did not create a connection");
        }
        final MockTerminalClient client = new MockTerminalClient(c);
        c.setNegotiatedTerminalType(terminalType);
        client._listener = (MockFormEventListener) UnicastRemoteObject.exportObject(client, 0);
        c.addFormEventListener(client._listener);
        c.connect();
        return client;
    }

    /** A vt220 terminal at the menu: the enquiry answered with the terminal id, logged in as USER1. */
    public static MockTerminalClient loggedIn(final IMockCore core, final String terminalId) throws Exception {
        final MockTerminalClient t = connect(core, "vt220");
        t.type(terminalId + "\r");
        t.awaitForm("LOGIN_FORM", FormWaitForInput);
        t.type("USER1\nPASS1\n");
        t.awaitForm("UNDIR_MENU", FormWaitForInput);
        return t;
    }

    private MockTerminalClient(final IMockConnection c) throws Exception {
        _connection = c;
        _driver = c.getDriver();
    }

    @Override
    public void formStatusChange(final MockFormEvent ev) {
        _events.add(ev);
    }

    public IMockDriver getDriver() {
        return _driver;
    }

    /** Types text; "\n" is the Enter key. */
    public void type(final String s) throws Exception {
        _driver.write(s);
    }

    /** Types a key's byte sequence, e.g. one of KeySequence's. */
    public void type(final byte[] key) throws Exception {
        for (final byte b : key) {
            _driver.write(b);
        }
    }

    /** The screen as text, one string per row, control characters shown as blanks. */
    public List<String> screenLines() throws Exception {
        final List<String> lines = new ArrayList<String>();
        for (final IDisplayChar[] row : _driver.getScreen()) {
            final StringBuilder sb = new StringBuilder();
            for (final IDisplayChar dc : row) {
                sb.append(dc.getChar() < ' ' ? ' ' : dc.getChar());
            }
            lines.add(sb.toString().replaceAll("\\s+$", ""));
        }
        return lines;
    }

    public String screenText() throws Exception {
        return String.join("\n", screenLines());
    }

    /** Waits until the terminal's screen rows fit; returns them. */
    public static List<String> until(final MockTerminalClient t, final Predicate<List<String>> p, final String what)
            throws Exception {
        final long end = System.currentTimeMillis() + TIMEOUT_MS;
        List<String> lines = t.screenLines();
        while (!p.test(lines)) {
            if (System.currentTimeMillis() > end) {
                throw new TimeoutException("screen never showed " + what + ":\n" + String.join("\n", lines));
            }
            Thread.sleep(50);
            lines = t.screenLines();
        }
        return lines;
    }

    /** Waits until the screen shows the text. */
    public void awaitScreen(final String text) throws Exception {
        until(this, s -> String.join("\n", s).contains(text), "[" + text + "]");
    }

    /** Waits until the terminal's screen has each of the lines (trailing blanks dropped). */
    public static void awaitLines(final MockTerminalClient t, final String... lines) throws Exception {
        until(t, s -> s.containsAll(Arrays.asList(lines)), Arrays.asList(lines).toString());
    }

    /** Waits until the terminal's cursor is on the row. */
    public static void awaitCursorRow(final MockTerminalClient t, final int row) throws Exception {
        until(t, s -> {
            try {
                return t._driver.getCursorPosition().getRow() == row;
            }
            catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }, "the cursor on row " + row);
    }

    /** Waits for the form's event of that type, skipping earlier other events. */
    public MockFormEvent awaitForm(final String form, final MockFormEvent.EventType type)
            throws Exception {
        final long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            final MockFormEvent ev = _events.poll(Math.max(1, end - System.currentTimeMillis()),
                    TimeUnit.MILLISECONDS);
            if (ev == null) {
                throw new TimeoutException("no " + type + " event for " + form + "; screen:\n" + screenText());
            }
            if (ev.getEventType() == type && ev.getFormName().equals(form)) {
                return ev;
            }
        }
    }

    /** Stops listening and closes the connection (the server sees it broken). */
    @Override
    public void close() throws Exception {
        try {
            _connection.removeFormEventListener(_listener);
            _connection.closeConnection();
        }
        finally {
            UnicastRemoteObject.unexportObject(this, true);
        }
    }

    /** Closes the connection and ends the terminal's session (the seed's policy keeps a closed one waiting). */
    public void endSession(final String devcod) throws Exception {
        close();
        final ITerminalSession s = CTerminalExecutive.getInstance().locateRegisteredTerminalSession(devcod);
        if (s != null) {
            s.shutdown();
        }
    }

    /** The index of the first screen line that holds the text. */
    public static int indexOfLineWith(final List<String> lines, final String text) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no line with [" + text + "] in " + lines);
    }
}
