package com.belberen.mtf.mock.terminal;

import static com.belberen.mtf.mock.terminal.service.event.MockFormEvent.EventType.FormEntry;
import static com.belberen.mtf.mock.terminal.service.event.MockFormEvent.EventType.FormWaitForInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.client.ConnectionUtils;
import com.belberen.moca.client.MocaConnection;
import com.belberen.mtf.mock.terminal.service.IMockCore;
import com.belberen.mtf.mock.terminal.service.terminal.vt220.KeySequence;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;
import com.belberen.mtf.terminal.shells.CTerminalShell;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

import net.wimpi.telnetd.adapter.mtf.TelnetAdapter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A handheld user's login and menu jobs on the started program, read from the terminal's screen:
 * the mock terminal (mock/data/mtf_hooks.xml) and, for the raw terminal id prompt, a telnet client
 * on a TelnetAdapter that hands its connections to CTerminalShell as the program does.
 * The seed gets a sub-menu of 20 options (three pages) and one without options before the start.
 */
public class LoginAndMenuJobsTest {

    private static IMockCore core;
    private static MocaConnection moca;

    @BeforeClass
    public static void startProgram() throws Exception {
        moca = ConnectionUtils.createConnection(MockTerminalClient.DB_URL, null);
        moca.executeCommand("[update rf_wh_pol set rf_sess_rec_flg = 0, recovery_timeout = 0]");
        moca.executeCommand("[merge into mnu_grp values ('MORE', 'More'), ('EMPTY', 'Empty')]");
        moca.executeCommand("[merge into mnu_opt values ('MAIN', 40, 'MORE', '', '', '', 'More'),"
            + " ('MAIN', 50, 'EMPTY', '', '', '', 'Empty')]");
        moca.executeCommand("[merge into mnu_opt (mnu_grp, mnu_seq, opt_nam, opt_typ, exec_nam, itm_desc)"
            + " key (mnu_grp, mnu_seq) select 'MORE', x, 'ABOUT', 'O', 'ABOUT', 'About ' || x from system_range(1, 20)]");
        core = MockTerminalClient.startProgram();
    }

    @Test(timeout = 120000)
    public void loginFieldsEditAWrongPasswordStaysTheRightOneLeadsToTheMenu() throws Exception {
        MockTerminalClient t = MockTerminalClient.connect(core, "vt220");
        try {
            t.type("RF002\r");
            t.awaitForm("LOGIN_FORM", FormWaitForInput);
            int passwordRow = MockTerminalClient.indexOfLineWith(t.screenLines(), "Password");
            t.type("USXR");
            t.awaitScreen("User ID: USXR___");
            t.type("\b\b");
            t.awaitScreen("User ID: US_____");
            t.type("ER1\t");
            awaitCursorRow(t, passwordRow);

            t.type("WRONG\n");
            t.awaitScreen("Login failed");
            t.type("\n");
            t.awaitForm("LOGIN_FORM", FormWaitForInput);
            awaitLines(t, "User ID: USER1_______________", "Password:____________________");
            awaitCursorRow(t, passwordRow);

            t.type("PASS1\n");
            t.awaitForm("UNDIR_MENU", FormWaitForInput);
            awaitLines(t, "0  Main Menu", "1 About", "2 Tools", "3 Logout", "4 More", "5 Empty");

            // About leads to the form variables: a list whose marker moves with the arrows
            t.type("1");
            t.awaitForm("ABOUT", FormWaitForInput);
            t.type("\n");
            awaitLines(t, "> current_menu_grp", "  exec_parm");
            t.type(KeySequence.DOWN_KEY);
            awaitLines(t, "  current_menu_grp", "> exec_parm");
            t.type(KeySequence.UP_KEY);
            awaitLines(t, "> current_menu_grp", "  exec_parm");
        }
        finally {
            t.endSession("DEV002");
        }
    }

    @Test(timeout = 120000)
    public void menuRunsMenuInitRefusesAnInvalidOptionPagesAndBacksOutOfASubMenu() throws Exception {
        MockTerminalClient t = loggedIn();
        try {
            t.type("7");
            t.awaitScreen("Invalid option");

            // Ten options to a page: the tenth place (0) is Next, later pages start with Previous
            t.type("4");
            t.awaitForm("MENU_INIT", FormEntry);
            awaitLines(t, "1  More", "1 About 1", "9 About 9", "0 Next");
            t.type("0");
            awaitLines(t, "1 Previous", "2 About 10", "9 About 17", "0 Next");
            t.type("0");
            awaitLines(t, "1 Previous", "2 About 18", "4 About 20");
            assertFalse(t.screenText(), t.screenLines().contains("0 Next"));
            t.type("1");
            awaitLines(t, "1 Previous", "2 About 10", "9 About 17", "0 Next");
            t.type("1");
            awaitLines(t, "1 About 1", "9 About 9", "0 Next");

            t.type(KeySequence.F1_KEY);
            awaitLines(t, "0  Main Menu", "1 About", "5 Empty");
        }
        finally {
            t.endSession("DEV002");
        }
    }

