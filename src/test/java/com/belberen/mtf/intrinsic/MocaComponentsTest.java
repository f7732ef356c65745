/*
 * Runs the create, list, change, copy and remove commands of RFLogConfiguration against a
 * temporary LESDIR, then checks both the XML files written under data/mtf_logging and the rows
 * listed back. Every helper builds a new RFLogConfiguration for each call, so the files on disk
 * are the only state that carries from one command to the next. setUp points LESDIR, and MTFDIR
 * when unset, at test folders through system properties. tearDown clears LESDIR and log4j's
 * configuration. The tests cover a full round trip, the refused inputs, and loading a written file
 * with log4j's DOMConfigurator.
 */
package com.belberen.mtf.intrinsic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.components.crud.InvalidValueException;
import com.belberen.moca.exceptions.UniqueConstraintException;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.xml.DOMConfigurator;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import com.belberen.mtf.logging.SessionTraceAppender;

/**
 * The MOCA host's part, done by hand: each command bound to an RFLogConfiguration method builds a
 * new instance (which takes MocaUtils.currentContext()) and calls the method with the command's
 * arguments. ${LESDIR} is a temp folder; ${MTFDIR} is the checkout, whose data/ holds the
 * template mtf_logging.xml and log4j.dtd (surefire sets MTFDIR so).
 */
public class MocaComponentsTest {

    /**
     * Each test gets a fresh root, so a configuration one test creates, such as site1, is never
     * seen by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The limit applies to each test method separately.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    /**
     * Used only to inspect results; the code under test finds this directory itself from LESDIR.
     */
    private File logDir;

    @Before
    public void setUp() {
        // The stand-in reads the environment before system properties; a real LESDIR would be
        // written into.
        Assume.assumeTrue(System.getenv("LESDIR") == null);
        // Set for each test because every test gets a different temporary root.
        System.setProperty("LESDIR", tmp.getRoot().getAbsolutePath());
        // With no MTFDIR in the environment, the working directory is used, so the template and
        // log4j.dtd are looked up under its data/ folder.
        if (System.getenv("MTFDIR") == null) {
            System.setProperty("MTFDIR", new File("").getAbsolutePath());
        }
        // Created by the first create call; the listing test relies on it being absent before
        // that.
        logDir = new File(tmp.getRoot(), "data/mtf_logging");
    }

    @After
    public void tearDown() {
        // Removes the appenders that writtenFileLoadsInLog4j attached to the root logger, which
        // would otherwise stay for later tests.
        LogManager.resetConfiguration();
        System.clearProperty("LESDIR");
    }

    /** "create rf log configuration where ..." */
    private static void create(String cfg, String lvl, String fileThresh, String consoleThresh,
            String sesThresh, String sesDir, String logFile, String bkpIdx, String size)
            throws Exception {
        // A new instance per call, so nothing but the files on disk links one command to the next.
        new RFLogConfiguration().createRFLogConfiguration(cfg, lvl, fileThresh, consoleThresh,
            sesThresh, sesDir, logFile, bkpIdx, size);
    }

    /** "list rf log configurations [where cfg_file_name = ...]"; the host sends the rows from the first. */
    private static MocaResults list(String cfg) throws MocaException {
        // Rewinds the cursor so the callers' first next() lands on the first row.
        MocaResults rs = new RFLogConfiguration().listRFLogConfigurations(cfg);
        rs.reset();
        return rs;
    }

    private static void assertRow(MocaResults rs, String cfg, String lvl, String fileThresh,
            String consoleThresh, String sesThresh, String sesDir, String logFile, String bkpIdx,
            String size) {
        // Each call consumes one row and fails when none is left.
        assertTrue(rs.next());
        assertEquals(cfg, rs.getString("cfg_file_name"));
        assertEquals(lvl, rs.getString("log_lvl"));
        assertEquals(fileThresh, rs.getString("file_thresh"));
        assertEquals(consoleThresh, rs.getString("console_thresh"));
        assertEquals(sesThresh, rs.getString("ses_thresh"));
        assertEquals(sesDir, rs.getString("ses_log_dir"));
        assertEquals(logFile, rs.getString("log_file_name"));
        assertEquals(bkpIdx, rs.getString("max_bkp_idx"));
        assertEquals(size, rs.getString("max_file_size"));
    }

