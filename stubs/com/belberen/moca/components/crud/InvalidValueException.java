// Stand-in for the MOCA client library: a value given for a column is not valid.
package com.belberen.moca.components.crud;

import com.belberen.moca.MocaException;

public class InvalidValueException extends MocaException {
    private static final long serialVersionUID = 1L;

    /** The stand-in's own code. */
    public static final int CODE = 2962;

    public InvalidValueException(String value, String column) {
        super(CODE, "Invalid value [" + value + "] for " + column);
    }
}
