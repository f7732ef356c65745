package com.belberen.moca.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.client.ConnectionUtils;
import com.belberen.moca.client.MocaConnection;

/**
 * Rules of the MOCA stand-in's command language, on a fresh in-memory database with the seed.
 */
public class CommandInterpreterTest {
    private MocaConnection conn;

    @Before
    public void open() throws MocaException {
        conn = ConnectionUtils.createConnection("jdbc:h2:mem:interp" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", null);
    }

    private int code(String command) {
        try {
            conn.executeCommand(command);
        } catch (MocaException e) {
            return e.getErrorCode();
        }
        fail("no error from: " + command);
        return 0;
    }

    @Test(timeout = 30000)
    public void quotingListsNumbersAndTrailingSemicolon() throws MocaException {
        conn.executeCommand("[insert into rf_item (prtnum, lngdsc, wh_id, dsp_prtnum) values ('O''NEIL', 'x', 'WH1', 'O''NEIL')]");
        MocaResults rs = conn.executeCommand("list rf items  where prtnum = 'O''NEIL'   and wh_id = \"WH1\";");
        assertEquals(1, rs.getRowCount());
        assertTrue(rs.next());
        assertEquals("O'NEIL", rs.getString("PRTNUM"));

        rs = conn.executeCommand("get rdt mls catalog where mls_id = ['lblNext', 'lblPrevious'] and locale_id = 'US_ENGLISH'"
                + " and frm_id = 'X' and moca_filter_level = 2;");
        assertEquals(2, rs.getRowCount());

        // an INTEGER column reads as text without a fraction; a bare number is a value
        rs = conn.executeCommand("[select rtnum1, rtnum1 * 1.5 half from poldat where rtnum1 = 30]");
        rs.next();
        assertEquals(MocaType.INTEGER, rs.getColumnType(0));
        assertEquals("30", rs.getString(0));
        assertEquals("45", rs.getString("half"));
        assertEquals(1, conn.executeCommand("list rf policies where recovery_timeout = 300").getRowCount());
    }

    @Test(timeout = 30000)
    public void likeEnvironmentPipesAndSqlReferences() throws MocaException {
        assertEquals(4, conn.executeCommand("list rf items where prtnum like 'ITEM%'").getRowCount());

        Map<String, String> env = new HashMap<String, String>();
        env.put("WH_ID", "WH1");
        conn.setEnvironment(env);
        assertEquals(2, conn.executeCommand("list rf terminals where wh_id = @wh_id").getRowCount());

        // a piped row's column comes before the environment, and every column passes on
        env.put("WH_ID", "NOWHERE");
        conn.setEnvironment(env);
        MocaResults rs = conn.executeCommand("[select 'WH1' wh_id] | list rf terminals where wh_id = @wh_id"
                + " | [select devcod d from rf_term_mst where devcod = @devcod and term_id = @term_id]");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("DEV001", rs.getString("d"));
    }

    @Test(timeout = 30000)
    public void pipeRunsRightSidePerRowAndCatchTurnsErrorIntoNoRows() throws MocaException {
        MocaResults rs = conn.executeCommand("[select term_id from rf_term_mst] | [select devcod from rf_term_mst where term_id = @term_id]");
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("DEV001", rs.getString("devcod"));

        rs = conn.executeCommand("list rf terminals where term_id = 'NONE' catch(510) | get addon_id where usr_id = 'USER2'");
        assertEquals(1, rs.getRowCount());
        assertEquals(510, code("list rf terminals where term_id = 'NONE' catch(-1403)"));
    }

    @Test(timeout = 30000)
    public void noRowsCodesAndUnknownCommands() {
        assertEquals(-1403, code("[select * from rf_term_mst where term_id = 'NONE']"));
        assertEquals(510, code("list rf terminals where term_id = 'NONE'"));
        assertEquals(510, code("check rdt for inventory where devcod = 'DEV001'"));
        assertEquals(523, code("login user where usr_id = 'USER1' and usr_pswd = 'wrong'"));
        assertEquals(501, code("frobnicate the widgets"));
        assertEquals(505, code("list rf terminals where term_id = 'unterminated"));
    }

    @Test(timeout = 30000)
    public void resultsAreKeptAndRewound() throws MocaException {
        MocaResults rs = conn.executeCommand("list rf terminals");
        while (rs.next()) {
            // read to the end
        }
        assertEquals(2, rs.getRowCount());
        assertFalse(rs.containsColumn("nope"));
        rs.reset();
        assertTrue(rs.next());
        assertEquals(20, rs.getInt("dsply_wid"));
    }
}
