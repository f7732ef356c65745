// Stand-in for the MOCA client library: a value for a unique column already exists.
package com.belberen.moca.exceptions;

import com.belberen.moca.MocaException;

public class UniqueConstraintException extends MocaException {
    private static final long serialVersionUID = 1L;

    /** The stand-in's own code. */
    public static final int CODE = 2963;

    public UniqueConstraintException(String column) {
        super(CODE, "Unique constraint violated: " + column);
    }
}
