/*
 * Tests CFrameworkSession error paths on a fresh in-memory database for each test: a refused
 * password change and an unknown message acknowledgement.
 */
package com.belberen.mtf.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.moca.MocaException;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;

/**
 * Error paths of CFrameworkSession that the mock-terminal tests do not reach, against the MOCA
 * stand-in and its seed.
 */
public class CFrameworkSessionMocaTest {
    private CFrameworkSession session;

    @BeforeClass
    public static void registerExecutive() throws Exception {
        // acknowledgeMessage reads the warehouse from the registered terminal executive
        CTerminalExecutive.getInstance().setWarehouseId("WH1");
        // Must run before any test, because acknowledgeMessage needs the registered executive.
        SDaemonBootstrapper.getInstance().addExecutive(CTerminalExecutive.getInstance());
    }

    @Before
    public void connect() throws MocaException {
        // The nanoTime suffix gives each test a database of its own. DB_CLOSE_DELAY=-1 keeps the
        // H2 database alive after its last connection closes.
        session = new CFrameworkSession("jdbc:h2:mem:session" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
        session.createConnection();
    }

    @Test(timeout = 30000)
    public void aPasswordChangeWithAWrongOldPasswordIsRefusedWith523() throws MocaException {
        assertEquals(0, session.doLogin("USER1", "PASS1"));
        assertEquals(523, session.changePassword("USER1", "WRONG", "NEW1"));
        // The old password still logs in, so the refused change left it as it was.
        assertEquals(0, session.doLogin("USER1", "PASS1"));
    }

    @Test(timeout = 30000)
    public void acknowledgingAnUnknownMessageFails() {
        assertFalse(session.acknowledgeMessage("DEV001", "NO_SUCH_MESSAGE"));
    }
}
