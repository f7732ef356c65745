// Stand-in for the MOCA client library: in-memory result set behind MocaResults and EditableResults.
package com.belberen.moca.stub;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaType;

public class SimpleResults implements EditableResults {
    private final List<String> _names = new ArrayList<String>();
    private final List<MocaType> _types = new ArrayList<MocaType>();
    private final List<Object[]> _rows = new ArrayList<Object[]>();
    private int _cursor = -1;

    public SimpleResults() {
    }

    /** Copies every row of a JDBC result set. */
    public static SimpleResults fromResultSet(ResultSet rs) throws SQLException {
        SimpleResults res = new SimpleResults();
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        for (int i = 1; i <= n; i++) {
            res.addColumn(md.getColumnLabel(i), typeOf(md.getColumnType(i), md.getScale(i)), 0);
        }
        while (rs.next()) {
            Object[] row = new Object[n];
            for (int i = 0; i < n; i++) {
                row[i] = convert(rs.getObject(i + 1), res._types.get(i));
            }
            res._rows.add(row);
        }
        return res;
    }

    private static MocaType typeOf(int sqlType, int scale) {
        switch (sqlType) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                return MocaType.INTEGER;
            case Types.DECIMAL: case Types.NUMERIC:
                return scale == 0 ? MocaType.INTEGER : MocaType.DOUBLE;
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                return MocaType.DOUBLE;
            case Types.DATE: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: case Types.TIME:
                return MocaType.DATETIME;
            case Types.BOOLEAN: case Types.BIT:
                return MocaType.BOOLEAN;
            default:
                return MocaType.STRING;
        }
    }

    private static Object convert(Object v, MocaType type) throws SQLException {
        if (v == null) {
            return null;
        }
        switch (type) {
            case INTEGER:
                return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : Long.valueOf(v.toString().trim());
            case DOUBLE:
                return v instanceof Number ? Double.valueOf(((Number) v).doubleValue()) : Double.valueOf(v.toString().trim());
            case DATETIME:
                if (v instanceof Date) {
                    return new Date(((Date) v).getTime());
                }
                if (v instanceof java.time.LocalDateTime) {
                    return java.sql.Timestamp.valueOf((java.time.LocalDateTime) v);
                }
                if (v instanceof java.time.LocalDate) {
                    return java.sql.Date.valueOf((java.time.LocalDate) v);
                }
                if (v instanceof java.time.OffsetDateTime) {
                    return Date.from(((java.time.OffsetDateTime) v).toInstant());
                }
                return null;
            case BOOLEAN:
                return v instanceof Boolean ? v : Boolean.valueOf(truth(v.toString()));
            default:
                if (v instanceof java.sql.Clob) {
                    java.sql.Clob c = (java.sql.Clob) v;
                    return c.getSubString(1, (int) c.length());
                }
                return v.toString();
        }
    }

    // ---- EditableResults

    @Override
    public void addColumn(String name, MocaType type, int length) {
        _names.add(name.toLowerCase(Locale.ROOT));
        _types.add(type);
        for (int i = 0; i < _rows.size(); i++) {
            Object[] old = _rows.get(i);
            Object[] row = new Object[_names.size()];
            System.arraycopy(old, 0, row, 0, old.length);
            _rows.set(i, row);
        }
    }

    @Override
    public void addRow() {
        _rows.add(new Object[_names.size()]);
        _cursor = _rows.size() - 1;
    }

    @Override
    public void setStringValue(String column, String value) {
        int i = indexOf(column);
        if (i < 0 || _cursor < 0 || _cursor >= _rows.size()) {
            throw new IllegalArgumentException("no column [" + column + "] or no current row");
        }
        _rows.get(_cursor)[i] = value;
    }

    /** Appends a row given as column values (the stand-in's own use). */
    public void addRowValues(Object... values) {
        Object[] row = new Object[_names.size()];
        System.arraycopy(values, 0, row, 0, Math.min(values.length, row.length));
        _rows.add(row);
    }

    /** Appends every row of another result, matching columns by name. */
    public void append(SimpleResults other) {
        if (_names.isEmpty()) {
            _names.addAll(other._names);
            _types.addAll(other._types);
        }
        for (Object[] src : other._rows) {
            Object[] row = new Object[_names.size()];
            for (int i = 0; i < other._names.size(); i++) {
                int j = _names.indexOf(other._names.get(i));
                if (j >= 0) {
                    row[j] = src[i];
                }
            }
            _rows.add(row);
        }
    }

    /** The value of a column in a row, as a string (the stand-in's own use). */
    public Object getValue(int row, int column) {
        return _rows.get(row)[column];
    }

    // ---- MocaResults

    @Override
    public boolean next() {
        if (_cursor < _rows.size()) {
            _cursor++;
        }
        return _cursor < _rows.size();
    }

    @Override
    public void reset() {
        _cursor = -1;
    }

    @Override
    public int getRowCount() {
        return _rows.size();
    }

    @Override
    public int getColumnCount() {
        return _names.size();
    }

    @Override
    public String getColumnName(int index) {
        return index >= 0 && index < _names.size() ? _names.get(index) : null;
    }

    @Override
    public MocaType getColumnType(int index) {
        return index >= 0 && index < _types.size() ? _types.get(index) : null;
    }

    @Override
    public MocaType getColumnType(String name) {
        return getColumnType(indexOf(name));
    }

    @Override
    public boolean containsColumn(String name) {
        return indexOf(name) >= 0;
    }

    @Override
    public boolean isNull(int index) {
        return value(index) == null;
    }

    @Override
    public boolean isNull(String name) {
        return isNull(indexOf(name));
    }

    @Override
    public String getString(int index) {
        Object v = value(index);
        if (v == null) {
            return null;
        }
        if (v instanceof Long) {
            return v.toString();
        }
        if (v instanceof Double) {
            return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyyMMddHHmmss").format((Date) v);
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? "1" : "0";
        }
        return v.toString();
    }

    @Override
    public String getString(String name) {
        return getString(indexOf(name));
    }

    @Override
    public int getInt(int index) {
        return (int) number(index);
    }

    @Override
    public int getInt(String name) {
        return getInt(indexOf(name));
    }

    @Override
    public double getDouble(int index) {
        return number(index);
    }

    @Override
    public double getDouble(String name) {
        return getDouble(indexOf(name));
    }

    @Override
    public boolean getBoolean(String name) {
        Object v = value(indexOf(name));
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return truth(v.toString());
    }

    @Override
    public Date getDateTime(int index) {
        Object v = value(index);
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v != null) {
            try {
                return new SimpleDateFormat("yyyyMMddHHmmss").parse(v.toString());
            } catch (java.text.ParseException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public Date getDateTime(String name) {
        return getDateTime(indexOf(name));
    }

    // ---- helpers

    private int indexOf(String name) {
        return name == null ? -1 : _names.indexOf(name.toLowerCase(Locale.ROOT));
    }

    private Object value(int index) {
        if (index < 0 || index >= _names.size() || _cursor < 0 || _cursor >= _rows.size()) {
            return null;
        }
        return _rows.get(_cursor)[index];
    }

    private double number(int index) {
        Object v = value(index);
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        }
        try {
            return Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean truth(String s) {
        String t = s.trim();
        if (t.equalsIgnoreCase("Y") || t.equalsIgnoreCase("T") || t.equalsIgnoreCase("TRUE")) {
            return true;
        }
        try {
            return Double.parseDouble(t) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
