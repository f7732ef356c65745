// Stand-in for the MOCA client library: a connection that runs MOCA commands.
package com.belberen.moca.client;

import java.util.Map;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;

public interface MocaConnection {
    /** Runs a command; never returns null. */
    MocaResults executeCommand(String command) throws MocaException;

    /** Replaces the whole environment of the connection. */
    void setEnvironment(Map<String, String> env);

    void setAutoCommit(boolean autoCommit) throws MocaException;

    /** Ends the connection's login; the connection is not used afterwards. */
    void close();
}
