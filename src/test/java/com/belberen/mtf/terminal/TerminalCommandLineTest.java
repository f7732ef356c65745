/*
 * Exercises Terminal's command line in two ways. The null or non-null result of
 * configureFromCommandLine is checked in this JVM, and the exit status of Terminal.main is checked
 * in child JVMs. The last test starts the program in this JVM, so the test sees the same
 * CTerminalExecutive and SDaemonBootstrapper singletons. It then opens a raw socket and registers
 * a session. After CDaemonController.shutdown, it checks that the session is gone and the port
 * refuses connections.
 */
package com.belberen.mtf.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.mtf.daemon.CDaemonController;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.mock.terminal.MockTerminalClient;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;
import com.belberen.mtf.terminal.sessions.CTerminalSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line as Terminal.main takes it, and the stop of the started program: help and a
 * missing required option end it with status 0, a bad -r value with status 1 (both in a JVM of
 * their own), and CDaemonController.shutdown, the path of the shutdown hook, closes the telnet
 * listener and ends the sessions.
 */
public class TerminalCommandLineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void helpOrAMissingOptionExit0AndABadResponseStringExit1() throws Exception {
        Terminal terminal = new Terminal(CTerminalExecutive.getInstance());
        // Null here means the line was refused in this JVM, without any exit.
        assertNull(terminal.configureFromCommandLine("Terminal", new String[] {"-a", "x", "-v", "V", "-W", "W"}));
        assertNull(terminal.configureFromCommandLine("Terminal", new String[] {"-h"}));

        // Made absolute because the child JVM's working directory is the temporary folder.
        String log4j = new File("data/mtf_logging.xml").getAbsolutePath();
        assertEquals(0, runTerminal("-h"));
        // output is filled by runTerminal, so it must be read after that call.
        assertTrue(output, output.contains("usage: Terminal -a <moca_server_host>"));
        assertEquals(1, runTerminal("-a", "x", "-v", "VENDOR1", "-W", "WH1", "-j", log4j, "-r", "YN"));
    }

    /** Without -P the port is read from the config file; a file without terminal.port still configures. */
    @Test(timeout = 60000)
    public void aConfigFileWithoutTerminalPortStillConfigures() throws Exception {
        File config = tmp.newFile("no-port.properties");
        // The file gives only std.port, and the command line has no -P.
        Files.write(config.toPath(), "std.port=4500\n".getBytes(StandardCharsets.US_ASCII));
        File log4j = MockTerminalClient.writeLog4j(tmp.getRoot());
        Terminal terminal = new Terminal(CTerminalExecutive.getInstance());
        assertNotNull(terminal.configureFromCommandLine("Terminal", new String[] {"-a", "x", "-v", "VENDOR1",
            "-W", "WH1", "-j", log4j.getPath(), "-c", config.getPath()}));
    }

    @Test(timeout = 90000)
    public void stopClosesTheListenerAndEndsTheSessions() throws Exception {
        int port;
        // Port 0 lets the system pick a free loopback port; the socket is closed so that Terminal
        // can bind it.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        File log4j = MockTerminalClient.writeLog4j(tmp.getRoot());
        // Terminal.main returns while the listener comes up in the background, so
        // connectAndAwaitEnquiry retries.
        Terminal.main(new String[] {"-a", "jdbc:h2:mem:stop;DB_CLOSE_DELAY=-1", "-v", "VENDOR1", "-W", "WH1",
            "-j", log4j.getPath(), "-c", "config/mtf_server_config.properties", "-d", tmp.getRoot().getPath(),
            "-P", Integer.toString(port)});

        CTerminalExecutive exec = CTerminalExecutive.getInstance();
        try (Socket terminal = connectAndAwaitEnquiry(port)) {
            InputStream in = terminal.getInputStream();
            // Answers the enquiry with the terminal id; the session is then registered under
            // DEV002.
            terminal.getOutputStream().write("RF002\r\n".getBytes(StandardCharsets.US_ASCII));
            long end = System.currentTimeMillis() + 30000;
            // Registration happens on a server thread, so it is polled for up to 30 s.
            while (exec.locateRegisteredTerminalSession("DEV002") == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            CTerminalSession session = (CTerminalSession) exec.locateRegisteredTerminalSession("DEV002");
            assertTrue(session != null && session.isConnectionValid());

            // Built over the bootstrapper singleton that Terminal.main set up, so shutdown stops
            // that running program.
            CDaemonController controller = new CDaemonController(SDaemonBootstrapper.getInstance());
            assertTrue(controller.isReady());
            controller.shutdown();
            end = System.currentTimeMillis() + 30000;
            // Stops waiting only once the controller is neither ready nor shutting down, or after
            // 30 s.
            while ((controller.isReady() || controller.isShuttingDown()) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertFalse(controller.isReady());

            assertNull(exec.locateRegisteredTerminalSession("DEV002"));
            // A 10 s timeout makes the drain throw rather than block if the server never closes
            // the socket.
            terminal.setSoTimeout(10000);
            // Reading until -1 waits for the server to close its end.
            while (in.read() != -1) {
                // what the server wrote before it closed
            }
            end = System.currentTimeMillis() + 10000;
            // The session's connection state may lag the socket close, so it is polled.
            while (session.isConnectionValid() && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertFalse(session.isConnectionValid());
        }
        // A successful connect means the listener is still open; ConnectException means the port
        // refuses.
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            fail("the listener still accepts connections on port " + port);
        }
        catch (ConnectException expected) {
            // closed
        }
    }

    /**
     * Connects until the executive accepts connections (before, the listener closes them at once)
     * and reads up to the vendor's enquiry (ENQ), leaving the option negotiation unanswered.
     */
    private static Socket connectAndAwaitEnquiry(int port) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                // Each attempt opens a new socket, and a ConnectException just leads to the next
                // try after 200 ms.
                Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
                s.setSoTimeout(10000);
                int b;
                // Option-negotiation bytes are read and dropped until byte 5 or end of stream.
                do {
                    b = s.getInputStream().read();
                } while (b != 5 && b != -1);
                if (b == 5) {
                    return s;
                }
                // End of stream means the listener closed the connection at once, so this attempt
                // is discarded.
                s.close();
            }
            catch (ConnectException e) {
                // not listening yet
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no enquiry from port " + port);
    }

    /**
     * The merged stdout and stderr of the last runTerminal child.
     */
    private String output;

    /** Runs Terminal.main in a JVM of its own in the temporary folder; returns its exit status. */
    private int runTerminal(String... args) throws IOException, InterruptedException {
        // The child uses this JVM's java binary and class path.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Terminal.class.getName()));
        cmd.addAll(Arrays.asList(args));
        File out = tmp.newFile();
        // Runs in the temporary folder, so relative paths such as data/ do not resolve from the
        // project.
        Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true)
                .redirectOutput(out).start();
        // A child still running after 30 s is killed and the test fails.
        if (!p.waitFor(30, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("Terminal " + args[0] + " did not end");
        }
        output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        return p.exitValue();
    }
}