    @Test
    public void createListChangeCopyRemove() throws Exception {
        // Only passed as strings here; nothing is created at these paths by the test itself.
        String sesDir = new File(tmp.getRoot(), "ses").getPath();
        String logFile = new File(tmp.getRoot(), "log/site1.log").getPath();

        // No directory yet: the listing is empty.
        assertEquals(0, list(null).getRowCount());

        // Backup index 3 and a size of "5" with no unit, which the listing reports as 5MB.
        create("site1", "DEBUG", "INFO", "WARN", "ALL", sesDir, logFile, "3", "5");
        // The name is given without an extension and the file gets .xml appended, which matches
        // cfg_file_name in the row.
        assertTrue(new File(logDir, "site1.xml").isFile());
        assertTrue("the DTD is copied beside the file", new File(logDir, "log4j.dtd").isFile());
        // The lookup name also works without the extension.
        MocaResults rs = list("site1");
        assertEquals(1, rs.getRowCount());
        // A size without unit gets MB.
        assertRow(rs, "site1.xml", "DEBUG", "INFO", "WARN", "ALL", sesDir, logFile, "3", "5MB");

        // Empty and null values keep what the file has.
        new RFLogConfiguration().changeRFLogConfiguration("site1.xml", "ERROR", "", null, "DEBUG",
            null, null, "7", "2gb");
        // The file threshold ("") and the console threshold (null) keep INFO and WARN. "2gb" is
        // stored as given, lower case included, while "5" was completed to "5MB".
        assertRow(list("site1"), "site1.xml", "ERROR", "INFO", "WARN", "DEBUG", sesDir, logFile,
            "7", "2gb");

        // All values are duplicated under the new name.
        new RFLogConfiguration().copyRFLogConfiguration("site1", "site2");
        rs = list(null);
        assertEquals(2, rs.getRowCount());
        assertRow(list("site2"), "site2.xml", "ERROR", "INFO", "WARN", "DEBUG", sesDir, logFile,
            "7", "2gb");

        // Removal deletes the file itself, so the listing drops back to one row.
        new RFLogConfiguration().removeRFLogConfiguration("site2");
        assertFalse(new File(logDir, "site2.xml").exists());
        rs = list(null);
        assertEquals(1, rs.getRowCount());
        assertTrue(rs.next());
        assertEquals("site1.xml", rs.getString("cfg_file_name"));
    }

