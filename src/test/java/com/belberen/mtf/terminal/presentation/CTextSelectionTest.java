package com.belberen.mtf.terminal.presentation;

import static org.junit.Assert.assertEquals;

import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The list widget on a 40x8 terminal, driven by keys typed on the terminal and read back from
 * its screen. The list sits on row 1 and shows 7 rows; the last row is left to the messages.
 */
public class CTextSelectionTest {

    private TerminalFixture fx;
    private CTextSelection ts;

    @Before
    public void setUp() throws Exception {
        fx = new TerminalFixture(new Object[0][]);
        CForm frm = (CForm)fx.display.createForm("frmtest");
        ts = (CTextSelection)frm.createSegment("seg", false).createTextSelection("list");
        fx.display.pushForm(frm);
    }

    @After
    public void tearDown() {
        fx.close();
    }

    /** One interaction with the list; the reader's start-up timeout key is skipped. */
    private IVirtualKey interact() throws Exception {
        IVirtualKey vk;
        do {
            vk = ts.performInteraction();
        } while (vk.getVirtualKeyId().equals("VKID_TIMEOUT"));
        return vk;
    }

    @Test(timeout = 20000)
    public void anExitValidatorThatRefusesKeepsTheUserInTheList() throws Exception {
        ts.setItems(Arrays.asList("Apple", "Banana"));
        final int[] acExits = new int[1];
        ts.addWidgetAction(new CWidgetActionAdapter() {
            @Override
            public boolean onFieldExit(IInteractiveWidget _widget) {
                // The first ENTER is refused, the second accepted
                return ++acExits[0] > 1;
            }
        });

        fx.type(TerminalFixture.ENTER + TerminalFixture.DOWN + TerminalFixture.ENTER);
        assertEquals("VKID_LOGICAL_NEXT_FIELD", interact().getVirtualKeyId());
        assertEquals(2, acExits[0]);
        assertEquals("Banana", ts.getText());
    }

    @Test(timeout = 20000)
    public void theListScrollsToKeepTheSelectionInViewAndStopsAtTheEnds() throws Exception {
        String[] astrItems = new String[10];
        for (int i = 0; i < astrItems.length; i++) {
            astrItems[i] = "Item " + i;
        }
        ts.setItems(Arrays.asList(astrItems));

        // Seven rows show items 0-6; nine steps down select the last item, with 3-9 in view,
        // and a further step does not go past it.
        fx.type(TerminalFixture.DOWN.repeat(10) + TerminalFixture.TAB);
        interact();
        assertEquals(9, ts.getSelectedIndex());
        assertEquals("Item 3", fx.row(1).substring(2).trim());
        assertEquals("> Item 9", fx.row(7).trim());
        assertEquals("", fx.row(8).trim());

        // Going up past the top also stops there
        fx.type(TerminalFixture.UP.repeat(12) + TerminalFixture.TAB);
        interact();
        assertEquals(0, ts.getSelectedIndex());
        assertEquals("> Item 0", fx.row(1).trim());
    }
}
