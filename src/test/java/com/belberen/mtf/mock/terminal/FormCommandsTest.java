package com.belberen.mtf.mock.terminal;

import static com.belberen.mtf.mock.terminal.MockTerminalClient.until;
import static org.junit.Assert.assertEquals;

import com.belberen.moca.client.ConnectionUtils;
import com.belberen.moca.client.MocaConnection;
import com.belberen.mtf.mock.terminal.service.IMockCore;
import com.belberen.mtf.mock.terminal.service.terminal.vt220.KeySequence;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The keys and commands of a form (F2 lookup, F3 next number, help, show keys, clear, refresh,
 * tools, about, translate) and the item selection, typed on a mock terminal of the started
 * program. No form in the tree has an item field; the seed configures the About form's user id
 * field as one (item lookup, item translation with the client id in the variable field, next
 * number counter usr_id), so the tests run on About, reached as option 1 of the menu.
 * The About screen: row 2 user id, row 4 form id, row 6 variable.
 */
public class FormCommandsTest {

    private static IMockCore core;
    private static MocaConnection db;

    @BeforeClass
    public static void startProgram() throws Exception {
        db = ConnectionUtils.createConnection(MockTerminalClient.DB_URL, null);
        // RF003 is a terminal of another type
        db.executeCommand("[merge into rf_term_mst (term_id, devcod, rf_ven_nam, wh_id, term_typ, dsply_wid,"
            + " dsply_hgt, locale_id) key (term_id) values ('RF003', 'DEV003', 'VENDOR1', 'WH1', 'VT100', 20, 16, 'US_ENGLISH')]");
        core = MockTerminalClient.startProgram();
    }

    @Test(timeout = 120000)
    public void f2LookupListsTheRowsOfOneOrTwoFiltersAndReturnsTheChoice() throws Exception {
        MockTerminalClient t = toAbout("RF002");
        try {
            t.type(KeySequence.F2_KEY);
            until(t, s -> s.get(1).startsWith("Item") && s.get(2).startsWith("Client"), "the two filters");
            // one filter; the items command is a like command, so ITEM matches every item
            t.type("ITEM\n\n");
            List<String> lines = until(t, s -> items(s).size() == 4, "four items");
            assertEquals(Arrays.asList("ITEM1", "ITEM2", "ITEM3", "ITEM3"), items(lines));
            t.type(KeySequence.DOWN_KEY);
            t.type("\n");
            until(t, about(2, "ITEM2"), "the chosen item in the field");

            // two filters: the second filters the column fld_var2 names (the client)
            t.type(KeySequence.F2_KEY);
            until(t, s -> s.get(0).trim().equals("Lookup") && field(s.get(1)).equals("Item"), "the lookup");
            t.type("ITEM3\nCLIENT2\n");
            until(t, s -> items(s).equals(Arrays.asList("ITEM3")), "the one item of client 2");
            t.type("\n");
            until(t, about(2, "ITEM3"), "the chosen item in the field");

            // no rows: the message, then the lookup again with its filter; F1 leaves the field as it was
            t.type(KeySequence.F2_KEY);
            until(t, s -> s.get(0).trim().equals("Lookup") && field(s.get(1)).equals("Item"), "the lookup");
            t.type("XX\n\n");
            t.awaitScreen("No matching entries");
            t.type("\n");
            until(t, s -> !s.get(s.size() - 1).contains("No matching") && field(s.get(1)).equals("Item      XX"),
                "the lookup with its filter");
            t.type(KeySequence.F1_KEY);
            until(t, about(2, "ITEM3"), "About with the field unchanged");
        }
        finally {
            t.endSession("DEV002");
        }
    }

    @Test(timeout = 120000)
    public void f3FillsTheFieldWithTheNextNumber() throws Exception {
        MockTerminalClient t = toAbout("RF002");
        try {
            t.type(KeySequence.F3_KEY);
            until(t, s -> field(s.get(2)).matches("U\\d{5}"), "a number");
        }
        finally {
            t.endSession("DEV002");
        }
    }

    /** Home (ESC [ 1 ~) after moving right puts the cursor, not only the edit index, at the field start. */
    @Test(timeout = 120000)
    public void homeMovesTheCursorToTheFieldStart() throws Exception {
        MockTerminalClient t = toAbout("RF002");
        try {
            t.type(KeySequence.RIGHT_KEY);
            t.type(KeySequence.RIGHT_KEY);
            t.type(new byte[] {27, 91, 49, 126});
            t.type("x");
            until(t, about(2, "XSER1").and(s -> cursorColumn(t) == 1), "x at the start, the cursor after it");
        }
        finally {
            t.endSession("DEV002");
        }
    }

