// Stand-in for the MOCA client library: a fully materialised result set (0-based column indexes,
// lower-case column names, cursor before the first row).
package com.belberen.moca;

import java.util.Date;

public interface MocaResults {
    boolean next();

    void reset();

    int getRowCount();

    int getColumnCount();

    String getColumnName(int index);

    MocaType getColumnType(int index);

    MocaType getColumnType(String name);

    boolean containsColumn(String name);

    boolean isNull(int index);

    boolean isNull(String name);

    String getString(int index);

    String getString(String name);

    int getInt(int index);

    int getInt(String name);

    double getDouble(int index);

    double getDouble(String name);

    boolean getBoolean(String name);

    Date getDateTime(int index);

    Date getDateTime(String name);
}
