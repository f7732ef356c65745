package com.belberen.mtf;

/**
 * An MtfInterruptedException is thrown whenever there has been an interrupt
 * thrown during a MoCA transaction.
 *
 */
public class MtfInterruptedException extends MtfRuntimeException {

    public MtfInterruptedException() {
        super();
    }
    
    /**
     * Tells the code catching the interrupt what to do next. It stays TERMINATE unless
     * setActionCode is called.
     */
    public enum ActionCode {
        TERMINATE, INVOKE_LOGIN
    }

    public MtfInterruptedException(String message) {
        super(message);
    }

    public MtfInterruptedException(String message, Throwable ex) {
        super(message, ex);
    }

    public MtfInterruptedException(Throwable ex) {
        super(ex);
    }
    
    
    /**
     * Null is accepted and replaces the TERMINATE default.
     */
    public void setActionCode(ActionCode code) {
        this.interruptActionCode = code;
    }
    
    public ActionCode getActionCode() {
        return this.interruptActionCode;
    }
    
    private static final long serialVersionUID = 42L;
    
    /**
     * Default to terminate
     */
    private ActionCode interruptActionCode = ActionCode.TERMINATE;
}
