// Stand-in for the MOCA client library: raised when the thread running a command is interrupted.
package com.belberen.moca;

public class MocaInterruptedException extends MocaException {
    private static final long serialVersionUID = 1L;

    /** The stand-in's own code for an interrupted command. */
    public static final int CODE = 530;

    public MocaInterruptedException() {
        this("Command interrupted");
    }

    public MocaInterruptedException(String message) {
        super(CODE, message);
    }
}
