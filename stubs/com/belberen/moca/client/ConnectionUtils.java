// Stand-in for the MOCA client library: opens a connection. The connection string is an H2 JDBC URL
// (e.g. jdbc:h2:./data/moca;AUTO_SERVER=TRUE); commands are interpreted in-process against it.
package com.belberen.moca.client;

import java.util.Map;

import com.belberen.moca.MocaException;
import com.belberen.moca.stub.JdbcMocaConnection;

public final class ConnectionUtils {
    private ConnectionUtils() {
    }

    public static MocaConnection createConnection(String url, Map<String, String> env) throws MocaException {
        JdbcMocaConnection conn = new JdbcMocaConnection(url);
        if (env != null) {
            conn.setEnvironment(env);
        }
        return conn;
    }
}
