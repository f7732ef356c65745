package com.belberen.mtf.exceptions;

import com.belberen.mtf.MtfConstants;

import org.apache.log4j.Logger;

/**
 * Indicates that the form is already in the stack ;-Loop
 */
public class XFormAlreadyOnStack extends Exception {

	private String _form;

	private MtfConstants.EFlow _flowTech;
	
	/** Serial Version UID */
	private static final long serialVersionUID = 7053756247283926574L;

    /** Logger */
    private static final Logger log = Logger.getLogger(XFormAlreadyOnStack.class);

	public XFormAlreadyOnStack(final String _frmID, final MtfConstants.EFlow _outFlow) {
	    _flowTech = _outFlow;
		_form = _frmID;
		// Each construction writes one trace line, even if the exception is later caught and
		// ignored.
		log.trace( new StringBuilder().append("<FORM FLOW UNWIND - INITIATING>" )
				      .append(" Reason: ")
				      .append("form [")
				      .append(_frmID)
				      .append("] is already on the stack.")
				      .toString() );
		// Throwable's constructor has already filled in the stack trace; this records it again
		// from the same point.
		this.fillInStackTrace();
	}

	/**
	 * @return the cause form's name throwing this exceptionp
	 */
	public String getform() {
		return _form;
	}
	
	/**
	 * @return the error causing flow technique, returning when we start the stack unwinding process
	 */
	public MtfConstants.EFlow getflowTechnique() {
        return _flowTech;
    }
}
