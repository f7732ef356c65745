package com.belberen.mtf.terminal.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.mock.terminal.MockTerminalClient;

import java.io.File;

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
        File log4j = MockTerminalClient.writeLog4j(tmp.getRoot());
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
        }
        finally {
            fx.close();
        }
    }
}
