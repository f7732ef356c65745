/*
 * Drives a handheld user through login and menu jobs and reads the results back from the
 * terminal's screen. Most tests get a terminal from MockTerminalClient, type keys, and wait for a
 * form event or screen rows before typing the next key, because the server answers asynchronously.
 * Each test ends its session with endSession in finally, so the next test can log in on the same
 * device again. The seed is edited before startProgram, and the last test bypasses the mock to
 * talk to a TelnetAdapter over a real socket.
 */
package com.belberen.mtf.mock.terminal;

import static com.belberen.mtf.mock.terminal.MockTerminalClient.awaitCursorRow;
import static com.belberen.mtf.mock.terminal.MockTerminalClient.awaitLines;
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
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import net.wimpi.telnetd.adapter.mtf.TelnetAdapter;
import net.wimpi.telnetd.adapter.mtf.TelnetAdapterTest;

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
        // The update has no where clause, so it changes every warehouse policy row.
        moca.executeCommand("[update rf_wh_pol set rf_sess_rec_flg = 0, recovery_timeout = 0]");
        moca.executeCommand("[merge into mnu_grp values ('MORE', 'More'), ('EMPTY', 'Empty')]");
        // Sequences 40 and 50 sort after the main menu's existing options, so these appear as
        // options 4 More and 5 Empty, as the login test expects.
        moca.executeCommand("[merge into mnu_opt values ('MAIN', 40, 'MORE', '', '', '', 'More'),"
            + " ('MAIN', 50, 'EMPTY', '', '', '', 'Empty')]");
        // Each x from 1 to 20 becomes one MORE option labelled "About x". Keying the merge on
        // (mnu_grp, mnu_seq) lets a rerun against the same in-memory database overwrite these rows
        // instead of adding more.
        moca.executeCommand("[merge into mnu_opt (mnu_grp, mnu_seq, opt_nam, opt_typ, exec_nam, itm_desc)"
            + " key (mnu_grp, mnu_seq) select 'MORE', x, 'ABOUT', 'O', 'ABOUT', 'About ' || x from system_range(1, 20)]");
        core = MockTerminalClient.startProgram();
    }

    @Test(timeout = 120000)
    public void loginFieldsEditAWrongPasswordStaysTheRightOneLeadsToTheMenu() throws Exception {
        // Uses connect rather than loggedIn so that the terminal id and the login fields can be
        // typed step by step here.
        MockTerminalClient t = MockTerminalClient.connect(core, "vt220");
        try {
            t.type("RF002\r");
            t.awaitForm("LOGIN_FORM", FormWaitForInput);
            // The password row is read from the screen, so the cursor checks below do not depend
            // on a fixed layout.
            int passwordRow = MockTerminalClient.indexOfLineWith(t.screenLines(), "Password");
            t.type("USXR");
            t.awaitScreen("User ID: USXR___");
            // The two backspaces remove "XR", and the field shows fill underscores in its place.
            t.type("\b\b");
            t.awaitScreen("User ID: US_____");
            // Tab moves to the password field without submitting the form.
            t.type("ER1\t");
            awaitCursorRow(t, passwordRow);

            t.type("WRONG\n");
            t.awaitScreen("Login failed");
            t.type("\n");
            t.awaitForm("LOGIN_FORM", FormWaitForInput);
            // After a failed login the user id is kept and the password is blank, with the cursor
            // on the password row again.
            awaitLines(t, "User ID: USER1_______________", "Password:____________________");
            awaitCursorRow(t, passwordRow);

            t.type("PASS1\n");
            t.awaitForm("UNDIR_MENU", FormWaitForInput);
            awaitLines(t, "0  Main Menu", "1 About", "2 Tools", "3 Logout", "4 More", "5 Empty");
        }
        finally {
            t.endSession("DEV002");
        }
    }

    @Test(timeout = 120000)
    public void menuRunsMenuInitRefusesAnInvalidOptionPagesAndBacksOutOfASubMenu() throws Exception {
        MockTerminalClient t = MockTerminalClient.loggedIn(core, "RF002");
        try {
            // The main menu has only five options, so 7 is refused.
            t.type("7");
            t.awaitScreen("Invalid option");

            // Ten options to a page: the tenth place (0) is Next, later pages start with Previous
            t.type("4");
            t.awaitForm("MENU_INIT", FormEntry);
            awaitLines(t, "1  More", "1 About 1", "9 About 9", "0 Next");
            t.type("0");
            // A later page spends place 1 on Previous, so it holds eight options: About 10 to 17
            // follow the nine on page one.
            awaitLines(t, "1 Previous", "2 About 10", "9 About 17", "0 Next");
            t.type("0");
            // 9 + 8 = 17 options are used up, so the last three go in places 2 to 4 and there is
            // no Next.
            awaitLines(t, "1 Previous", "2 About 18", "4 About 20");
            assertFalse(t.screenText(), t.screenLines().contains("0 Next"));
            t.type("1");
            awaitLines(t, "1 Previous", "2 About 10", "9 About 17", "0 Next");
            t.type("1");
            awaitLines(t, "1 About 1", "9 About 9", "0 Next");

            // F1 leaves the sub-menu and returns to the main menu.
            t.type(KeySequence.F1_KEY);
            awaitLines(t, "0  Main Menu", "1 About", "5 Empty");
        }
        finally {
            t.endSession("DEV002");
        }
    }

    @Test(timeout = 120000)
    public void logoutAndAnErrorLogoutEndAtTheLoginForm() throws Exception {
        MockTerminalClient t = MockTerminalClient.loggedIn(core, "RF002");
        try {
            t.type("3");
            // awaitForm throws away every event it passes over, so these two waits must stay in
            // this order. Awaiting LOGIN_FORM first would drop the LOGOUT_FORM event, and the
            // second wait would then time out.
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
        MockTerminalClient t = MockTerminalClient.loggedIn(core, "RF002");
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
        // Loads the same configuration file that startProgram passes to the program with -c.
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("config/mtf_server_config.properties")) {
            p.load(in);
        }
        // Binding port 0 picks a free port, which is then released so the adapter can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            p.setProperty("std.port", Integer.toString(free.getLocalPort()));
        }
        TelnetAdapter adapter = new TelnetAdapter();
        // The adapter passes each accepted connection to CTerminalShell.
        adapter.setConnectionListener(new CTerminalShell());
        adapter.initialize(p);
        adapter.acceptConnections(true);
        TelnetAdapterTest.Client t = new TelnetAdapterTest.Client(
            new Socket("127.0.0.1", Integer.parseInt(p.getProperty("std.port"))), "VT220");
        try {
            // The vendor's enquiry "\005" arrives as the one byte ENQ
            t.awaitScreen("");
            assertEquals(5, t.firstByte());
            t.send("BOGUS\r");
            t.awaitScreen("Terminal ID:");
            // The assertion below checks that the refusal screen shows the typed id in upper case.
            t.send("nope\r");
            t.awaitScreen("Invalid terminal ID - Press Enter");
            assertTrue(t.text(), t.text().contains("NOPE"));
            t.send("\r");
            // Backspace (^H) takes back the last character typed
            t.send("rf0019\b\r");
            t.awaitScreen("User ID");
            assertFalse(t.text(), t.text().contains("Invalid"));
        }
        finally {
            t.socket.close();
            // Polls every 100 ms until no session is registered for DEV001. The loop has no limit
            // of its own, so the test's timeout bounds it.
            while (CTerminalExecutive.getInstance().locateRegisteredTerminalSession("DEV001") != null) {
                Thread.sleep(100);
            }
            adapter.shutdown();
        }
    }
}