    @Test(timeout = 120000)
    public void logoutAndAnErrorLogoutEndAtTheLoginForm() throws Exception {
        MockTerminalClient t = loggedIn();
        try {
            t.type("3");
            t.awaitForm("LOGOUT_FORM", FormEntry);
            t.awaitForm("LOGIN_FORM", FormWaitForInput);
            awaitLines(t, "User ID: ____________________");

            // A sub-menu without options cannot be loaded: the error, then the error logout
            t.type("USER1\nPASS1\n");
            t.awaitForm("UNDIR_MENU", FormWaitForInput);
            t.type("5");
            t.awaitScreen("Error loading menus - Press Enter");
            t.type("\n");
            t.awaitForm("ERROR_LOGOUT", FormWaitForInput);
            awaitLines(t, "Error loading menus", "Press Enter");
            t.type("\n");
            // LOGGEDOUT_FORM runs the logout form's class, whose form is LOGOUT_FORM
            t.awaitForm("LOGOUT_FORM", FormEntry);
            t.awaitForm("LOGIN_FORM", FormWaitForInput);
            awaitLines(t, "User ID: ____________________");
        }
        finally {
            t.endSession("DEV002");
        }
    }

    @Test(timeout = 120000)
    public void anExpiredSessionAsksForThePasswordAndGoesOn() throws Exception {
        MockTerminalClient t = loggedIn();
        try {
            // The operator's way: the session key's row is deleted
            moca.executeCommand("[delete from moca_sess where usr_id = 'USER1']");
            t.type("2");
            t.awaitForm("AUTHENTICATE_FORM", FormWaitForInput);
            awaitLines(t, "User ID: USER1");
            t.type("BAD\n");
            t.awaitScreen("Authentication failed");
            t.type("\n");
            t.awaitForm("AUTHENTICATE_FORM", FormWaitForInput);
            t.type("PASS1\n");
            awaitLines(t, "1  Tools", "1 About", "2 Logout");
        }
        finally {
            t.endSession("DEV002");
        }
    }

