package com.belberen.mtf.terminal.sessions;

import static com.belberen.mtf.mock.terminal.service.event.MockFormEvent.EventType.FormEntry;
import static com.belberen.mtf.mock.terminal.service.event.MockFormEvent.EventType.FormWaitForInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaResults;
import com.belberen.moca.client.ConnectionUtils;
import com.belberen.moca.client.MocaConnection;
import com.belberen.mtf.behavior.record.Recorder;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.mock.terminal.MockTerminalClient;
import com.belberen.mtf.mock.terminal.service.IMockCore;
import com.belberen.mtf.mock.terminal.service.terminal.vt220.KeySequence;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import javax.management.JMX;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The session services as the started program runs them, on mock terminals: RF messages
 * (RFMessageTask), session recovery (switchConnectionTo, recovery timeout), recording and
 * playback, session tracing, the form-looping guard, and the command-line options that reach
 * the running program. The program runs with the shipped log4j XML (log folders moved to a
 * temporary folder) and the shipped settings with a short message period and a low
 * form-interaction limit.
 */
public class SessionServicesTest {

    private static final int INTERACTION_LIMIT = 20;
    private static IMockCore core;
    private static File dir;
    private static MocaConnection db;
    private static CTerminalExecutive exec;

    @BeforeClass
    public static void startProgram() throws Exception {
        if (core != null) {
            return; // a rerun in the same JVM
        }
        dir = Files.createTempDirectory("mtf-services").toFile();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (Stream<Path> files = Files.walk(dir.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
            catch (IOException e) {
                // left behind
            }
        }));
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream("config/mtf_server_config.properties")) {
            props.load(in);
        }
        props.setProperty("terminal.rf_msg_delay", "200");
        // CForm looks at the session's queue once per period counted in whole seconds of waiting
        props.setProperty("terminal.rf_msg_period", "1000");
        props.setProperty("terminal.formInteractionLimit", Integer.toString(INTERACTION_LIMIT));
        File config = new File(dir, "mtf_server_config.properties");
        try (FileOutputStream out = new FileOutputStream(config)) {
            props.store(out, null);
        }
        String xml = new String(Files.readAllBytes(new File("data/mtf_logging.xml").toPath()), StandardCharsets.UTF_8);
        int console = xml.indexOf("name=\"ConsoleAppender\"");
        xml = xml.substring(0, console) + xml.substring(console).replaceFirst("value=\"INFO\"", "value=\"ERROR\"");
        File log4j = new File(dir, "mtf_logging.xml");
        Files.write(log4j.toPath(), xml.replace("value=\"log", "value=\"" + dir.getPath() + "/log")
                .getBytes(StandardCharsets.UTF_8));

        db = ConnectionUtils.createConnection(MockTerminalClient.DB_URL, null);
        core = MockTerminalClient.startProgram("-c", config.getPath(), "-j", log4j.getPath(),
                "-G", "24,1", "-R", "n", "-s", "F", "-n", "QA", "-P", "4599", "-d", dir.getPath());
        exec = CTerminalExecutive.getInstance();
    }

    /** -G, -R, -s, -n, -P and -d as the started program has taken them. */
    @Test(timeout = 60000)
    public void commandLineOptionsReachTheRunningProgram() throws Exception {
        assertEquals("Terminal-QA", SDaemonBootstrapper.getInstance().getDaemonId());
        assertEquals("QA", exec.getInstanceName());
        assertFalse(exec.isBeepingEnabled());
        assertEquals(dir.getPath(), SDaemonBootstrapper.getInstance().getDataDirectory());
        assertTrue(SDaemonBootstrapper.getInstance().getTerminalSettings().toString().contains("port=4599"));

        MockTerminalClient t = MockTerminalClient.loggedIn(core, "RF002");
        try {
            // -G 24,1: form and field of the focused field on the last row
            assertTrue(t.screenLines().get(23).contains("Form: UNDIR_MENU"));
            // -R n: the form on entry is written to the server log, named with -P's port
            String log = new String(Files.readAllBytes(new File(dir, "log/mtf_VENDOR1_WH1_4599.log").toPath()),
                    StandardCharsets.UTF_8);
            assertTrue(log.contains("|User ID: ____________________"));
        }
        finally {
            t.endSession("DEV002");
        }
    }

    /** A message row is shown once on the status line and acknowledged; an expired one never. */
    @Test(timeout = 60000)
    public void rfMessageIsShownOnceAndAnExpiredOneNever() throws Exception {
        db.executeCommand("[delete from rf_msg]");
        MockTerminalClient t = MockTerminalClient.loggedIn(core, "RF002");
        try {
            db.executeCommand("[insert into rf_msg (msg_id, devcod, wh_id, msgtyp, msg, expdte) values"
                    + " ('OLD', 'DEV002', 'WH1', 3, 'Old news', DATEADD(MINUTE, -1, CURRENT_TIMESTAMP))]");
            db.executeCommand("[insert into rf_msg (msg_id, devcod, wh_id, msgtyp, msg)"
                    + " values ('M1', 'DEV002', 'WH1', 3, 'Hello from the office')]");
            t.awaitScreen("Hello from the office - Press Enter");
            t.type("\n");
            long end = System.currentTimeMillis() + 10000;
            while (ackFlag("M1") == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertEquals(1, ackFlag("M1"));
            Thread.sleep(2500);
            String screen = t.screenText();
            assertFalse(screen, screen.contains("Hello") || screen.contains("Old news"));
            assertEquals(0, ackFlag("OLD"));
        }
        finally {
            t.endSession("DEV002");
        }
    }

    /**
     * A second device with the same terminal id takes the session over and the first is warned;
     * a dropped link that comes back gets the session where it was; with recovery off the
     * session is logged out and ended after the recovery timeout.
     */
    @Test(timeout = 90000)
    public void sessionRecovery() throws Exception {
        MockTerminalClient first = MockTerminalClient.loggedIn(core, "RF002");
        CTerminalSession session = session("DEV002");
        first.type("2");
        first.awaitScreen("1  Tools");

        MockTerminalClient second = MockTerminalClient.connect(core, "vt220");
        second.type("RF002\r");
        first.awaitScreen("WARNING! Your session has been disconnected");
        second.awaitScreen("1  Tools");
        first.close();

        second.close();
        Thread.sleep(1000);
        assertSame(session, session("DEV002"));
        MockTerminalClient third = MockTerminalClient.connect(core, "vt220");
        third.type("RF002\r");
        third.awaitScreen("1  Tools");
        assertSame(session, session("DEV002"));

        exec.setSessionRecoveryEnabled(false);
        exec.setSessionRecoveryTimeout(1);
        try {
            assertEquals("USER1", session.getMocaEnvMap().get("USR_ID"));
            third.close();
            long end = System.currentTimeMillis() + 20000;
            while (exec.locateRegisteredTerminalSession("DEV002") != null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertNull(exec.locateRegisteredTerminalSession("DEV002"));
            assertNull(session.getMocaEnvMap().get("USR_ID"));
        }
        finally {
            exec.setSessionRecoveryEnabled(true);
            exec.setSessionRecoveryTimeout(300);
        }
    }

    /** recplycod R records a session; P replays it to the same form; PP waits and runs SQL lines. */
    @Test(timeout = 90000)
    public void recordingThenPlayback() throws Exception {
        File rec = new File(dir, "rec.txt");
        setRecordPlayback("R", rec.getPath());
        MockTerminalClient t = MockTerminalClient.loggedIn(core, "RF002");
        t.type("1");
        t.awaitForm("ABOUT", FormWaitForInput);
        t.endSession("DEV002");
        List<String> lines = Files.readAllLines(rec.toPath());
        assertTrue(lines.toString(), lines.contains("<PE>,LOGIN_FORM,usr_id,KE,U,null,,<FV>"));
        assertTrue(lines.toString(), lines.contains("<PE>,UNDIR_MENU,option,KE,1,null,,<FV>"));

        setRecordPlayback("P", rec.getPath());
        t = MockTerminalClient.connect(core, "vt220");
        t.type("RF002\r");
        t.awaitForm("ABOUT", FormWaitForInput);
        t.endSession("DEV002");

        // The user id now comes from a SQL line, and the menu option waits 1.5 s
        lines.removeIf(l -> l.startsWith("<PE>,LOGIN_FORM,usr_id,KE"));
        lines.add(2, "<SQL>,LOGIN_FORM,usr_id,SQL,\"[update rf_term_mst set recplyfil = 'sql ran'"
                + " where devcod = 'DEV001']\",,,USER1");
        lines.add(lines.indexOf("<PE>,UNDIR_MENU,option,KE,1,null,,<FV>"), "<DELAY>1500");
        Files.write(rec.toPath(), lines);
        setRecordPlayback("PP", rec.getPath());
        t = MockTerminalClient.connect(core, "vt220");
        t.type("RF002\r");
        t.awaitForm("UNDIR_MENU", FormEntry);
        long menuShown = System.currentTimeMillis();
        t.awaitForm("ABOUT", FormWaitForInput);
        assertTrue(System.currentTimeMillis() - menuShown >= 1400);
        try {
            MocaResults rs = db.executeCommand("[select recplyfil from rf_term_mst where devcod = 'DEV001']");
            rs.next();
            assertEquals("sql ran", rs.getString("recplyfil"));
        }
        finally {
            setRecordPlayback(null, null);
            t.endSession("DEV002");
        }
    }

    /** An Enter on a form without a focused field is recorded once, so playback presses it once. */
    @Test
    public void anEnterWithoutAFieldIsRecordedOnce() throws Exception {
        File rec = new File(dir, "enter.txt");
        Recorder recorder = new Recorder(rec.getPath());
        recorder.recordPlayEvent("MSG_FORM", "", '\n', new CVirtualKey("VKID_ENTER"));
        recorder.closeFile();
        assertEquals(Collections.singletonList("<PE>,MSG_FORM,,VK,,VKID_ENTER,,<FV>"),
            Files.readAllLines(rec.toPath()));
    }

    /** startTracing/stopTracing of the session's operations MXBean write and end its trace file. */
    @Test(timeout = 60000)
    public void tracingThroughTheOperationsBean() throws Exception {
        MockTerminalClient t = MockTerminalClient.loggedIn(core, "RF002");
        try {
            SessionOperationsMXBean ops = JMX.newMXBeanProxy(ManagementFactory.getPlatformMBeanServer(),
                    new ObjectName("com.belberen.mtf:type=Sessions,scope=DEV002,name=operations"),
                    SessionOperationsMXBean.class);
            ops.startTracing("dev002.trc");
            t.type("1");
            t.awaitForm("ABOUT", FormWaitForInput);
            ops.stopTracing();
            t.type(KeySequence.F1_KEY);
            t.awaitForm("UNDIR_MENU", FormWaitForInput);
            // the trace is written out when it is closed, at the first form after stopTracing
            File trace = new File(dir, "log/dev002.trc");
            String text = new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("<SESSION TRACING - ENABLED> Device Code [DEV002]"));
            assertTrue(text, text.contains("About"));
            long length = trace.length();
            t.type("1");
            t.awaitForm("ABOUT", FormWaitForInput);
            assertEquals(length, trace.length());
        }
        finally {
            t.endSession("DEV002");
        }
    }

    /** Moving between fields faster than the limit allows shows the warning and ends the session. */
    @Test(timeout = 60000)
    public void formLoopingGuardEndsTheSession() throws Exception {
        MockTerminalClient t = MockTerminalClient.connect(core, "vt220");
        t.type("RF001\r");
        t.awaitForm("LOGIN_FORM", FormWaitForInput);
        for (int i = 0; i < INTERACTION_LIMIT; i++) {
            t.type(i % 2 == 0 ? KeySequence.DOWN_KEY : KeySequence.UP_KEY);
        }
        t.awaitScreen("WARNING! Your session will be disconnected in 10 seconds");
        long end = System.currentTimeMillis() + 20000;
        while (exec.locateRegisteredTerminalSession("DEV001") != null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNull(exec.locateRegisteredTerminalSession("DEV001"));
        t.close();
    }

    private static CTerminalSession session(String devcod) {
        CTerminalSession s = (CTerminalSession) exec.locateRegisteredTerminalSession(devcod);
        assertNotNull("no session for " + devcod, s);
        return s;
    }

    private static int ackFlag(String msgId) throws Exception {
        db.setEnvironment(Collections.singletonMap("msg_id", msgId));
        MocaResults rs = db.executeCommand("[select ack_flg from rf_msg where msg_id = @msg_id]");
        rs.next();
        return rs.getInt("ack_flg");
    }

    private static void setRecordPlayback(String code, String file) throws Exception {
        Map<String, String> env = new HashMap<String, String>();
        env.put("code", code);
        env.put("file", file);
        db.setEnvironment(env);
        db.executeCommand("[update rf_term_mst set recplycod = @code, recplyfil = @file where devcod = 'DEV002']");
    }
}
