// Stand-in for the MOCA client library: the command handlers, one per verb the terminal server
// sends, each computing its rows from the stand-in's tables (moca-stub/schema.sql).
package com.belberen.moca.stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaType;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.stub.CommandParser.Arg;

public final class StubCommands {
    /** Server-side "no rows affected". */
    public static final int NO_ROWS = 510;
    /** Authentication failed. */
    public static final int AUTH_FAILED = 523;
    /** Unknown command (the stand-in's own choice). */
    public static final int COMMAND_NOT_FOUND = 501;

    private interface Handler {
        SimpleResults run(Call c) throws MocaException, SQLException;
    }

    private static final Map<String, Handler> _HANDLERS = new LinkedHashMap<String, Handler>();

    private StubCommands() {
    }

    /** One command call: its connection state, JDBC connection, verb and arguments. */
    static final class Call {
        final JdbcMocaConnection moca;
        final Connection conn;
        final String verb;
        final Map<String, Arg> args;

        Call(JdbcMocaConnection moca, Connection conn, String verb, Map<String, Arg> args) {
            this.moca = moca;
            this.conn = conn;
            this.verb = verb;
            this.args = args;
        }

        /** An argument as text, or null. */
        String str(String name) {
            Arg a = args.get(name);
            if (a == null || a.value == null || a.value instanceof List) {
                return null;
            }
            return a.value.toString();
        }

        /** An argument as text, else the given default. */
        String str(String name, String def) {
            String v = str(name);
            return v == null ? def : v;
        }

        /** An argument given as a list [..], a list text ('a','b'), or a single value. */
        List<Object> list(String name) throws MocaException {
            Arg a = args.get(name);
            if (a == null || a.value == null) {
                return Collections.emptyList();
            }
            if (a.value instanceof List) {
                return (List<Object>) a.value;
            }
            String s = a.value.toString().trim();
            if (s.startsWith("'") || s.startsWith("\"")) {
                return CommandParser.parseList(s);
            }
            return Collections.<Object>singletonList(a.value);
        }

        String required(String name) throws MocaException {
            String v = str(name);
            if (v == null) {
                throw new MocaException(NO_ROWS, "Missing argument " + name + " for " + verb);
            }
            return v;
        }
    }

    static SimpleResults run(Call c) throws MocaException, SQLException {
        Handler h = _HANDLERS.get(c.verb);
        if (h != null) {
            return h.run(c);
        }
        throw new MocaException(COMMAND_NOT_FOUND, "Command not found: " + c.verb);
    }

    // ------------------------------------------------------------------ helpers

    private static void register(String verb, Handler h) {
        _HANDLERS.put(verb, h);
    }

    /** Runs a query with parameters; 0 rows raises emptyErr unless it is 0. */
    private static SimpleResults query(Call c, int emptyErr, String sql, Object... params)
            throws SQLException, MocaException {
        return query(c, emptyErr, sql, Arrays.asList(params));
    }