    @Test(timeout = 60000)
    public void anUnknownTerminalIdAtTheRawPromptIsRefused() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("config/mtf_server_config.properties")) {
            p.load(in);
        }
        try (ServerSocket free = new ServerSocket(0)) {
            p.setProperty("std.port", Integer.toString(free.getLocalPort()));
        }
        TelnetAdapter adapter = new TelnetAdapter();
        adapter.setConnectionListener(new CTerminalShell());
        adapter.initialize(p);
        adapter.acceptConnections(true);
        TelnetTerminal t = new TelnetTerminal(new Socket("127.0.0.1", Integer.parseInt(p.getProperty("std.port"))));
        try {
            // The vendor's enquiry "\005" arrives as the one byte ENQ
            t.awaitScreen("");
            assertEquals(5, t.firstByte());
            t.send("BOGUS\r");
            t.awaitScreen("Terminal ID:");
            t.send("nope\r");
            t.awaitScreen("Invalid terminal ID - Press Enter");
            assertTrue(t.text(), t.text().contains("NOPE"));
            t.send("\r");
            t.send("rf001\r");
            t.awaitScreen("User ID");
            assertFalse(t.text(), t.text().contains("Invalid"));
        }
        finally {
            t.socket.close();
            while (CTerminalExecutive.getInstance().locateRegisteredTerminalSession("DEV001") != null) {
                Thread.sleep(100);
            }
            adapter.shutdown();
        }
    }

    /** A terminal at the menu: enquiry answered with RF002, logged in as USER1. */
    private static MockTerminalClient loggedIn() throws Exception {
        MockTerminalClient t = MockTerminalClient.connect(core, "vt220");
        t.type("RF002\r");
        t.awaitForm("LOGIN_FORM", FormWaitForInput);
        t.type("USER1\nPASS1\n");
        t.awaitForm("UNDIR_MENU", FormWaitForInput);
        return t;
    }


    /** Waits until the screen has each of the lines (trailing blanks dropped). */
    private static void awaitLines(MockTerminalClient t, String... lines) throws Exception {
        long end = System.currentTimeMillis() + MockTerminalClient.TIMEOUT_MS;
        while (!t.screenLines().containsAll(Arrays.asList(lines))) {
            if (System.currentTimeMillis() > end) {
                throw new TimeoutException("screen never showed " + Arrays.asList(lines) + ":\n" + t.screenText());
            }
            Thread.sleep(50);
        }
    }

    private static void awaitCursorRow(MockTerminalClient t, int row) throws Exception {
        long end = System.currentTimeMillis() + MockTerminalClient.TIMEOUT_MS;
        while (t.getDriver().getCursorPosition().getRow() != row) {
            if (System.currentTimeMillis() > end) {
                throw new TimeoutException("cursor never on row " + row + ":\n" + t.screenText());
            }
            Thread.sleep(50);
        }
    }


    /**
     * A VT220 on telnet: answers the terminal type and window size (80x24) questions and keeps a
     * screen of what it receives (text, cursor position, erase, save/restore cursor).
     */
    private static final class TelnetTerminal extends Thread {
        private static final int IAC = 255, WILL = 251, DO = 253, SB = 250, SE = 240, TTYPE = 24, NAWS = 31;
        final Socket socket;
        private final char[][] screen = new char[24][80];
        private int row, col, savedRow, savedCol, first = -1;

        TelnetTerminal(Socket s) throws Exception {
            socket = s;
            s.setSoTimeout(30000);
            erase(0, 24 * 80);
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                InputStream in = socket.getInputStream();
                for (int b = in.read(); b != -1; b = in.read()) {
                    if (b == IAC) {
                        int cmd = in.read(), opt = in.read();
                        if (cmd == DO && opt == TTYPE) {
                            send(new byte[] {(byte) IAC, (byte) WILL, TTYPE});
                        } else if (cmd == DO && opt == NAWS) {
                            send(new byte[] {(byte) IAC, (byte) WILL, NAWS,
                                (byte) IAC, (byte) SB, NAWS, 0, 80, 0, 24, (byte) IAC, (byte) SE});
                        } else if (cmd == SB) {
                            while (in.read() != SE) {
                                // TTYPE SEND IAC
                            }
                            send("\377\372\030\000VT220\377\360");
                        }
                    } else if (b == 27) {
                        escape(in);
                    } else {
                        put(b);
                    }
                }
            } catch (Exception ex) {
                // closed
            }
        }

        private void escape(InputStream in) throws Exception {
            int b = in.read();
            synchronized (this) {
                if (b == '7' || b == '8') {
                    row = b == '7' ? (savedRow = row) : savedRow;
                    col = b == '7' ? (savedCol = col) : savedCol;
                }
            }
            if (b != '[') {
                return;
            }
            StringBuilder params = new StringBuilder();
            for (b = in.read(); b != -1 && (b < '@' || b > '~'); b = in.read()) {
                params.append((char) b);
            }
            String[] p = (params.toString().replaceAll("[^0-9;]", "") + ";").split(";", -1);
            int n = p[0].isEmpty() ? 0 : Integer.parseInt(p[0]);
            synchronized (this) {
                switch (b) {
                    case 'H': row = Math.max(n, 1) - 1; col = Math.max(p.length > 1 && !p[1].isEmpty() ? Integer.parseInt(p[1]) : 1, 1) - 1; break;
                    case 'J': erase(n == 2 ? 0 : row * 80 + col, 24 * 80); break;
                    case 'K': erase(n == 2 ? row * 80 : row * 80 + col, row * 80 + 80); break;
                    case 'A': row = Math.max(0, row - Math.max(n, 1)); break;
                    case 'B': row = Math.min(23, row + Math.max(n, 1)); break;
                    case 'C': col = Math.min(79, col + Math.max(n, 1)); break;
                    case 'D': col = Math.max(0, col - Math.max(n, 1)); break;
                    default: // attributes
                }
            }
        }

        private void erase(int from, int to) {
            for (int i = from; i < to; i++) {
                screen[i / 80][i % 80] = ' ';
            }
        }

        private synchronized void put(int b) {
            first = first == -1 ? b : first;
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

        synchronized int firstByte() {
            return first;
        }

        synchronized String text() {
            StringBuilder sb = new StringBuilder();
            for (char[] line : screen) {
                sb.append(new String(line).replaceAll("\\s+$", "")).append('\n');
            }
            return sb.toString();
        }

        /** Waits until something was received and the screen shows the text. */
        void awaitScreen(String text) throws Exception {
            long end = System.currentTimeMillis() + 30000;
            while (firstByte() == -1 || !text().contains(text)) {
                if (System.currentTimeMillis() > end) {
                    throw new TimeoutException("screen never showed [" + text + "]:\n" + text());
                }
                Thread.sleep(50);
            }
        }

        void send(byte[] b) throws Exception {
            OutputStream out = socket.getOutputStream();
            synchronized (out) {
                out.write(b);
                out.flush();
            }
        }

        void send(String s) throws Exception {
            send(s.getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
