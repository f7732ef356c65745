// Stand-in for the MOCA client library: a MocaConnection that interprets commands against H2.
package com.belberen.moca.stub;

import java.util.Map;
import java.util.TreeMap;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.client.MocaConnection;

public class JdbcMocaConnection implements MocaConnection {
    private final String _url;
    private final Map<String, String> _env = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public JdbcMocaConnection(String url) throws MocaException {
        if (url == null || !url.startsWith("jdbc:")) {
            throw new MocaException(2, "Not a JDBC URL: " + url);
        }
        _url = url;
    }

    @Override
    public synchronized MocaResults executeCommand(String command) throws MocaException {
        throw new MocaException(501, "Command not found: " + command);
    }

    @Override
    public synchronized void setEnvironment(Map<String, String> env) {
        _env.clear();
        if (env != null) {
            _env.putAll(env);
        }
    }

    @Override
    public synchronized void setAutoCommit(boolean autoCommit) throws MocaException {
    }
}
