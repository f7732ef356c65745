// Stand-in for the MOCA client library: one shared JDBC connection per database URL. The first time
// a URL is used and its tables are missing, moca-stub/schema.sql and moca-stub/data.sql (classpath)
// create and fill them.
package com.belberen.moca.stub;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.h2.tools.RunScript;

import com.belberen.moca.MocaException;

public final class StubDatabase {
    private static final Logger log = Logger.getLogger(StubDatabase.class);
    private static final Map<String, StubDatabase> _DATABASES = new HashMap<String, StubDatabase>();

    /** Code raised when the database cannot be opened (the stand-in's own choice). */
    public static final int CONNECT_ERROR = 2;

    private final String _url;
    private Connection _conn;

    private StubDatabase(String url) {
        _url = url;
    }

    /** The database for a URL, opened (and created from the scripts if new) on first use. */
    public static StubDatabase forUrl(String url) throws MocaException {
        synchronized (_DATABASES) {
            StubDatabase db = _DATABASES.get(url);
            if (db == null) {
                db = new StubDatabase(url);
                synchronized (db) {
                    db.connection();
                }
                _DATABASES.put(url, db);
            }
            return db;
        }
    }

    /** The shared connection (auto-commit on); callers synchronise on this object while using it. */
    public synchronized Connection connection() throws MocaException {
        try {
            if (_conn == null || _conn.isClosed()) {
                _conn = DriverManager.getConnection(_url, "sa", "");
                initialize(_conn);
            }
            return _conn;
        } catch (SQLException e) {
            _conn = null;
            throw new MocaException(CONNECT_ERROR, "Cannot open database [" + _url + "]: " + e.getMessage(), e);
        }
    }

    private void initialize(Connection conn) throws SQLException, MocaException {
        try (ResultSet rs = conn.getMetaData().getTables(null, null, "RF_TERM_MST", null)) {
            if (rs.next()) {
                return;
            }
        }
        log.info("New MOCA stand-in database [" + _url + "]: creating tables and seed data");
        runScript(conn, "moca-stub/schema.sql");
        runScript(conn, "moca-stub/data.sql");
    }

    private static void runScript(Connection conn, String resource) throws SQLException, MocaException {
        InputStream in = StubDatabase.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new MocaException(CONNECT_ERROR, "Missing resource " + resource);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            RunScript.execute(conn, reader);
        } catch (java.io.IOException e) {
            throw new MocaException(CONNECT_ERROR, "Cannot read " + resource, e);
        }
    }
}
