package com.belberen.mtf.terminal.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.mock.terminal.adapter.TerminalConnection;
import com.belberen.mtf.terminal.connection.CMtfTerminalConnection;
import com.belberen.mtf.terminal.toolkit.AExtendedKey;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The display's own rules: the key translation the widgets and built-in commands rest on, the
 * message line without a form, and moving a session to a new connection while the session thread
 * holds the terminal.
 */
public class CDisplayTest {

    /** Raw key codes as the input reader passes them on, translated as a widget does. */
    private static String logical(CDisplay _display, int _nKey) {
        IVirtualKey vk = _display.translatePhysicalToLogical(AExtendedKey.translateKeyEvent(_nKey));
        assertNotNull("translation of key " + _nKey + " must never be null", vk);
        return vk.getVirtualKeyId();
    }

    @Test
    public void physicalKeysBecomeEditingAndNavigationKeysAndFunctionKeysStayPhysical() {
        CDisplay display = new CDisplay(new CMtfTerminalConnection(TerminalFixture.newMockConnection()));

        assertEquals("VKID_LOGICAL_PREV_CHAR", logical(display, 1004));            // left
        assertEquals("VKID_LOGICAL_NEXT_CHAR", logical(display, 33554440));        // right (VT220)
        assertEquals("VKID_LOGICAL_PREV_FIELD", logical(display, 1001));           // up
        assertEquals("VKID_LOGICAL_NEXT_FIELD", logical(display, 33554438));       // down (VT220)
        assertEquals("VKID_LOGICAL_NEXT_FIELD", logical(display, 10));             // enter
        assertEquals("VKID_LOGICAL_NEXT_FIELD", logical(display, 9));              // tab
        assertEquals("VKID_LOGICAL_PREV_FIELD", logical(display, -2147483639));    // shift-tab
        assertEquals("VKID_LOGICAL_DELETE_PREV_CHAR", logical(display, 8));        // backspace
        assertEquals("VKID_LOGICAL_DELETE_CURRENT_CHAR", logical(display, 127));   // delete
        assertEquals("VKID_LOGICAL_FIELD_START", logical(display, 33554433));      // home
        assertEquals("VKID_SPACE", logical(display, 32));

        // The form commands are bound to the physical function keys (F2 lookup, F12 translate),
        // so these and the plain characters translate to nothing and the caller keeps the key.
        assertEquals("VKID_NONE", logical(display, 16777221));  // F2
        assertEquals("VKID_NONE", display.translatePhysicalToLogical(null).getVirtualKeyId());
    }

    /** A form upper-cases typed letters, but the terminal's arrow codes 1001..1004 stay keys. */
    @Test(timeout = 20000)
    public void formUpperCasesTypedLettersButNotArrowKeys() throws Exception {
        TerminalFixture fx = new TerminalFixture(new Object[0][]);
        try {
            CForm frm = (CForm)fx.display.createForm("frmtest");
            fx.display.pushForm(frm);
            for (int nKey : new int[] {1001, 1003, 'a'}) {
                fx.session.pushKeyEvent(nKey);
            }
            assertEquals("VKID_UP", frm.getKeyEvent().getPhysicalVirtualKey().getVirtualKeyId());
            assertEquals("VKID_RIGHT", frm.getKeyEvent().getPhysicalVirtualKey().getVirtualKeyId());
            assertEquals('A', frm.getKeyEvent().getKey());
        } finally {
            fx.close();
        }
    }

    @Test(timeout = 20000)
    public void messageWithoutAFormIsWrittenOnTheLastRow() throws Exception {
        TerminalFixture fx = new TerminalFixture(new Object[0][]);
        try {
            fx.display.displayMessage("Hello {0}", 1, "RF1");
            assertEquals("Hello RF1", fx.row(fx.display.getHeight()).trim());
        } finally {
            fx.close();
        }
    }

    @Test(timeout = 20000)
    public void resetTerminalMovesToTheNewConnectionWhileTheSessionHoldsTheTerminal() throws Exception {
        TerminalFixture fx = new TerminalFixture(new Object[0][]);
        ExecutorService exec = Executors.newFixedThreadPool(2);
        CountDownLatch latchLocked = new CountDownLatch(1);
        CountDownLatch latchRelease = new CountDownLatch(1);
        try {
            CForm frm = (CForm)fx.display.createForm("frmtest");
            fx.display.pushForm(frm);

            // The session thread holds the terminal while it waits for a key
            exec.submit(() -> {
                fx.display.lockTerminal();
                try {
                    latchLocked.countDown();
                    latchRelease.await();
                } finally {
                    fx.display.unlockTerminal();
                }
                return null;
            });
            assertTrue(latchLocked.await(5, TimeUnit.SECONDS));

            TerminalConnection mockNew = TerminalFixture.newMockConnection();
            CMtfTerminalConnection connNew = new CMtfTerminalConnection(mockNew);
            Future<?> reset = exec.submit(() -> {
                fx.display.resetTerminal(connNew);
                return null;
            });
            // Taking the terminal lock here would hang until the key that can only come later
            reset.get(5, TimeUnit.SECONDS);

            assertSame(mockNew.getTerminalDriver(), fx.display.getTerminal());
            assertTrue(fx.display.isDisplayDamaged());
            // The reader keeps its queue, which is the form stack
            assertSame(frm, fx.display.getCurrentFormOnStack());

            // Keys typed on the new terminal reach the session
            mockNew.getTerminalDriver().userInput("x");
            Integer nKey;
            do {
                nKey = fx.session.pollKeyEventQueue(5, TimeUnit.SECONDS);
                assertNotNull("no key from the new connection", nKey);
            } while (nKey.intValue() < 0);   // the restarted reader first sends its timeout key
            assertEquals('x', nKey.intValue());
        } finally {
            latchRelease.countDown();
            exec.shutdownNow();
            fx.close();
        }
    }
}