    @Test(timeout = 120000)
    public void helpShowKeysClearRefreshAboutAndToolsKeys() throws Exception {
        MockTerminalClient t = MockTerminalClient.loggedIn(core, "RF002");
        try {
            // GOLD-F10 on the menu: About names the form and the field, Enter lists the form's fields
            t.type(KeySequence.GOLD_F10_KEY);
            until(t, about(4, "UNDIR_MENU").and(about(6, "option")), "About the menu");
            t.type("\n");
            until(t, s -> s.get(0).trim().equals("Form Variables") && s.contains("> current_menu_grp"),
                "the menu's fields");
            t.type(KeySequence.F1_KEY);
            until(t, about(2, "USER1"), "back on About");

            t.type(KeySequence.F10_KEY);
            until(t, s -> s.get(s.size() - 1).contains("Session information"), "the form's help");
            t.type(KeySequence.F9_KEY);
            until(t, about(2, "USER1").and(s -> !String.join("\n", s).contains("Session information")),
                "the form repainted");

            // show keys: one level per shift state under a rule line, N goes on, Q quits, a
            // mnemonic runs its command. The mock terminal writes a line feed as a character, so
            // only the rule line can be read; the gold level lists fewer keys, so its rule is lower.
            t.type(KeySequence.GOLD_F3_KEY);
            int fkeys = ruleRow(until(t, s -> ruleRow(s) > 0, "the function keys"));
            t.type("N");
            until(t, s -> ruleRow(s) > fkeys, "the gold keys");
            t.type("N");
            until(t, s -> ruleRow(s) == fkeys, "the function keys again");
            t.type("Q");
            until(t, about(2, "USER1").and(s -> ruleRow(s) < 0), "the form without the keys");
            t.type(KeySequence.GOLD_F3_KEY);
            until(t, s -> ruleRow(s) == fkeys, "the function keys");
            t.type("3");
            until(t, s -> ruleRow(s) < 0 && field(s.get(2)).matches("U\\d{5}"), "the next number");

            t.type(KeySequence.GOLD_F7_KEY);
            until(t, about(2, ""), "the field cleared");

            // F7 shows the tools menu over the form; F7 on it does nothing, so F1 goes back to About
            t.type(KeySequence.F7_KEY);
            until(t, s -> s.get(0).contains("Tools") && s.contains("2 Logout"), "the tools menu");
            t.type(KeySequence.F7_KEY);
            t.type(KeySequence.F1_KEY);
            until(t, about(2, "USER1"), "back on About");
        }
        finally {
            t.endSession("DEV002");
        }
    }

    @Test(timeout = 120000)
    public void itemOfSeveralClientsOpensItemSelectionAndTheChoiceComesBack() throws Exception {
        MockTerminalClient t = toAbout("RF002");
        try {
            t.type(KeySequence.GOLD_F7_KEY);
            until(t, about(2, ""), "the field cleared");
            t.type("ITEM3\n");
            List<String> lines = until(t, s -> s.get(0).trim().equals("Item Selection")
                && items(s).size() == 2, "both clients' rows");
            assertEquals(Arrays.asList("ITEM3 ITEM3 CLIENT1", "ITEM3 ITEM3-C2 CLIENT2"), items(lines));
            // F12 shows the codes the choice returns, and back
            t.type(KeySequence.F12_KEY);
            until(t, s -> s.contains("  ITEM3|ITEM3-C2|CLIENT2"), "the codes");
            t.type(KeySequence.F12_KEY);
            until(t, s -> s.contains("  ITEM3 ITEM3-C2 CLIENT2"), "the descriptions");

            t.type(KeySequence.DOWN_KEY);
            t.type("\n");
            // About accepts on Enter and lists the form variables; back on About (which shows the
            // user id again), the chosen row's client id is in the field bound as the client id
            until(t, s -> s.get(0).trim().equals("Form Variables"), "the form variables");
            t.type(KeySequence.F1_KEY);
            until(t, about(2, "USER1").and(about(6, "CLIENT2")), "the chosen client on About");
        }
        finally {
            t.endSession("DEV002");
        }
    }

