package com.belberen.mtf.terminal.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.stub.SimpleResults;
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
    private CForm frm;
    private CTextSelection ts;

    @Before
    public void setUp() throws Exception {
        fx = new TerminalFixture(new Object[][] {
            {"menu.items", "Receive=CMD_RCV, Pick=CMD_PCK, Count"},
        });
        frm = (CForm)fx.display.createForm("frmtest");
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
    public void arrowsMoveTheSelectionAndEnterAcceptsIt() throws Exception {
        ts.setItems(Arrays.asList("Apple", "Banana", "Cherry"));

        fx.type(TerminalFixture.DOWN + TerminalFixture.DOWN + TerminalFixture.UP + TerminalFixture.ENTER);
        assertEquals("VKID_LOGICAL_NEXT_FIELD", interact().getVirtualKeyId());
        assertEquals(1, ts.getSelectedIndex());
        assertEquals("Banana", ts.getText());

        // The marker and the inverse bar are on the selected row only
        assertEquals(">", fx.row(2).substring(0, 1));
        assertEquals("  Apple", fx.row(1).substring(0, 7));
        assertEquals("> Banana", fx.row(2).substring(0, 8));
        assertTrue(fx.isInverse(2, 3));
        assertFalse(fx.isInverse(1, 3));

        // With auto-accept ENTER ends the form
        ts.setAutoAccept(true);
        fx.type(TerminalFixture.DOWN + TerminalFixture.ENTER);
        assertEquals("VKID_LOGICAL_EXIT_FORM", interact().getVirtualKeyId());
        assertEquals("Cherry", ts.getText());

        // Keys for the form or the next field come back as they are
        fx.type(TerminalFixture.TAB);
        assertEquals("VKID_TAB", interact().getVirtualKeyId());
        fx.type(TerminalFixture.F2);
        assertEquals("VKID_F2", interact().getVirtualKeyId());
        assertEquals(2, ts.getSelectedIndex());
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
        fx.type(repeat(TerminalFixture.DOWN, 10) + TerminalFixture.TAB);
        interact();
        assertEquals(9, ts.getSelectedIndex());
        assertEquals("Item 3", fx.row(1).substring(2).trim());
        assertEquals("> Item 9", fx.row(7).trim());
        assertEquals("", fx.row(8).trim());

        // Going up past the top also stops there; circular navigation wraps around instead
        fx.type(repeat(TerminalFixture.UP, 12) + TerminalFixture.TAB);
        interact();
        assertEquals(0, ts.getSelectedIndex());
        assertEquals("> Item 0", fx.row(1).trim());

        ts.setCircularNavigation(true);
        fx.type(TerminalFixture.UP + TerminalFixture.TAB);
        interact();
        assertEquals(9, ts.getSelectedIndex());
        assertEquals("> Item 9", fx.row(7).trim());
    }

    @Test(timeout = 20000)
    public void resultRowsFillTheListAndTheSelectedItemJoinsTheReturnColumns() throws Exception {
        EditableResults rs = new SimpleResults();
        rs.addColumn("prtnum", MocaType.STRING, 30);
        rs.addColumn("lngdsc", MocaType.STRING, 60);
        rs.addColumn("prt_client_id", MocaType.STRING, 30);
        addRow(rs, "P1", "Bolt", "C1");
        addRow(rs, "P2", "Nut", "C2");
        // A caller may have read a row already (CMtfUtil.getResults does)
        rs.next();

        ts.setDspFields("lngdsc");
        ts.setRetFields("prtnum/lngdsc/prt_client_id");
        ts.addItemsMocaRs(rs);
        // Filling again, as on every field entry, replaces the items
        ts.addItemsMocaRs(rs);
        assertEquals(Arrays.asList("Bolt", "Nut"), ts.getItems());

        fx.type(TerminalFixture.DOWN + TerminalFixture.ENTER);
        interact();
        assertEquals("P2|Nut|C2", ts.getSelectedItem());
        assertEquals("Nut", ts.getText());

        // F12 on the form shows the codes in place of the translations
        frm.toggleDisplayValue();
        ts.toggleDisplayValue();
        ts.refresh();
        assertEquals("> P2|Nut|C2", fx.row(2).trim());

        // Without display columns the first column is shown
        ts.setDspFields("");
        ts.addItemsMocaRs(rs);
        assertEquals(Arrays.asList("P1", "P2"), ts.getItems());
    }

    @Test(timeout = 20000)
    public void resourceItemsCarryTheirDataAsTheSelectedItem() throws Exception {
        CTextSelection menu = (CTextSelection)frm.createSegment("seg2", false).createTextSelection("menu");
        assertEquals(Arrays.asList("Receive", "Pick", "Count"), menu.getItems());
        assertEquals(-1, menu.getSelectedIndex());
        menu.selectItem(1);
        assertEquals("CMD_PCK", menu.getSelectedItem());
        // An item without data gives its text
        menu.selectItem(2);
        assertEquals("Count", menu.getSelectedItem());
    }

    private static void addRow(EditableResults _rs, String... _astrValues) {
        _rs.addRow();
        _rs.setStringValue("prtnum", _astrValues[0]);
        _rs.setStringValue("lngdsc", _astrValues[1]);
        _rs.setStringValue("prt_client_id", _astrValues[2]);
    }

    private static String repeat(String _str, int _n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _n; i++) {
            sb.append(_str);
        }
        return sb.toString();
    }
}
