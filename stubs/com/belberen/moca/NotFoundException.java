// Stand-in for the MOCA client library: "no data found" (-1403 unless a code is given).
package com.belberen.moca;

public class NotFoundException extends MocaException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = -1403;

    public NotFoundException() {
        this(CODE, "No data found");
    }

    public NotFoundException(int errorCode, String message) {
        super(errorCode, message);
    }
}
