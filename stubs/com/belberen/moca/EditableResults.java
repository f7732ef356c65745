// Stand-in for the MOCA client library: a result set that server-side code fills row by row.
package com.belberen.moca;

public interface EditableResults extends MocaResults {
    void addColumn(String name, MocaType type, int length);

    /** Appends an empty row and makes it the current row. */
    void addRow();

    void setStringValue(String column, String value);
}
