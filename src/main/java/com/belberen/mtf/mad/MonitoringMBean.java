package com.belberen.mtf.mad;

import java.io.IOException;

import javax.management.MXBean;

/**
 * MBean for MTF support and session monitoring
 */
@MXBean
public interface MonitoringMBean {

    /**
     * MTF support files are generated as a zip file, which also holds a report
     * of all sessions. It is written to the log directory under LESDIR, or to
     * a temporary file if LESDIR is not set.
     * 
     * @return The zip file's path
     * @throws IOException
     */
    public String generateSupportZip() throws IOException ;
    
    public String printAllSessions();

}
