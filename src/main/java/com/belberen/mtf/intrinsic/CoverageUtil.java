package com.belberen.mtf.intrinsic;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.util.MocaUtils;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * This utility class exists to provide a way to dump JaCoCo coverage via the
 * JMX connection to the MTF/RMI server.
 */
public class CoverageUtil {
    /**
     * Proxy for the JaCoCo runtime MBean.
     */
    public interface JaCoCoProxy {
        /**
         * The platform proxy reads the attribute named after each getter and invokes operations
         * named after the other methods, so these names must match the JaCoCo MBean.
         */
        public String getVersion();
        public String getSessionId();
        public void setSessionId(String sessionId);
        public void dump(boolean reset) throws IOException;
        public void reset();
        public byte[] getExecutionData(boolean reset);
    }

    /**
     * There are requirements of this utility class. Exiting or returning 
     * errors, notify the error in the trace. Exit gracefully, this function
     * is considered a no-op when requirements are not met:
     * 1. JaCoCo MBean is registered on the JMX server.
     * 2. Operating System of the MTF/RMI host is WINDOWS (checked via $OS).
     * 3. MOCA database is MSSQL.
     * 
     * @param mtfRmiPort JMX RMI port you wish to connect to (if null will use
     *                   environment variable MTF_RMI_PORT)
     * @param username The username to connect as
     * @param password The password to connect with
     */
    public void dumpMtfServerTaskCoverage(Integer mtfRmiPort,
            String username, String password) {
        // First check the environment... we expect to see execution on a WINDOWS
        // MTF/RMI host.
        String envOS = MocaUtils.expandEnvironmentVariables(
                ServerUtils.globalContext(), "$OS");
        // An empty or whitespace-only value counts as unset. Every abandon path only traces, so
        // the caller never sees an error.
        if (envOS == null || envOS.trim().isEmpty()) {
            MocaUtils.currentContext().trace("No OS environment variable " +
                                             "spec. Abandoning Dump");
        }
        else {
            // Only dump for windows / MSSQL environments.
            String osRequired = "WINDOWS";
            String dbRequired = "MSSQL";

            // The OS check is a case-insensitive substring match, so any value containing
            // "windows" passes. The database type must equal MSSQL, ignoring case.
            if (!envOS.toUpperCase().contains(osRequired) ||
                !MocaUtils.currentContext().
                    getDbType().equalsIgnoreCase(dbRequired)) {
                MocaUtils.currentContext().trace("OS [" + envOS + 
                    "] / DB  [" + MocaUtils.currentContext().getDbType() +
                    "] not supported. Abandoning Dump");
            }
            else {
                MBeanServerConnection sc = null;
                // An explicit port argument always wins, and the environment variable is read only
                // when it is null.
                if (mtfRmiPort == null) {
                    String envMtfRmiPort = MocaUtils.
                        expandEnvironmentVariables(
                            ServerUtils.globalContext(), "$MTF_RMI_PORT");
                    MocaUtils.currentContext().trace("No RMI port arg. Using" +
                        " MTF_RMI_PORT env value [" + envMtfRmiPort + "]");
                    if (envMtfRmiPort == null || envMtfRmiPort.trim().isEmpty()) { 
                        MocaUtils.currentContext().
                            trace("RMI port arg and MTF_RMI_PORT env variable " +
                                  "not set. Abandoning dump");
                    }
                    else {
                        try {
                            // The value is not trimmed, so " 1099" fails to parse. On failure the
                            // port stays null and the connect block below is skipped.
                            mtfRmiPort = Integer.parseInt(envMtfRmiPort);
                        }
                        catch (NumberFormatException e) {
                            MocaUtils.currentContext().
                                trace("Invalid integer value for MTF_RMI_PORT. " +
                                      "Abandoning dump");
                        }
                    }
                }

                // We have effectively established we are going to try to dump
                // the JaCoCo content.
                if (mtfRmiPort != null) {
                    Map<String, Object> env = null;
                    // A null env connects without credentials. If either value is given, both
                    // slots are sent, and the other one may be null.
                    if (username != null || password != null) {
                        env = new HashMap<String, Object>();
                        String[] creds = new String[2];
                        creds[0] = username;
                        creds[1] = password;
                        // This is the standard JMX credentials key, and the RMI connector expects
                        // a String array holding the username, then the password.
                        env.put("jmx.remote.credentials", creds);
                    }

                    JMXServiceURL url = null;
                    try {
                        url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" +
                                                "localhost:" + mtfRmiPort + "/jmxrmi");
                        MocaUtils.currentContext().
                            trace("Using JMX Service URL " + url.toString());
                    }
                    catch (MalformedURLException e) {
                        MocaUtils.currentContext().
                            trace("malformed JMXServiceURL [" + e.toString() + "]." +
                                  " Abandoning dump");
                        // Nothing has been opened yet, so returning here leaves no connection
                        // behind.
                        return;
                    }

                    // We now can attempt connect, if connection works then
                    // grab the JaCoCo MBean from the managed server
                    // and dump. Exceptions are traced and not rethrown.
                    JMXConnector jmxc = null;
                    try {
                        jmxc = JMXConnectorFactory.connect(url,
                                                                        env);
                        sc = jmxc.getMBeanServerConnection();

                        // Only one "client" service for all of JaCoCo.
                        JaCoCoProxy jaCoCoProxy = null;
                        // Building the proxy does not contact the server; the MBean is first
                        // reached by the dump call. The false argument means the proxy offers no
                        // notification support.
                        jaCoCoProxy = MBeanServerInvocationHandler.
                            newProxyInstance(sc,
                                             new ObjectName("org.jacoco:type=Runtime"),
                                             JaCoCoProxy.class, false);
                        // Passing false writes the execution data without resetting the counters,
                        // so coverage keeps accumulating across dumps.
                        jaCoCoProxy.dump(false);
                    }
                    catch (IOException | MalformedObjectNameException |
                           UndeclaredThrowableException e) {
                        // Errors at this point (e.g. no JaCoCo agent) are
                        // logged and the dump is abandoned.
                        MocaUtils.currentContext().
                            trace("Exception attempting to get JaCoCo MBean [" +
                                  e.toString() + "]. Abandoning dump");
                    }
                    finally {
                        if (jmxc != null) {
                            try {
                                jmxc.close();
                            }
                            catch (IOException e) {
                                MocaUtils.currentContext().
                                    trace("Exception closing JMX connector [" +
                                          e.toString() + "]");
                            }
                        }
                    }
                }
            }
        }
    }
}
