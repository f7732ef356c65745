// Stand-in for the MOCA client library: column types of a result set.
package com.belberen.moca;

public enum MocaType {
    STRING, INTEGER, DOUBLE, DATETIME, BOOLEAN
}
