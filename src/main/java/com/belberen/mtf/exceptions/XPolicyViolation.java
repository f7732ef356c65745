package com.belberen.mtf.exceptions;

/**
 * This exception indicates a policy has been violated.
 * 
 *
 */
public class XPolicyViolation extends XRuntimeException {
	/**
	 * It extends XRuntimeException directly, beside XInvalidArg and XInvalidState, so their
	 * handlers do not catch it.
	 */
	private static final long serialVersionUID = -1353993730313788518L;

    /** Constructor */
	public XPolicyViolation(String _strMessage) {
		super(_strMessage);
	}

	/**
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XPolicyViolation(final String _strMessage,
						 final Object... _aobjMessageArgs) {
		// Arguments appear bracketed in the message: {0} with x gives [x].
		super(_strMessage, _aobjMessageArgs);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 */
	public XPolicyViolation(final Throwable _ex,
						 final String _strMessage) {
		super(_ex, _strMessage);
	}

	/**
	 * @param _ex
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XPolicyViolation(final Throwable _ex,
						 final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_ex, _strMessage, _aobjMessageArgs);
	}

}
