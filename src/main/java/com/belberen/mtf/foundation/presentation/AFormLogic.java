package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.session.IFrameworkSession;

/**
 * Abstract base class for form logic. A concrete subclass holds the logic of a
 * task and is run within the display it was created for.
 */
public abstract class AFormLogic {
	
	/**
	 * Constructor for the <code>AFormLogic</code> class
	 *
	 * @param display the display this form is running within
	 */
	public AFormLogic(IDisplay display) {
		super();
		this.display = display;
		// The session is taken once from the display at construction, so a null display fails here
		// with a NullPointerException.
		session = this.display.getSession();
	}

	/**
	 * Runs the form logic. Derived classes will contain complete task action
	 * logic in this implementation.
	 * 
	 * @throws XInvalidState
	 *             if an internal state does not match required state for an
	 *             operation
	 * @throws XInvalidRequest
	 *             if an invalid request is issued upon a non null object
	 * @throws XInvalidArg
	 *             if invalid arguments are passed to method
	 * @throws XFailedRequest
	 *             if request execution failed for some reason
	 * @throws XFormAlreadyOnStack
	 *             if to be pushed form is already on the stack
	 * @throws MocaException
	 *             if a server command fails
	 */
	public abstract void run()  
		throws 
			XInvalidState, 
			XInvalidRequest,
			XInvalidArg, 
			XFailedRequest,
			XFormAlreadyOnStack, 
			MocaException ;


	/**
	 * Gets the form instance held by this form logic.
	 *
	 * @return the form instance held by this form logic
	 */
	public IForm getForm() {
		// Nothing in this class assigns frmMain, so this returns null until a subclass sets it.
		return frmMain;
	}


	///////////////////////////////////////////////////////////////////////////
	// State
	///////////////////////////////////////////////////////////////////////////

	/**
	 * The session in its framework representation
	 */
	protected IFrameworkSession session;

	/**
	 * The display within which the task executes around its current <code>AFormLogic</code>
	 * instance.
	 */
	protected IDisplay display;

	
	/**
	 * The main form part of the current task.
	 */
	protected IForm frmMain;

}
