// Stand-in for the MOCA client library: a command error carrying a MOCA error code.
package com.belberen.moca;

public class MocaException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int _errorCode;

    public MocaException(int errorCode) {
        this(errorCode, null, null);
    }

    public MocaException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    public MocaException(int errorCode, String message, Throwable cause) {
        // callers read getMessage().isEmpty(), so the message is never null
        super(message == null ? "" : message, cause);
        _errorCode = errorCode;
    }

    public int getErrorCode() {
        return _errorCode;
    }
}
