package com.belberen.mtf.mock.terminal;

import static com.belberen.mtf.mock.terminal.service.event.MockFormEvent.EventType.FormEntry;
import static com.belberen.mtf.mock.terminal.service.event.MockFormEvent.EventType.FormWaitForInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.client.ConnectionUtils;
import com.belberen.mtf.mock.terminal.service.IMockCore;
import com.belberen.mtf.mock.terminal.service.terminal.vt220.KeySequence;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mock terminal as the program joins it: TerminalManager from mock/data/mtf_hooks.xml,
 * MockCore bound as "MockTelnet" in the registry, CTerminalShell.newConnection on connect.
 * Session recovery is switched off in the database first, so a closed connection ends its session
 * at once (with the seed's policy a session waits for its terminal to come back).
 */
public class MockTerminalTest {

    private static IMockCore core;

    @BeforeClass
    public static void startProgram() throws Exception {
        ConnectionUtils.createConnection(MockTerminalClient.DB_URL, null)
            .executeCommand("[update rf_wh_pol set rf_sess_rec_flg = 0, recovery_timeout = 0]");
        core = MockTerminalClient.startProgram();
    }

    /**
     * The example client: answer the enquiry with the terminal id, log in, read the menu, pick an
     * option, close.
     */
    @Test(timeout = 120000)
    public void exampleSession() throws Exception {
        MockTerminalClient terminal = MockTerminalClient.connect(core, "vt220");
        try {
            terminal.type("RF002\r");
            terminal.awaitForm("LOGIN_FORM", FormEntry);
            terminal.awaitForm("LOGIN_FORM", FormWaitForInput);
            String login = terminal.screenText();
            System.out.println("Login screen:\n" + login);
            assertTrue(login, login.contains("User ID") && login.contains("Password"));

            terminal.type("USER1\nPASS1\n");
            terminal.awaitForm("UNDIR_MENU", FormWaitForInput);
            String menu = terminal.screenText();
            System.out.println("Menu screen:\n" + menu);
            assertTrue(menu, menu.contains("1 About") && menu.contains("3 Logout"));

            terminal.type("1");
            terminal.awaitForm("ABOUT", FormWaitForInput);
            System.out.println("After option 1:\n" + terminal.screenText());
        }
        finally {
            endSession(terminal, "DEV002");
        }
    }

    @Test(timeout = 120000)
    public void arrowsMoveBetweenFieldsAndF1AtTheTopMenuLogsOut() throws Exception {
        MockTerminalClient terminal = MockTerminalClient.connect(core, "vt220");
        try {
            terminal.type("RF001\r");
            terminal.awaitForm("LOGIN_FORM", FormWaitForInput);
            List<String> lines = terminal.screenLines();
            int userRow = MockTerminalClient.indexOfLineWith(lines, "User ID");
            int passwordRow = MockTerminalClient.indexOfLineWith(lines, "Password");
            assertEquals(userRow, terminal.getDriver().getCursorPosition().getRow());

            terminal.type(KeySequence.DOWN_KEY);
            terminal.awaitForm("LOGIN_FORM", FormWaitForInput);
            assertEquals(passwordRow, terminal.getDriver().getCursorPosition().getRow());
            terminal.type(KeySequence.UP_KEY);
            terminal.awaitForm("LOGIN_FORM", FormWaitForInput);
            assertEquals(userRow, terminal.getDriver().getCursorPosition().getRow());

            terminal.type("USER1\nPASS1\n");
            terminal.awaitForm("UNDIR_MENU", FormWaitForInput);
            terminal.type(KeySequence.F1_KEY);
            terminal.awaitForm("LOGOUT_FORM", FormEntry);
            terminal.awaitForm("LOGIN_FORM", FormWaitForInput);
            terminal.awaitScreen("User ID");
        }
        finally {
            endSession(terminal, "DEV001");
        }
    }

    @Test(timeout = 120000)
    public void closingTheConnectionEndsTheSessionWithItsProbesAndOperationsBean() throws Exception {
        MockTerminalClient terminal = MockTerminalClient.connect(core, "vt220");
        terminal.type("RF001\r");
        terminal.awaitForm("LOGIN_FORM", FormWaitForInput);
        Set<String> beans = sessionBeans("DEV001");
        assertTrue(beans.toString(), beans.stream().anyMatch(n -> n.contains("operations")));
        assertTrue(beans.toString(), beans.stream().anyMatch(n -> n.contains("current-form")));

        endSession(terminal, "DEV001");
    }


    /** The MBeans (probes and operations bean) of the session on that device. */
    private static Set<String> sessionBeans(String devcod) throws Exception {
        return ManagementFactory.getPlatformMBeanServer()
            .queryNames(new ObjectName("com.belberen.mtf:*"), null).stream()
            .map(ObjectName::toString).filter(n -> n.contains(devcod)).collect(Collectors.toSet());
    }

    /** Closes the connection and waits until the server has ended the session. */
    private static void endSession(MockTerminalClient terminal, String devcod) throws Exception {
        terminal.close();
        while (!sessionBeans(devcod).isEmpty()
                || CTerminalExecutive.getInstance().locateRegisteredTerminalSession(devcod) != null) {
            Thread.sleep(100);
        }
    }
}
