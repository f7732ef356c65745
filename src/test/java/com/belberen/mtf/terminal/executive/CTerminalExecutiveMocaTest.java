package com.belberen.mtf.terminal.executive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.belberen.mtf.contract.terminal.ITerminalManager;
import com.belberen.mtf.contract.terminal.event.ConnectionListener;

/**
 * The daemon's start-up loading (vendor, locale, terminals, forms, policies) in CTerminalExecutive.run
 * against the MOCA stand-in's seed. The terminal manager is a fake that accepts no connections.
 */
public class CTerminalExecutiveMocaTest {
    public static final CountDownLatch ACCEPTING = new CountDownLatch(1);

    /** Terminal manager bean that only notes when the executive starts accepting connections. */
    public static class NoConnections implements ITerminalManager {
        @Override
        public void initialize(Properties props) {
        }

        @Override
        public void setConnectionListener(ConnectionListener connectionListener) {
        }

        @Override
        public void acceptConnections(boolean enabled) {
            if (enabled) {
                ACCEPTING.countDown();
            }
        }

        @Override
        public void shutdown() {
        }
    }

    @Test(timeout = 60000)
    public void startupLoadsVendorTerminalsFormsAndPoliciesFromTheSeed() throws Exception {
        File dir = Files.createTempDirectory("mtf-exec").toFile();
        File data = new File(dir, "data");
        data.mkdirs();
        Files.write(new File(data, "mtf_hooks.xml").toPath(), ("<beans xmlns=\"http://www.springframework.org/schema/beans\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
                + " http://www.springframework.org/schema/beans/spring-beans.xsd\">"
                + "<bean id=\"TerminalManager\" class=\"" + NoConnections.class.getName() + "\"/></beans>")
                .getBytes(StandardCharsets.UTF_8));
        File config = new File(dir, "term.properties");
        Files.write(config.toPath(), "listeners=telnet\nmonitoring.mad-probing-enabled=false\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("LESDIR", dir.getAbsolutePath());

        CTerminalExecutive exec = CTerminalExecutive.getInstance();
        exec.setDaemonConfigFile(config.getAbsolutePath());
        exec.setVendorName("VENDOR1");
        exec.setWarehouseId("WH1");
        exec.setMocaConnString("jdbc:h2:mem:executive;DB_CLOSE_DELAY=-1");
        exec.startup();
        try {
            assertTrue("the executive did not finish loading", ACCEPTING.await(30, TimeUnit.SECONDS));

            assertEquals("\\005", exec.getVendorEnqStr());
            assertEquals(10000, exec.getVendorRespTime());
            assertEquals("US_ENGLISH", exec.getDefaultLocaleId());
            assertTrue(exec.isValidTerminalId("RF001"));
            assertFalse(exec.isValidTerminalId("RF999"));
            assertEquals("DEV002", exec.getDeviceCode("RF002"));
            assertEquals(80, exec.getDisplayWidth("RF002"));
            assertEquals("VT220", exec.getTerminalType("RF001"));
            assertEquals("com.belberen.mtf.formlogic.LoginForm", exec.getFormClass("LOGIN_FORM"));
            assertEquals("com.belberen.mtf.formlogic.UndirMenu", exec.getFormClass("UNDIR_MENU"));
            assertEquals(16, exec.getFormCount());
            assertTrue(exec.isSessionRecoveryEnabled());
            assertEquals(300, exec.getSessionRecoveryTimeout());
        } finally {
            exec.shutdown();
            new File(data, "mtf_hooks.xml").delete();
            data.delete();
            config.delete();
            dir.delete();
        }
    }
}
