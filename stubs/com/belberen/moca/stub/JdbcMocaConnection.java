// Stand-in for the MOCA client library: a MocaConnection that interprets each command in-process
// against the H2 database named by its JDBC URL. Pipes run the right side once per row of the left
// side (once without a row when the left side is empty), passing the row's columns on as arguments.
package com.belberen.moca.stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaInterruptedException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.client.MocaConnection;
import com.belberen.moca.stub.CommandParser.Arg;
import com.belberen.moca.stub.CommandParser.Ref;
import com.belberen.moca.stub.CommandParser.Segment;

public class JdbcMocaConnection implements MocaConnection {
    private static final Logger log = Logger.getLogger(JdbcMocaConnection.class);

    private final StubDatabase _db;
    private final Map<String, String> _env = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /** User and session key of the last successful "login user" (key cleared by "logout user" and on expiry). */
    String usrId;
    String sessionKey;

    public JdbcMocaConnection(String url) throws MocaException {
        if (url == null || !url.startsWith("jdbc:")) {
            throw new MocaException(StubDatabase.CONNECT_ERROR,
                    "The MOCA connection string must be a JDBC URL (e.g. jdbc:h2:./data/moca;AUTO_SERVER=TRUE), not [" + url + "]");
        }
        _db = StubDatabase.forUrl(url);
    }

    @Override
    public synchronized MocaResults executeCommand(String command) throws MocaException {
        if (Thread.currentThread().isInterrupted()) {
            throw new MocaInterruptedException();
        }
        List<Segment> segments = CommandParser.parse(command);
        synchronized (_db) {
            return runPipeline(_db.connection(), segments);
        }
    }

    @Override
    public synchronized void setEnvironment(Map<String, String> env) {
        _env.clear();
        if (env != null) {
            for (Map.Entry<String, String> e : env.entrySet()) {
                if (e.getKey() != null) {
                    _env.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /** Every command commits on its own: nothing in the terminal server turns auto-commit off. */
    @Override
    public void setAutoCommit(boolean autoCommit) {
        if (!autoCommit) {
            throw new UnsupportedOperationException("The MOCA stand-in has no transactions");
        }
    }

    /** Drops the login and environment; the H2 database is shared by all connections to its URL and stays open. */
    @Override
    public synchronized void close() {
        usrId = null;
        sessionKey = null;
        _env.clear();
    }

    /** The value of an environment variable (case-insensitive name), or null. */
    String getEnv(String name) {
        return _env.get(name);
    }

    private SimpleResults runPipeline(Connection conn, List<Segment> segments) throws MocaException {
        // The session "login user" gave this connection has expired once its moca_sess row is gone:
        // the next command answers 523 once, and the connection goes on without a session.
        if (sessionKey != null) {
            try (PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM moca_sess WHERE session_key = ?")) {
                ps.setString(1, sessionKey);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        sessionKey = null;
                        throw new MocaException(StubCommands.AUTH_FAILED, "Session expired");
                    }
                }
            } catch (SQLException e) {
                throw sqlError(e);
            }
        }
        SimpleResults current = runSegment(conn, segments.get(0), null);
        for (int i = 1; i < segments.size(); i++) {
            SimpleResults out = new SimpleResults();
            if (current.getRowCount() == 0) {
                out.append(runSegment(conn, segments.get(i), null));
            } else {
                for (int r = 0; r < current.getRowCount(); r++) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    for (int c = 0; c < current.getColumnCount(); c++) {
                        row.put(current.getColumnName(c), current.getValue(r, c));
                    }
                    out.append(runSegment(conn, segments.get(i), row));
                }
            }
            current = out;
        }
        current.reset();
        return current;
    }

    private SimpleResults runSegment(Connection conn, Segment seg, Map<String, Object> row) throws MocaException {
        try {
            try {
                return seg.sql != null ? runSql(conn, seg.sql, row) : runCommand(conn, seg, row);
            } catch (SQLException e) {
                throw sqlError(e);
            }
        } catch (MocaException e) {
            if (seg.catches.contains(Integer.valueOf(e.getErrorCode()))) {
                return new SimpleResults();
            }
            throw e;
        }
    }

    private SimpleResults runCommand(Connection conn, Segment seg, Map<String, Object> row)
            throws MocaException, SQLException {
        Map<String, Arg> args = new HashMap<String, Arg>();
        if (row != null) {
            for (Map.Entry<String, Object> e : row.entrySet()) {
                args.put(e.getKey(), new Arg(e.getKey(), "=", e.getValue()));
            }
        }
        for (Arg a : seg.args.values()) {
            args.put(a.name, new Arg(a.name, a.op, resolve(a.value, row)));
        }
        return StubCommands.run(new StubCommands.Call(this, conn, seg.verb, args));
    }

    private Object resolve(Object value, Map<String, Object> row) {
        if (value instanceof Ref) {
            String name = ((Ref) value).name;
            if (row != null && row.containsKey(name.toLowerCase())) {
                return row.get(name.toLowerCase());
            }
            return _env.get(name);
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<Object>();
            for (Object o : (List<?>) value) {
                out.add(resolve(o, row));
            }
            return out;
        }
        return value;
    }

    /** Runs an [sql] segment; @name becomes a parameter from the piped row, else the environment. */
    private SimpleResults runSql(Connection conn, String sql, Map<String, Object> row) throws SQLException, MocaException {
        StringBuilder text = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int end = sql.indexOf(c, i + 1);
                while (end >= 0 && end + 1 < sql.length() && sql.charAt(end + 1) == c) {
                    end = sql.indexOf(c, end + 2);
                }
                end = end < 0 ? sql.length() - 1 : end;
                text.append(sql, i, end + 1);
                i = end;
            } else if (c == '@' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
                int j = i + 1;
                while (j < sql.length() && Character.isJavaIdentifierPart(sql.charAt(j))) {
                    j++;
                }
                params.add(resolve(new Ref(sql.substring(i + 1, j)), row));
                text.append('?');
                i = j - 1;
            } else {
                text.append(c);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("SQL: " + text);
        }
        try (PreparedStatement ps = conn.prepareStatement(text.toString())) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    SimpleResults res = SimpleResults.fromResultSet(rs);
                    if (res.getRowCount() == 0) {
                        throw new NotFoundException(NotFoundException.CODE, "No data found");
                    }
                    return res;
                }
            }
            return new SimpleResults();
        }
    }

    /** Database errors keep the database's code, made negative as MOCA reports them. */
    static MocaException sqlError(SQLException e) {
        int code = e.getErrorCode() == 0 ? -1 : -Math.abs(e.getErrorCode());
        return new MocaException(code, e.getMessage(), e);
    }
}
