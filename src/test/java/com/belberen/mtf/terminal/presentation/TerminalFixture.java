package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.entities.workstations.CWorkstation;
import com.belberen.mtf.foundation.presentation.CBundleWidgetResourceProvider;
import com.belberen.mtf.mock.terminal.adapter.TerminalConnection;
import com.belberen.mtf.mock.terminal.adapter.TerminalDriver;
import com.belberen.mtf.mock.terminal.adapter.TerminalManager;
import com.belberen.mtf.terminal.connection.CMtfTerminalConnection;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;
import com.belberen.mtf.terminal.sessions.CTerminalSession;

import java.util.ListResourceBundle;
import java.util.concurrent.TimeUnit;

/**
 * A terminal session as the program builds one, minus its session thread: a terminal executive,
 * a session on a connection of the project's mock terminal (which keeps a screen and takes typed
 * input), and an open display on that connection. The test thread plays the session thread.
 */
class TerminalFixture {

    TerminalFixture(final Object[][] _aaobjResources) throws Exception {
        CTerminalExecutive executive = CTerminalExecutive.getInstance();
        executive.setMocaConnString("jdbc:h2:mem:displaytest");
        SDaemonBootstrapper.setInstance(new SDaemonBootstrapper("DisplayTest", executive));

        mockConnection = newMockConnection();
        CMtfTerminalConnection connection = new CMtfTerminalConnection(mockConnection);
        connection.setDeviceCode("DEV1");
        session = new CTerminalSession(connection, new CWorkstation("RF1", "RF1", "DEV1", "127.0.0.1"));
        display = new CDisplay(connection, session);
        display.open(new CBundleWidgetResourceProvider(new ListResourceBundle() {
            @Override
            protected Object[][] getContents() {
                return _aaobjResources;
            }
        }));

        // The reader sends a timeout key once it reads the terminal; wait for it so that no test
        // closes the display while the reader is still starting.
        Integer nFirst = session.pollKeyEventQueue(5, TimeUnit.SECONDS);
        if (nFirst == null || nFirst.intValue() != -1) {
            throw new IllegalStateException("The terminal input reader did not start");
        }
    }

    static TerminalConnection newMockConnection() {
        return new TerminalConnection(new TerminalManager());
    }

    void close() {
        display.close();
        SDaemonBootstrapper.setInstance(null);
    }

    /** Types on the terminal, as its user would. */
    void type(String _strKeys) {
        mockConnection.getTerminalDriver().userInput(_strKeys);
    }

    /** The text of a screen row, 1-based as the display counts rows. */
    String row(int _row) {
        TerminalDriver td = mockConnection.getTerminalDriver();
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < td.getColumns(); c++) {
            sb.append(td.getScreen()[_row - 1][c].getChar());
        }
        return sb.toString();
    }

    static final String UP = "\u001b[A", DOWN = "\u001b[B", ENTER = "\n", TAB = "\t";

    final TerminalConnection mockConnection;
    final CTerminalSession session;
    final CDisplay display;
}
