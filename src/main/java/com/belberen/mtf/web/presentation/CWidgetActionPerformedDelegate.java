/*
 * Dispatches widget and form events to an ordered list of validators and combines their answers
 * into one yes/no result. Validators are kept in an insertion-ordered set, and every access to it
 * is synchronized on the set. Each event method works on a snapshot from getWidgetActions and
 * calls the validators in registration order. It stops at the first one that answers false. A
 * validator that throws is logged and skipped, and an empty set yields true.
 */
package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.foundation.presentation.CWidgetEvent;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionPerformed;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This delegate can be used to provide easy implementation of the
 * <code>IWidgetActionPerformed</code> compound interface.
 */
public class CWidgetActionPerformedDelegate implements IWidgetActionPerformed,
        IWidgetActionValidator, Serializable  {

    /** 
     * Constructor
     */
    public CWidgetActionPerformedDelegate() {}

    /**
     * Add the provided validator (see javadoc on the 
     * <code>WidgetActionValidator</code> interface) to the set of validators.
     * Duplicate validators are not allowed.
     */
    public void addWidgetAction(IWidgetActionValidator _validator)
    throws XInvalidArg, XInvalidRequest {
        if(_validator == null) {
            throw new XInvalidArg("Validator may not be null");
        }
        // Locking the set makes the check and the add one atomic step, so two threads cannot both
        // register the same validator.
        synchronized(setOfValidators) {
            // Duplicates are detected by the validator's equals and hashCode, because this is a
            // set lookup.
            if(setOfValidators.contains(_validator) == true) {
                throw new XInvalidRequest("Unable to " +
                    "add duplicate validator");
            }
            // LinkedHashSet keeps insertion order, so validators are later invoked in the order
            // they were added.
            setOfValidators.add(_validator);
            log.debug("Added new validator: " + _validator.toString());
        }
    }

    /**
     * Remove the provided validator (i.e. removed from the set of validators)
     */
    public void removeValidator(IWidgetActionValidator _validator)
    throws XInvalidArg, XInvalidRequest {
        if(_validator == null) {
            throw new XInvalidArg("Validator may not be null");
        }
        synchronized(setOfValidators) {
            // Removing a validator that was never added, or was already removed, is rejected
            // rather than ignored.
            if(setOfValidators.contains(_validator) == false) {
                throw new XInvalidRequest("Unable to " +
                    "remove non-existent validator");
            }
            setOfValidators.remove(_validator);
            log.debug("Removed validator: " + _validator.toString());
        }        
    }

    /**
     * Return the set of validators (possibly empty). Never returns null
     */
    public List getWidgetActions() {
        synchronized(setOfValidators) {
            // The copy is taken under the lock, so callers can iterate it without holding the
            // lock, and later add or remove calls do not change a list already handed out.
            return new ArrayList(setOfValidators);
        }        
    }
    
    /**
     * Invoke the ACCEPT validators
     */
	public boolean onFormExit(IForm _frm) {
        log.trace("Invoking ACCEPT validators on form: " + _frm.getIdentifier());
		boolean fValidatedOK = true;
		// The loop runs only while every answer so far is true. With validators A (true), B
		// (false) and C, C is never called and the result is false. With no validators the loop
		// body never runs and true is returned.
		for (Iterator ivalidator = this.getWidgetActions().iterator(); 
                ivalidator.hasNext() && fValidatedOK; ) {
            IWidgetActionValidator widgetActionValidator =
                (IWidgetActionValidator)ivalidator.next();
            try {
                fValidatedOK = 
                    widgetActionValidator.onFormExit(_frm);
            } catch(Exception ex) {
                log.warn("Exception occurred while invoking validator: " +
                    widgetActionValidator.toString(), ex);
            }
        }
        log.trace("ACCEPT validators returned " + 
            (fValidatedOK ? "true" : "false") + 
            " on form: " + _frm.getIdentifier());
		return fValidatedOK;
	}

    /**
     * Invoke the CHANGE validators
     */
	public boolean onFieldChange(
        IInteractiveWidget _ef,String _strOldValue,
        String _strNewValue) {
        log.trace("Invoking CHANGE validators on text widget: " +
            _ef.getIdentifier());
        boolean fValidatedOK = true;
    	// Same short-circuit as onFormExit: validators run in order until one returns false, and
    	// an exception does not count as a rejection.
    	for (Iterator ivalidator = this.getWidgetActions().iterator(); 
                ivalidator.hasNext() && fValidatedOK; ) {
            IWidgetActionValidator widgetActionValidator =
                (IWidgetActionValidator)ivalidator.next();
            try {
                fValidatedOK = 
                    widgetActionValidator.onFieldChange(_ef,_strOldValue, 
                        _strNewValue);
            } catch(Exception ex) {
                log.warn("Exception occurred while invoking validator: " +
                    widgetActionValidator.toString(), ex);
            }
        }
        log.trace("CHANGE validators returned " + 
            (fValidatedOK ? "true" : "false") + 
            " on text widget: " + _ef.getIdentifier());
        return fValidatedOK;
	}

    /**
     * Invoke the LEAVE validators
     */
	public boolean onFieldExit(IInteractiveWidget _ef) {
        log.trace("Invoking LEAVE validators on text widget: " +
            _ef.getIdentifier());
        boolean fValidatedOK = true;
    	// Iterates a fresh snapshot, so a validator may add or remove validators without
    	// disturbing this loop.
    	for (Iterator ivalidator = this.getWidgetActions().iterator(); 
                ivalidator.hasNext() && fValidatedOK; ) {
            IWidgetActionValidator widgetActionValidator =
                (IWidgetActionValidator)ivalidator.next();
            try {
                fValidatedOK = 
                    widgetActionValidator.onFieldExit(_ef);
            } catch(Exception ex) {
                log.warn("Exception occurred while invoking validator: " +
                    widgetActionValidator.toString(), ex);
            }
        }
        log.trace("LEAVE validators returned " + 
            (fValidatedOK ? "true" : "false") + 
            " on text widget: " + _ef.getIdentifier());
        return fValidatedOK;
	}

    /**
     * Invoke the ENTRY validators
     */
	public boolean onFieldEntry(IInteractiveWidget _ef) {
        log.trace("Invoking ENTRY validators on text widget: ");
        boolean fValidatedOK = true;
    	// Stops at the first validator that returns false. An empty set accepts field entry.
    	for (Iterator ivalidator = this.getWidgetActions().iterator(); 
                ivalidator.hasNext() && fValidatedOK; ) {
            IWidgetActionValidator widgetActionValidator =
                (IWidgetActionValidator)ivalidator.next();
            try {
                fValidatedOK = 
                    widgetActionValidator.onFieldEntry(_ef);
            } catch(Exception ex) {
                log.warn("Exception occurred while invoking validator: " +
                    widgetActionValidator.toString(), ex);
            }
        }
        log.trace("ENTRY validators returned " + 
            (fValidatedOK ? "true" : "false") + 
            " on text widget: ");
        return fValidatedOK;
	}

    /**
     * Invoke the ONLOAD validators
     */
	public boolean onFormEntry(IForm _frm) {
        log.trace("Invoking ONLOAD validators on form: " + _frm.getIdentifier());
        boolean fValidatedOK = true;
    	// Same ordered, stop-at-first-false evaluation, applied when the form is entered.
    	for (Iterator ivalidator = this.getWidgetActions().iterator(); 
                ivalidator.hasNext() && fValidatedOK; ) {
            IWidgetActionValidator widgetActionValidator =
                (IWidgetActionValidator)ivalidator.next();
            try {
                fValidatedOK = 
                    widgetActionValidator.onFormEntry(_frm);
            } catch(Exception ex) {
                log.warn("Exception occurred while invoking validator: " +
                    widgetActionValidator.toString(), ex);
            }
        }
        log.trace("ONLOAD validators returned " + 
            (fValidatedOK ? "true" : "false") + 
            " on form: " + _frm.getIdentifier());
        return fValidatedOK;
	}

    /**
     * The registered validators, in insertion order
     */
    private Set setOfValidators = new LinkedHashSet();

    /**
     * Fixed serialization id, so serialized instances stay compatible while this value is
     * unchanged.
     */
    private static final long serialVersionUID = 323385974596697331L;

    /**
     * Logger
     */
    private static final Logger log = Logger.getLogger(
        CWidgetActionPerformedDelegate.class);

	/* (non-Javadoc)
	 * @see com.belberen.mtf.foundation.presentation.IWidgetActionValidator#onProcessEvent(com.belberen.mtf.foundation.presentation.IInteractiveWidget, com.belberen.mtf.foundation.presentation.CWidgetEvent)
	 */
	public boolean onProcessEvent(IInteractiveWidget _ef, CWidgetEvent ev)
			throws Exception {
		// Answers false for every event and does not consult the registered validators, unlike the
		// callbacks above.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.belberen.mtf.foundation.presentation.IWidgetActionValidator#validate(com.belberen.mtf.foundation.presentation.IInteractiveWidget)
	 */
	public boolean validate(IInteractiveWidget ef) {
		// Returns false without consulting the registered validators.
		return false;
	}
	
}
