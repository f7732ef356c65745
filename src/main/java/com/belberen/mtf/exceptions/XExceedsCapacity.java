package com.belberen.mtf.exceptions;

/**
 * This exception indicates the storage limit associated with a construct is
 * exceeded.
 * 
 *
 */
public class XExceedsCapacity extends AXException {
	/**
	 * Only message constructors exist, so no cause can be attached. It is checked, as it extends
	 * AXException.
	 */
	private static final long serialVersionUID = 8565100640147017763L;

    /***
	 * @param _strMessage
	 */
	public XExceedsCapacity(final String _strMessage) {
		super(_strMessage);
	}

	/**
	 * @param _strMessage
	 * @param _aobjMessageArgs
	 */
	public XExceedsCapacity(final String _strMessage,
						 final Object... _aobjMessageArgs) {
		super(_strMessage, _aobjMessageArgs);
	}

}