    /** ctrl_prop lkp_lines_vt220=2: two lines per lookup item on a VT220, one on a VT100. */
    @Test(timeout = 120000)
    public void lookupLinesPerItemFollowTheTerminalType() throws Exception {
        assertEquals(2, lookupItemSpacing("RF002", "DEV002"));
        assertEquals(1, lookupItemSpacing("RF003", "DEV003"));
    }

    /** An [SQL] lookup filters with like inside the brackets; a command not of type L with =. */
    @Test(timeout = 120000)
    public void lookupFiltersUseLikeForSqlAndLikeCommandsAndEqualsForOthers() throws Exception {
        MockTerminalClient t = toAbout("RF002");
        try {
            db.executeCommand("[update rdt_var_lkp set lkp_cmd = '[select prtnum from rf_item]' where frm_id = 'ABOUT']");
            t.type(KeySequence.F2_KEY);
            until(t, s -> s.get(0).trim().equals("Lookup"), "the lookup");
            t.type("ITEM\nCLIENT\n");
            until(t, s -> items(s).equals(Arrays.asList("ITEM3", "ITEM3")), "the items with a client");
            t.type("\n");
            until(t, about(2, "ITEM3"), "the chosen item");

            db.executeCommand("[update rdt_var_lkp set lkp_cmd = 'list rf terminals', fld_var1 = 'term_id',"
                + " fld_nam1 = 'lblTerminalId', fld_var2 = null, fld_nam2 = null where frm_id = 'ABOUT']");
            t.type(KeySequence.F2_KEY);
            until(t, s -> s.get(0).trim().equals("Lookup") && field(s.get(1)).startsWith("Terminal"), "the lookup");
            t.type("RF00\n");
            t.awaitScreen("No matching entries");
            t.type("\n");
            until(t, s -> !s.get(s.size() - 1).contains("No matching"), "the lookup again");
            t.type(KeySequence.GOLD_F7_KEY);
            t.type("RF001\n");
            until(t, s -> items(s).equals(Arrays.asList("RF001")), "the one terminal");
        }
        finally {
            db.executeCommand("[update rdt_var_lkp set lkp_cmd = 'list rf items', fld_var1 = 'prtnum',"
                + " fld_nam1 = 'lblItem', fld_var2 = 'prt_client_id', fld_nam2 = 'lblClient' where frm_id = 'ABOUT']");
            t.endSession("DEV002");
        }
    }

    /** Rows between the first two items of the item lookup on that terminal. */
    private static int lookupItemSpacing(String terminalId, String devcod) throws Exception {
        MockTerminalClient t = toAbout(terminalId);
        try {
            t.type(KeySequence.F2_KEY);
            until(t, s -> s.get(0).trim().equals("Lookup"), "the lookup");
            t.type("ITEM\n\n");
            List<String> lines = until(t, s -> items(s).size() >= 2, "the items");
            return lines.indexOf("  ITEM2") - lines.indexOf("> ITEM1");
        }
        finally {
            t.endSession(devcod);
        }
    }

    private static MockTerminalClient toAbout(String terminalId) throws Exception {
        MockTerminalClient t = MockTerminalClient.loggedIn(core, terminalId);
        t.type("1");
        until(t, about(2, "USER1"), "About");
        return t;
    }

    /** The About form with that value on that row. */
    private static Predicate<List<String>> about(int row, String value) {
        return s -> s.get(0).trim().equals("About") && field(s.get(row)).equals(value);
    }

    private static int cursorColumn(MockTerminalClient t) {
        try {
            return t.getDriver().getCursorPosition().getCol();
        }
        catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row of the show keys rule line, or -1. */
    private static int ruleRow(List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).matches("_{79}.")) {
                return i;
            }
        }
        return -1;
    }

    /** A screen row without the field's fill characters. */
    private static String field(String line) {
        return line.replaceAll("_+$", "").trim();
    }

    /** The list rows of a lookup or selection form (below its filters), without the marker. */
    private static List<String> items(List<String> lines) {
        List<String> items = new ArrayList<String>();
        for (int i = 1; i < lines.size() - 1; i++) {
            String line = lines.get(i);
            if (line.startsWith("> ") || line.startsWith("  ")) {
                items.add(line.substring(2).trim());
            }
        }
        return items;
    }
}
