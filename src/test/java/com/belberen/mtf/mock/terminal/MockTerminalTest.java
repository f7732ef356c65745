/*
 * Runs the mock terminal against the program started once for the class, whose IMockCore both
 * session tests share. Each session test connects a vt220 client, types a terminal id, and waits
 * on form events before it reads the screen or the cursor. Each test ends its device in a finally
 * block. The last test drives a TerminalDriver on its own, without the program.
 */
package com.belberen.mtf.mock.terminal;

import static com.belberen.mtf.mock.terminal.service.event.MockFormEvent.EventType.FormEntry;
import static com.belberen.mtf.mock.terminal.service.event.MockFormEvent.EventType.FormWaitForInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.mock.terminal.adapter.TerminalDriver;
import com.belberen.mtf.mock.terminal.service.IMockCore;
import com.belberen.mtf.mock.terminal.service.terminal.vt220.KeySequence;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mock terminal as the program joins it: TerminalManager from mock/data/mtf_hooks.xml,
 * MockCore bound as "MockTelnet" in the registry, CTerminalShell.newConnection on connect.
 */
public class MockTerminalTest {

    /**
     * Set once in startProgram and shared, so each session test must end the device it logged in
     * with before the other test runs.
     */
    private static IMockCore core;

    @BeforeClass
    public static void startProgram() throws Exception {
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
            // The "\r" ends the terminal id sent in answer to the enquiry; LOGIN_FORM appearing
            // shows the id was taken.
            terminal.type("RF002\r");
            terminal.awaitForm("LOGIN_FORM", FormEntry);
            // Waiting for FormWaitForInput means the form is waiting for keys before screenText
            // reads it.
            terminal.awaitForm("LOGIN_FORM", FormWaitForInput);
            String login = terminal.screenText();
            System.out.println("Login screen:\n" + login);
            assertTrue(login, login.contains("User ID") && login.contains("Password"));

            // Each "\n" ends one field: the first ends the user id, the second ends the password
            // and submits the login form.
            terminal.type("USER1\nPASS1\n");
            terminal.awaitForm("UNDIR_MENU", FormWaitForInput);
            String menu = terminal.screenText();
            System.out.println("Menu screen:\n" + menu);
            assertTrue(menu, menu.contains("1 About") && menu.contains("3 Logout"));

            // "1" is sent without Enter, and the wait for ABOUT shows the menu acts on the key
            // alone.
            terminal.type("1");
            terminal.awaitForm("ABOUT", FormWaitForInput);
            List<String> about = terminal.screenLines();
            System.out.println("After option 1:\n" + String.join("\n", about));
            // The whole screen is the failure message, so a failed assertion shows what was drawn.
            assertEquals(String.join("\n", about), "About", about.get(0).trim());
        }
        finally {
            // Ending the device here keeps a failed assertion from leaving DEV002 logged in on the
            // shared program.
            terminal.endSession("DEV002");
        }
    }

    @Test(timeout = 120000)
    public void arrowsMoveBetweenFieldsAndF1AtTheTopMenuLogsOut() throws Exception {
        MockTerminalClient terminal = MockTerminalClient.connect(core, "vt220");
        try {
            terminal.type("RF001\r");
            terminal.awaitForm("LOGIN_FORM", FormWaitForInput);
            List<String> lines = terminal.screenLines();
            // These indexes into screenLines are compared with the driver's cursor row, so both
            // count rows from 0.
            int userRow = MockTerminalClient.indexOfLineWith(lines, "User ID");
            int passwordRow = MockTerminalClient.indexOfLineWith(lines, "Password");
            assertEquals(userRow, terminal.getDriver().getCursorPosition().getRow());

            // Every arrow is followed by a wait for input, so the cursor row is read only after
            // the form has handled the key.
            terminal.type(KeySequence.DOWN_KEY);
            terminal.awaitForm("LOGIN_FORM", FormWaitForInput);
            assertEquals(passwordRow, terminal.getDriver().getCursorPosition().getRow());
            terminal.type(KeySequence.UP_KEY);
            terminal.awaitForm("LOGIN_FORM", FormWaitForInput);
            assertEquals(userRow, terminal.getDriver().getCursorPosition().getRow());

            terminal.type("USER1\nPASS1\n");
            terminal.awaitForm("UNDIR_MENU", FormWaitForInput);
            // F1 passes through LOGOUT_FORM on the way back to LOGIN_FORM; the last wait checks
            // that the login text is drawn.
            terminal.type(KeySequence.F1_KEY);
            terminal.awaitForm("LOGOUT_FORM", FormEntry);
            terminal.awaitForm("LOGIN_FORM", FormWaitForInput);
            terminal.awaitScreen("User ID");
        }
        finally {
            terminal.endSession("DEV001");
        }
    }

    /** The mock terminal's cursor as a terminal's: up is a lower row, home is the top left cell. */
    @Test
    public void theDriverMovesUpAndDownAndHomesToTheTopLeftCell() {
        TerminalDriver driver = new TerminalDriver();
        driver.setCursor(5, 5);
        // Trace: row 5 up 2 gives 2, down 3 gives 5, and homeCursor gives row 0, column 0.
        driver.moveCursor(ITerminalDriver.UP, 2);
        assertEquals(2, driver.getCursorPosition().getRow());
        driver.moveDown(3);
        assertEquals(5, driver.getCursorPosition().getRow());
        driver.homeCursor();
        assertEquals(0, driver.getCursorPosition().getRow());
        assertEquals(0, driver.getCursorPosition().getCol());
    }
}
