package com.belberen.mtf.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.client.ConnectionUtils;
import com.belberen.moca.client.MocaConnection;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.entities.CMcsFormConfig;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;

/**
 * The session path (CFrameworkSession and CMcsFormConfig) against the MOCA stand-in and its seed,
 * with the command texts the program sends.
 */
public class CFrameworkSessionMocaTest {
    private String url;
    private CFrameworkSession session;

    @BeforeClass
    public static void registerExecutive() throws Exception {
        // acknowledgeMessage reads the warehouse from the registered terminal executive
        CTerminalExecutive.getInstance().setWarehouseId("WH1");
        SDaemonBootstrapper.getInstance().addExecutive(CTerminalExecutive.getInstance());
    }

    @Before
    public void connect() throws MocaException {
        url = "jdbc:h2:mem:session" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
        session = new CFrameworkSession(url);
        session.createConnection();
    }

    @Test(timeout = 30000)
    public void loginSucceedsOrFailsWith523AndPasswordChanges() throws MocaException {
        assertEquals(523, session.doLogin("USER1", "wrong"));
        assertEquals(0, session.doLogin("USER1", "PASS1"));
        assertEquals("USER1", session.getGlobalVar("USR_ID"));
        assertEquals("US_ENGLISH", session.getGlobalVar("LOCALE_ID"));
        assertEquals("RF", session.getGlobalVar("ADDON_ID"));
        assertFalse(session.getGlobalVar("SESSION_KEY").isEmpty());
        assertEquals("Y", session.getGlobalVar("Y_RESP_CHAR"));
        assertEquals("Next", session.getMlsCatalogEntry("lblNext"));
        assertEquals("noSuchText", session.getMlsCatalogEntry("noSuchText"));

        assertEquals(0, session.changePassword("USER1", "PASS1", "NEW1"));
        assertEquals(523, session.changePassword("USER1", "PASS1", "NEW2"));
        // the session knows its terminal; logout reads the terminal's locale back
        session.setGlobalVar("TERM_ID", "RF001");
        assertEquals(0, session.doLogout());
        assertEquals(0, session.doLogin("USER1", "NEW1"));

        CFrameworkSession other = new CFrameworkSession(url);
        other.createConnection();
        assertEquals(0, other.doLogin("user2", "PASS2"));
        assertEquals("RF,A1", other.getGlobalVar("ADDON_ID"));
    }

    @Test(timeout = 30000)
    public void policiesInventoryAndMenus() throws MocaException {
        assertEquals(0, session.doLogin("USER1", "PASS1"));
        MocaResults rs = session.executeDSQL("[select rtnum1 into :timerlength from poldat where polcod='RDTALLOPR'"
                + " and polvar='MISCELLANEOUS' and polval='RF-TIMER-LENGTH-IN-SECONDS']");
        rs.next();
        assertEquals("300", rs.getString(0));
        try {
            session.executeDSQL("check rdt for inventory where devcod = 'DEV001'");
            fail("a device without inventory must raise an error");
        } catch (NotFoundException e) {
            assertEquals(-1403, e.getErrorCode());
        }

        rs = session.executeDSQL("get top menu     where usr_id     = 'USER1'      and locale_id  = 'US_ENGLISH'"
                + "      and opt_typ    = 'O'      and nav_bar_id = 'MTF'");
        rs.next();
        assertEquals("MAIN", rs.getString("mnu_grp"));
        rs = session.executeDSQL("get addon_id catch(-1403) | list mtf menu config    where usr_id    = 'USER1'"
                + "     and locale_id = 'US_ENGLISH'     and mnu_grp   = 'MAIN'     and opt_typ   = 'O'");
        assertEquals(3, rs.getRowCount());
        rs.next();
        assertEquals("ABOUT", rs.getString("exec_nam"));
        rs.next();
        assertEquals("", rs.getString("opt_typ"));
        assertEquals("Tools", rs.getString("grp_desc"));
    }

    @Test(timeout = 30000)
    public void messageIsListedAcknowledgedThenGone() throws MocaException {
        MocaConnection daemon = ConnectionUtils.createConnection(url, null);
        daemon.executeCommand("[insert into rf_msg (msg_id, devcod, wh_id, msgtyp, msg) values ('M1', 'DEV001', 'WH1', 3, 'Hello')]");
        String check = "check for messages     where devcodlst = '''DEV001'',''DEV002'''      and wh_id = 'WH1'";
        MocaResults rs = daemon.executeCommand(check);
        assertTrue(rs.next());
        assertEquals("Hello", rs.getString("msg"));
        assertEquals(3, rs.getInt("msgtyp"));

        assertTrue(session.acknowledgeMessage("DEV001", "M1"));
        assertFalse(session.acknowledgeMessage("DEV001", "NO_SUCH_MESSAGE"));
        try {
            daemon.executeCommand(check);
            fail("an acknowledged message must not be listed again");
        } catch (MocaException e) {
            assertEquals(510, e.getErrorCode());
        }
    }

    @Test(timeout = 30000)
    public void nextNumberLookupAndFormConfiguration() throws MocaException {
        MocaResults rs = session.executeCommand("generate next number where numcod = 'lodnum'");
        rs.next();
        assertEquals("L00000001", rs.getString("nxtnum"));
        rs = session.executeCommand("generate next number where numcod = 'lodnum'");
        rs.next();
        assertEquals("L00000002", rs.getString("nxtnum"));

        // F2 lookup as CForm and LookupForm send it
        rs = session.executeCommand("get rdt variable lookup   where var_nam = 'prtnum'     and appl_id = 'dcsrdt'    and frm_id  = 'ANY_FORM'");
        rs.next();
        assertEquals("list rf items", rs.getString("lkp_cmd"));
        rs = session.executeDSQL("list active commands     where command = 'list rf items'");
        rs.next();
        assertEquals("L", rs.getString("cmdtyp"));
        assertEquals(2, session.executeDSQL("list rf items where  prtnum like 'ITEM3%' into :list ").getRowCount());
        try {
            session.executeDSQL("list rf items where  prtnum like 'NONE%' into :list ");
            fail("an empty lookup must raise NotFoundException");
        } catch (NotFoundException e) {
            assertEquals(-1403, e.getErrorCode());
        }

        Map<String, Integer> tags = new HashMap<String, Integer>();
        tags.put("lblNext", 10);
        CMcsFormConfig cfg = new CMcsFormConfig(session, "US_ENGLISH", "VT220", "RF", "ANY_FORM", tags, "'prtnum','other'");
        assertEquals("Next", cfg.getMlsCatalogEntry("US_ENGLISH", "VT220", "RF", "lblNext"));
        assertEquals("DISPLAY_ITEM", cfg.getVarConfig("prtnum").getFldTyp());
        assertTrue(cfg.getVarValdt("prtnum").getValdtCmd().startsWith("[select prtnum"));
        cfg.fillLesCmdCache("DSP_ITEM");
        String syntax = cfg.getLesCmd("DSP_ITEM").getCmdSyntax();
        cfg.fillDisplayItemConfigCache(syntax);
        assertNotNull(cfg.getDisplayItemConfig(syntax));
        assertEquals("dsp_prtnum", cfg.getDisplayItemConfig(syntax).getReturnFldDisplayValue());
        assertEquals("list rf items", cfg.getDisplayItemConfig(syntax).getTranslationCommand());
    }
}