    @Test
    public void refusals() throws Exception {
        // site1 is written with a size of 10MB, which later proves that a refused change leaves
        // the file untouched.
        create("site1", "INFO", "INFO", "INFO", "ALL", "ses", "log/a.log", "1", "10MB");

        // The name check ignores case and the extension.
        try {
            // Differs from site1 only in case and in its extension.
            create("SITE1.xml", "INFO", "INFO", "INFO", "ALL", "ses", "log/a.log", "1", "10MB");
            fail("created over an existing configuration");
        }
        catch (UniqueConstraintException expected) {
        }
        // Nothing is copied from or listed by a name that does not exist.
        try {
            // Refused before anything is written, as the check on site3.xml below shows.
            new RFLogConfiguration().copyRFLogConfiguration("nosuch", "site3");
            fail("copied a missing configuration");
        }
        catch (InvalidValueException expected) {
        }
        assertFalse(new File(logDir, "site3.xml").exists());
        // A file that does not parse is neither copied nor changed.
        Files.write(new File(logDir, "broken.xml").toPath(), "<log4j:configuration".getBytes());
        try {
            // A truncated XML file fails with IllegalStateException rather than
            // InvalidValueException.
            new RFLogConfiguration().copyRFLogConfiguration("broken", "site3");
            fail("copied a configuration that does not parse");
        }
        catch (IllegalStateException expected) {
        }
        assertFalse(new File(logDir, "site3.xml").exists());
        try {
            // A missing name is an error, whereas list(null) on a missing directory returned zero
            // rows.
            list("nosuch");
            fail("listed a missing configuration");
        }
        catch (InvalidValueException expected) {
        }

        try {
            // Sizes in KB, MB and GB, in either case, are accepted elsewhere in these tests; TB is
            // refused.
            create("bad", "INFO", "INFO", "INFO", "ALL", "ses", "log/a.log", "1", "10TB");
            fail("accepted max file size 10TB");
        }
        catch (InvalidValueException expected) {
        }
        try {
            // change validates the size too and leaves the file as it was.
            new RFLogConfiguration().changeRFLogConfiguration("site1", null, null, null, null,
                null, null, null, "10TB");
            fail("accepted max file size 10TB");
        }
        catch (InvalidValueException expected) {
        }
        // Neither the refused create nor the refused change left a trace.
        assertFalse(new File(logDir, "bad.xml").exists());
        MocaResults rs = list("site1");
        assertTrue(rs.next());
        assertEquals("10MB", rs.getString("max_file_size"));

        // A name that leaves the directory is refused even when that file exists.
        File outside = new File(tmp.getRoot(), "data/outside.xml");
        // True shows the file did not exist before. Its parent data/ exists because logDir sits
        // under it.
        assertTrue(outside.createNewFile());
        try {
            // Resolves to data/outside.xml, one level above data/mtf_logging.
            new RFLogConfiguration().removeRFLogConfiguration("../outside");
            fail("removed outside the directory");
        }
        catch (InvalidValueException expected) {
        }
        assertTrue(outside.exists());

        new RFLogConfiguration().removeRFLogConfiguration("site1");
        try {
            // The file is already gone, so the second removal is refused.
            new RFLogConfiguration().removeRFLogConfiguration("site1");
            fail("removed a configuration twice");
        }
        catch (InvalidValueException expected) {
        }
    }

    @Test
    public void writtenFileLoadsInLog4j() throws Exception {
        String sesDir = new File(tmp.getRoot(), "ses").getPath();
        String logFile = new File(tmp.getRoot(), "log/site1.log").getPath();
        // Root level WARN, file ERROR, console FATAL and session DEBUG, so each appender can be
        // checked separately.
        create("site1", "WARN", "ERROR", "FATAL", "DEBUG", sesDir, logFile, "4", "2KB");

        // Loads into log4j's global configuration; tearDown resets it.
        DOMConfigurator.configure(new File(logDir, "site1.xml").getAbsolutePath());
        Logger root = Logger.getRootLogger();
        assertEquals(Level.WARN, root.getLevel());

        // The appender names are the ones the written file declares.
        RollingFileAppender file = (RollingFileAppender) root.getAppender("FileAppender");
        assertEquals(logFile, file.getFile());
        assertEquals(4, file.getMaxBackupIndex());
        // Log4j counts 1024 bytes per KB, so 2KB is 2048.
        assertEquals(2048L, file.getMaximumFileSize());
        assertEquals(Level.ERROR, file.getThreshold());
        assertEquals(Level.FATAL,
            ((ConsoleAppender) root.getAppender("ConsoleAppender")).getThreshold());

        SessionTraceAppender ses = (SessionTraceAppender) root.getAppender("SessionTraceAppender");
        assertEquals(sesDir, ses.getLogDirectory());
        assertEquals(Level.DEBUG, ses.getThreshold());
        // The test never creates sesDir itself.
        assertTrue(new File(sesDir).isDirectory());

        root.error("written through the created configuration");
        // ERROR passes both the root level (WARN) and the file threshold (ERROR), so the message
        // reaches the log file.
        assertTrue(new File(logFile).length() > 0);
    }
}
