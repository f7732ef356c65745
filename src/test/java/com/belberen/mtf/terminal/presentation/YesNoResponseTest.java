package com.belberen.mtf.terminal.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.belberen.mtf.daemon.SDaemonBootstrapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The -r characters: the command line gives the server its yes and no characters, a login makes
 * them the session's in place of the locale's, and a yes/no prompt takes only them as answers.
 */
public class YesNoResponseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 30000)
    public void theDashRCharactersAreTheOnlyAnswersOfAYesNoPrompt() throws Exception {
        File log4j = tmp.newFile("log4j.xml");
        Files.write(log4j.toPath(), ("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
            + "<root><priority value=\"OFF\"/></root></log4j:configuration>").getBytes(StandardCharsets.UTF_8));
        String url = "jdbc:h2:mem:yesno;DB_CLOSE_DELAY=-1";
        TerminalFixture fx = new TerminalFixture(new Object[0][]);
        try {
            // As Terminal.main hands over its command line
            assertNotNull(SDaemonBootstrapper.getInstance().configureFromCommandLine("Terminal", new String[] {
                "-a", url, "-v", "VENDOR1", "-W", "WH1", "-j", log4j.getPath(), "-r", "j/n"}));
            fx.session.createConnection(url);
            assertEquals(0, fx.session.doLogin("USER1", "PASS1"));

            CForm frm = (CForm)fx.display.createForm("frmtest");
            fx.display.pushForm(frm);
            // The locale's Y is no answer now: refused, acknowledged, then n
            fx.type("Y\nn");
            assertEquals(0, frm.promptMessageYN("Go on?"));
            fx.type("j");
            assertEquals(1, frm.promptMessageYN("Go on?"));
            assertEquals("Go on? (J|N):", fx.row(fx.display.getHeight()).trim());

            try {
                SDaemonBootstrapper.getInstance().configureFromCommandLine("Terminal", new String[] {
                    "-a", url, "-v", "VENDOR1", "-W", "WH1", "-j", log4j.getPath(), "-r", "JN"});
                fail("-r without the slash was taken");
            }
            catch (IllegalArgumentException e) {
                // refused
            }
        }
        finally {
            fx.close();
        }
    }
}