    private static SimpleResults query(Call c, int emptyErr, String sql, List<Object> params)
            throws SQLException, MocaException {
        try (PreparedStatement ps = c.conn.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                SimpleResults res = SimpleResults.fromResultSet(rs);
                if (res.getRowCount() == 0 && emptyErr != 0) {
                    throw noRows(emptyErr);
                }
                return res;
            }
        }
    }

    private static int update(Call c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = c.conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    private static MocaException noRows(int code) {
        return code == NotFoundException.CODE ? new NotFoundException()
                : new NotFoundException(code, code == NO_ROWS ? "No rows affected" : "No data found");
    }

    /** Lower-case column names of a table or view. */
    private static Set<String> columns(Call c, String src) throws SQLException {
        Set<String> cols = new HashSet<String>();
        try (PreparedStatement ps = c.conn.prepareStatement("SELECT * FROM " + src + " WHERE 1 = 0");
                ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                cols.add(md.getColumnLabel(i).toLowerCase(Locale.ROOT));
            }
        }
        return cols;
    }

    /**
     * SELECT * FROM src with one condition per argument naming a column of src (= , like, or IN for
     * a list); other arguments are ignored.
     */
    private static SimpleResults table(Call c, String src, int emptyErr, String orderBy)
            throws SQLException, MocaException {
        Set<String> cols = columns(c, src);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(src).append(" WHERE 1 = 1");
        List<Object> params = new ArrayList<Object>();
        for (Arg a : c.args.values()) {
            // an empty text counts as no value, as a null
            if (!cols.contains(a.name) || a.value == null || "".equals(a.value)) {
                continue;
            }
            if (a.value instanceof List) {
                List<?> values = (List<?>) a.value;
                if (values.isEmpty()) {
                    sql.append(" AND 1 = 0");
                    continue;
                }
                sql.append(" AND ").append(a.name).append(" IN (");
                for (int i = 0; i < values.size(); i++) {
                    sql.append(i == 0 ? "?" : ", ?");
                    params.add(values.get(i));
                }
                sql.append(')');
            } else {
                sql.append(" AND ").append(a.name).append(a.op.equals("like") ? " LIKE ?" : " = ?");
                params.add(a.value);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return query(c, emptyErr, sql.toString(), params);
    }

    /** "?, ?, ?" for n values (at least one, so an empty list matches nothing). */
    private static String marks(List<Object> values, List<Object> params) {
        if (values.isEmpty()) {
            params.add(null);
            return "?";
        }
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            sb.append(sb.length() == 0 ? "?" : ", ?");
            params.add(v);
        }
        return sb.toString();
    }

    /** Form-scoped configuration: rows for the form first, then the 'LES' defaults. */
    private static SimpleResults formScoped(Call c, String table, boolean byVarList) throws SQLException, MocaException {
        List<Object> params = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table)
                .append(" WHERE appl_id = ? AND frm_id IN (?, 'LES')");
        params.add(c.str("appl_id", "dcsrdt"));
        params.add(c.str("frm_id", "LES"));
        if (byVarList) {
            sql.append(" AND var_nam IN (").append(marks(c.list("varlist"), params)).append(')');
        } else {
            sql.append(" AND var_nam = ?");
            params.add(c.required("var_nam"));
        }
        sql.append(" ORDER BY var_nam, CASE WHEN frm_id = 'LES' THEN 1 ELSE 0 END");
        return query(c, NO_ROWS, sql.toString(), params);
    }

    // ------------------------------------------------------------------ handlers

    static {
        // start-up loading (daemon)
        register("list rf vendors", c -> table(c, "rf_ven_mst", NO_ROWS, "rf_ven_nam"));
        register("get locale for warehouse", c -> table(c, "wh_mst", NO_ROWS, null));
        register("list rf terminals", c -> table(c, "rf_term_mst", NO_ROWS, "term_id"));
        register("list rf runnable forms", c -> query(c, NO_ROWS,
                "SELECT rf_frm, frm_cls FROM rf_frm_mst WHERE COALESCE(frm_cls, '') <> '' ORDER BY rf_frm"));
        register("list rf policies", c -> table(c, "rf_wh_pol", NO_ROWS, null));
        register("noop", c -> new SimpleResults());

        // RF messages
        register("check for messages", c -> {
            List<Object> params = new ArrayList<Object>();
            params.add(c.str("wh_id"));
            String in = marks(c.list("devcodlst"), params);
            return query(c, NO_ROWS, "SELECT msg_id, devcod, msgtyp, msg, expdte FROM rf_msg"
                    + " WHERE wh_id = ? AND devcod IN (" + in + ") AND ack_flg = 0"
                    + " AND (expdte IS NULL OR expdte > CURRENT_TIMESTAMP) ORDER BY ins_dt, msg_id", params);
        });
        register("acknowledge message for device", c -> {
            int n = update(c, "UPDATE rf_msg SET ack_flg = 1 WHERE devcod = ? AND msg_id = ? AND wh_id = ?",
                    c.str("devcod"), c.str("msg_id"), c.str("wh_id"));
            if (n == 0) {
                throw noRows(NO_ROWS);
            }
            return new SimpleResults();
        });

        // login, logout, password, user settings
        register("login user", c -> {
            SimpleResults users = query(c, 0, "SELECT usr_id, locale_id, pswd_expir_flg,"
                    + " CASE WHEN pswd_expir_dte IS NULL THEN 9999"
                    + " ELSE DATEDIFF(DAY, CURRENT_DATE, pswd_expir_dte) END pswd_expir"
                    + " FROM les_usr_ath WHERE (UPPER(usr_id) = UPPER(?) OR UPPER(login_id) = UPPER(?))"
                    + " AND usr_pswd = ?", c.str("usr_id", ""), c.str("usr_id", ""), c.str("usr_pswd", ""));
            if (!users.next()) {
                throw new MocaException(AUTH_FAILED, "Invalid user ID or password");
            }
            String key = UUID.randomUUID().toString();
            update(c, "INSERT INTO moca_sess (session_key, usr_id) VALUES (?, ?)", key, users.getString("usr_id"));
            c.moca.usrId = users.getString("usr_id");
            c.moca.sessionKey = key;
            SimpleResults res = new SimpleResults();
            res.addColumn("usr_id", MocaType.STRING, 40);
            res.addColumn("locale_id", MocaType.STRING, 20);
            res.addColumn("session_key", MocaType.STRING, 40);
            res.addColumn("pswd_expir_flg", MocaType.INTEGER, 0);
            res.addColumn("pswd_expir", MocaType.INTEGER, 0);
            res.addRowValues(users.getString("usr_id"), users.getString("locale_id"), key,
                    Long.valueOf(users.getInt("pswd_expir_flg")), Long.valueOf(users.getInt("pswd_expir")));
            res.reset();
            return res;
        });
        register("logout user", c -> {
            update(c, "DELETE FROM moca_sess WHERE session_key = ?", c.moca.sessionKey);
            c.moca.usrId = null;
            c.moca.sessionKey = null;
            return new SimpleResults();
        });
        register("change user password", c -> {
            int n = update(c, "UPDATE les_usr_ath SET usr_pswd = ? WHERE usr_id = ? AND usr_pswd = ?",
                    c.str("new_pswd"), c.str("usr_id"), c.str("old_pswd"));
            if (n == 0) {
                throw new MocaException(AUTH_FAILED, "Invalid user ID or password");
            }
            return new SimpleResults();
        });
        register("get addon_id", c -> {
            String usr = c.str("usr_id");
            if (usr == null) {
                usr = c.moca.getEnv("USR_ID");
            }
            if (usr == null) {
                usr = c.moca.usrId;
            }
            return query(c, 0, "SELECT addon_id FROM les_usr_addon WHERE usr_id = ? ORDER BY addon_id", usr);
        });
        register("get locale information", c -> table(c, "locale_mst", NO_ROWS, null));
        register("list field identifiers", c -> table(c, "fld_idn_mst", 0, "var_nam"));

        // menus
        register("get top menu", c -> query(c, NO_ROWS,
                "SELECT t.mnu_grp, COALESCE(g.grp_desc, '') grp_desc FROM usr_top_mnu t"
                + " LEFT JOIN mnu_grp g ON g.mnu_grp = t.mnu_grp"
                + " WHERE t.usr_id IN (?, '*') AND t.nav_bar_id = ?"
                + " ORDER BY CASE WHEN t.usr_id = '*' THEN 1 ELSE 0 END",
                c.str("usr_id", ""), c.str("nav_bar_id", "MTF")));
        register("list mtf menu config", c -> query(c, NO_ROWS,
                "SELECT o.opt_nam, o.opt_typ, o.exec_nam, o.exec_parm, o.itm_desc, COALESCE(g.grp_desc, '') grp_desc"
                + " FROM mnu_opt o LEFT JOIN mnu_grp g ON o.opt_typ = '' AND g.mnu_grp = o.opt_nam"
                + " WHERE o.mnu_grp = ? ORDER BY o.mnu_seq", c.required("mnu_grp")));
        register("check rdt for inventory", c -> query(c, NO_ROWS,
                "SELECT devcod, COUNT(*) cnt FROM rf_dev_inv WHERE devcod = ? GROUP BY devcod", c.str("devcod")));

        // texts and form configuration
        register("get rdt mls catalog", c -> {
            List<Object> params = new ArrayList<Object>();
            String locale = c.str("locale_id", c.moca.getEnv("LOCALE_ID"));
            params.add(locale);
            String ids = marks(c.list("mls_id"), params);
            params.add(c.str("frm_id", "LES"));
            List<Object> vartns = new ArrayList<Object>();
            vartns.add("LES");
            for (String addon : c.str("addon_id", "").split(",")) {
                if (!addon.trim().isEmpty()) {
                    vartns.add(addon.trim());
                }
            }
            String vartnMarks = marks(vartns, params);
            return query(c, 0, "SELECT mls_id, frm_id, vartn, cust_lvl, mls_text FROM les_mls_cat"
                    + " WHERE locale_id = ? AND mls_id IN (" + ids + ") AND frm_id IN (?, 'LES')"
                    + " AND vartn IN (" + vartnMarks + ") ORDER BY mls_id, cust_lvl", params);
        });
        register("get rdt variable lookup", c -> formScoped(c, "rdt_var_lkp", false));
        register("get les variable", c -> formScoped(c, "les_var_def", true));
        register("get rdt var config", c -> formScoped(c, "les_var_config", true));
        register("get dynamic rf configurations", c -> query(c, NO_ROWS,
                "SELECT * FROM les_dyn_cfg WHERE appl_id = ? AND frm_id = ? ORDER BY dyn_cfg_id",
                c.str("appl_id", "dcsrdt"), c.str("frm_id", "")));
        register("get les command", c -> table(c, "les_cmd", NO_ROWS, null));
        // items, for lookups and item selection
        register("list rf items", c -> table(c, "rf_item", NO_ROWS, "prtnum, prt_client_id"));
        register("list active commands", c -> {
            SimpleResults res = new SimpleResults();
            res.addColumn("command", MocaType.STRING, 100);
            res.addColumn("cmdtyp", MocaType.STRING, 1);
            Arg filter = c.args.get("command");
            String wanted = filter == null || filter.value == null ? null
                    : filter.value.toString().trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
            for (String verb : _HANDLERS.keySet()) {
                boolean ok = wanted == null
                        || (filter.op.equals("like") ? verb.matches(likeRegex(wanted)) : verb.equals(wanted));
                if (ok) {
                    // cmdtyp L: lookups filter the command's values with like
                    res.addRowValues(verb, verb.equals("list rf items") ? "L" : "C");
                }
            }
            if (res.getRowCount() == 0) {
                throw noRows(NO_ROWS);
            }
            res.reset();
            return res;
        });

        // next numbers
        register("generate next number", c -> {
            String code = c.required("numcod");
            if (update(c, "UPDATE nxt_num SET nxtnum = nxtnum + 1 WHERE numcod = ?", code) == 0) {
                throw noRows(NO_ROWS);
            }
            SimpleResults row = query(c, NO_ROWS, "SELECT nxtnum, prefix, num_len FROM nxt_num WHERE numcod = ?", code);
            row.next();
            String num = row.getString("nxtnum");
            int len = row.getInt("num_len");
            StringBuilder padded = new StringBuilder();
            for (int i = num.length(); i < len; i++) {
                padded.append('0');
            }
            SimpleResults res = new SimpleResults();
            res.addColumn("nxtnum", MocaType.STRING, 40);
            String prefix = row.getString("prefix");
            res.addRowValues((prefix == null ? "" : prefix) + padded + num);
            res.reset();
            return res;
        });
    }

    /** A SQL LIKE pattern (% and _) as a regular expression. */
    private static String likeRegex(String like) {
        StringBuilder sb = new StringBuilder();
        for (char ch : like.toCharArray()) {
            if (ch == '%') {
                sb.append(".*");
            } else if (ch == '_') {
                sb.append('.');
            } else {
                sb.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
            }
        }
        return sb.toString();
    }
}
