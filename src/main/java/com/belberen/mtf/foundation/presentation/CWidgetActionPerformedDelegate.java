/*
 * Keeps an ordered set of validators and passes each form and field lifecycle callback through
 * them in registration order, stopping at the first validator that returns false. Each callback
 * takes its list from getWidgetActions, which builds it while holding the lock on the set. The
 * form entry, form exit, field entry and field exit callbacks first mark the session as interacted
 * with. In the try-wrapped loops, interruption, XFormAlreadyOnStack and NullPointerException
 * propagate, while any other validator exception is logged and the loop moves on. Entry fields
 * also get variable validation and dynamic variable configuration around field exit.
 */
package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.entities.CVarIdn;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.foundation.collections.SUtil;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.terminal.presentation.CEntryField;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class CWidgetActionPerformedDelegate
implements IWidgetActionPerformed, IWidgetActionValidator {

	/**
	 * LinkedHashSet keeps insertion order, which is the order validators run in; the set is also
	 * the lock shared by add, remove and getWidgetActions.
	 */
	private Set<IWidgetActionValidator> setOfValidators = 
		new LinkedHashSet<IWidgetActionValidator>();
	
	/**
	 * Null is rejected with XInvalidArg, and a validator already in the set (by equals) with
	 * XInvalidRequest, so registering the same validator twice fails instead of being ignored.
	 */
	@Override
	public void addWidgetAction(IWidgetActionValidator _validator)
	throws XInvalidArg, XInvalidRequest {
		if (_validator == null) {
			throw new XInvalidArg("Validator may not be null");
		}
		
		synchronized (setOfValidators) {
			if(setOfValidators.contains(_validator)) {
				throw new XInvalidRequest("Unable to add duplicate validator");
			} else {
				setOfValidators.add(_validator);
				log.debug("Added new validator: " + _validator.toString());
			}
		}
	}

	/**
	 * Mirrors addWidgetAction: removing a validator that is not registered throws XInvalidRequest
	 * instead of doing nothing.
	 */
	@Override
	public void removeValidator(IWidgetActionValidator _validator)
	throws XInvalidArg, XInvalidRequest {
		if (_validator == null) {
			throw new XInvalidArg("Validator may not be null");
		}
		
		synchronized (setOfValidators) {
			if(!setOfValidators.contains(_validator)) {
				throw new XInvalidRequest("Unable to remove non-existent validator");
			} else {
				setOfValidators.remove(_validator);
				log.debug("Removed validator: " + _validator.toString());
			}
		}
	}

	/**
	 * Building the list while holding the lock keeps a concurrent add or remove from changing the
	 * set while it is being read.
	 */
	@Override
	public List<IWidgetActionValidator> getWidgetActions() {
		List<IWidgetActionValidator> list;
		
		synchronized (setOfValidators) {
			list = SUtil.newArrayList(setOfValidators);
		}
		
		return list;
	}

	@Override
	public boolean onFormEntry(IForm _frm) 
	throws XFormAlreadyOnStack
	{
		_frm.getDisplay().getSession().markOnInteraction();
		
		log.trace("<onFormEntry - " + _frm.getIdentifier() 
				+ "> *** Starting " + "widget action... ***");
		
		boolean fValidatedOK = true;
		Iterator<IWidgetActionValidator> ivalidator;
		IWidgetActionValidator widgetActionValidator;
		List<IWidgetActionValidator> lstOfValidators = getWidgetActions();
		
		// The loop condition also tests fValidatedOK, so the first false ends it: with validators
		// A, B, C where B returns false, C is never called and the result is false.
		for (ivalidator = lstOfValidators.iterator(); 
		ivalidator.hasNext() && fValidatedOK;) {
			widgetActionValidator = (ivalidator.next());
			
			try {
				fValidatedOK = widgetActionValidator.onFormEntry(_frm);
				log.debug("Performed Form EntryAction " 
						+ widgetActionValidator.toString());
			} catch (InterruptedException e) {
				throw new MtfInterruptedException(e);
			} catch (MtfInterruptedException e) {
				throw e;
			} catch (XFormAlreadyOnStack e) {
				throw e;
			} catch (NullPointerException e) {
				throw e;
			} catch (Exception e) {
				log.error("Exception occurred while invoking "
						+ "onFormEntry widget action: " 
						+ widgetActionValidator.toString(), e);
			}
		}
		
		log.trace("onFormEntry validators returned " + (fValidatedOK?"true":"false")
                + " on form: " + _frm.getIdentifier());
		
		// Invoke dynamic variable configuration in the form.		
		log.trace("Invoking dynamic var config onFormEntry for: " 
				+ _frm.getIdentifier());
		
		// Dynamic variable configuration runs whether or not the validators passed, and after all
		// of them.
		_frm.executeDynVarConfig();
		return fValidatedOK;
	}

	/**
	 * Same loop as onFormEntry, but no dynamic variable configuration follows.
	 */
	@Override
	public boolean onFormExit(IForm _frm) 
	throws XFormAlreadyOnStack
	{
		_frm.getDisplay().getSession().markOnInteraction();
		
		log.trace("<onFormExit - " + _frm.getIdentifier() 
				+ "> *** Starting " + "widget action... ***");
		
		boolean fValidatedOK = true;
		List<IWidgetActionValidator> lstOfValidators = getWidgetActions();
		Iterator<IWidgetActionValidator> ivalidator;
		IWidgetActionValidator widgetActionValidator;
		
		for (ivalidator = lstOfValidators.iterator(); 
		ivalidator.hasNext() && fValidatedOK;) {
			widgetActionValidator = (ivalidator.next());
			
			try {
				fValidatedOK = widgetActionValidator.onFormExit(_frm);
				log.debug("Performed Form ExitAction " 
						+ widgetActionValidator.toString());
			} catch (InterruptedException e) {
				throw new MtfInterruptedException(e);
			} catch (MtfInterruptedException e) {
				throw e;
			} catch (XFormAlreadyOnStack e) {
				throw e;
			} catch (NullPointerException e) {
				throw e;
			} catch (Exception e) {
				log.error("Exception occurred while invoking "
						+ "onFormExit widget action: " 
						+ widgetActionValidator.toString(), e);
			}
		}
		
		log.trace("onFormExit validators returned " + (fValidatedOK?"true":"false")
                + " on form: " + _frm.getIdentifier());
		
		return fValidatedOK;
	}
	
	/**
	 * Same stop-at-first-false loop and exception handling as the form callbacks, without trace
	 * logging.
	 */
	@Override
	public boolean onFieldEntry(IInteractiveWidget _ef)
	throws XFormAlreadyOnStack {
		_ef.getDisplay().getSession().markOnInteraction();
		
		boolean fValidatedOK = true;
		List<IWidgetActionValidator> lstOfValidators = getWidgetActions();
		Iterator<IWidgetActionValidator> ivalidator;
		IWidgetActionValidator widgetActionValidator;
		
		for (ivalidator = lstOfValidators.iterator(); 
		ivalidator.hasNext() && fValidatedOK;) {
			widgetActionValidator = (ivalidator.next());
			
			try {
				fValidatedOK = widgetActionValidator.onFieldEntry(_ef);
			} catch (InterruptedException e) {
				throw new MtfInterruptedException(e);
			} catch (MtfInterruptedException e) {
				throw e;
			} catch (XFormAlreadyOnStack e) {
				throw e;
			} catch (NullPointerException e) {
				throw e;
			} catch (Exception e) {
				log.error("Exception occurred while invoking "
						+ "onFieldEntry widget action: " 
						+ widgetActionValidator.toString(), e);
			}
		}
		
		return fValidatedOK;
	}
	
	/**
	 * For a CEntryField, variable validation runs before any validator and can reject the exit on
	 * its own; dynamic configuration can then run twice, before the validators and again after
	 * they all pass.
	 */
	@Override
	public boolean onFieldExit(IInteractiveWidget _ef) 
	throws XFormAlreadyOnStack
	{
		_ef.getDisplay().getSession().markOnInteraction();
		boolean fValidatedOK = true;
		
		if (_ef instanceof CEntryField) {
			CEntryField temp = (CEntryField) _ef;
			// Any nonzero result rejects the exit at once, so no validator is called and no
			// dynamic configuration runs.
			if (temp.executeVarValdt()!= 0) {
				return false;
			}
			
			log.trace("<onFieldExit - les_dyn_cfg> *** Performing "
				+ "dynamic var config for field '" + temp.getIdentifier()
				+ "' ***");
			temp.executeDynVarConfig();
		}
		
		List<IWidgetActionValidator> lstOfValidators = getWidgetActions();
		IWidgetActionValidator widgetActionValidator;
		Iterator<IWidgetActionValidator> ivalidator;
		
		log.trace("Invoking onFieldExit widgetAction on widget: " 
				+ _ef.getIdentifier());
		
		for (ivalidator = lstOfValidators.iterator(); 
		ivalidator.hasNext() && fValidatedOK;) {
			widgetActionValidator = (ivalidator.next());
			
			try {
				fValidatedOK = widgetActionValidator.onFieldExit(_ef);
			} catch (InterruptedException e) {
				throw new MtfInterruptedException(e);
			} catch (MtfInterruptedException e) {
				throw e;
			} catch (XFormAlreadyOnStack e) {
				throw e;
			} catch (NullPointerException e) {
				throw e;
			} catch (Exception e) {
				log.error("Exception occurred while invoking "
						+ "onFieldExit widget action: " 
						+ widgetActionValidator.toString(), e);
			}
		}
		
		log.trace("onFieldExit Widget Actions returned "
                + (fValidatedOK?"true":"false")
                + " on text widget: " + _ef.getIdentifier());
		
		// This second configuration pass is skipped when a validator rejected the exit.
		if (_ef instanceof CEntryField && fValidatedOK) {
			CEntryField temp = (CEntryField) _ef;
			temp.executeDynVarConfig();
		}
		
		
		return fValidatedOK;
	}

	/**
	 * Passing null as the ignore list means every registered validator runs.
	 */
	@Override
	public boolean onFieldChange(IInteractiveWidget _ef, String _strOldValue, 
			String _strNewValue) {
		return onFieldChange(_ef, _strOldValue, _strNewValue, null);
	}

	/**
	 * Unlike the other callbacks, this one neither marks the session nor catches exceptions, so
	 * anything a validator throws reaches the caller.
	 */
	public boolean onFieldChange(IInteractiveWidget _ef, String _strOldValue, 
			String _strNewValue, List<IWidgetActionValidator> _ignoreValdtList) {
		
		List<IWidgetActionValidator> lstOfValidators = getWidgetActions();
		
		Iterator<IWidgetActionValidator> ivalidator;
		IWidgetActionValidator widgetActionValidator;
		
		// The third parameter to this method (_ignoreValdtList) provides
		// a mechanism for callers to skip onFieldChange validations
		// from the validators contained in the list.
		if (_ignoreValdtList != null) {
			// removeAll matches by equals and changes only the list from getWidgetActions;
			// validators listed here but not registered are simply absent.
			lstOfValidators.removeAll(_ignoreValdtList);
		}
		
		boolean fValidatedOK = true;
		// The start trace is written only when at least one validator remains after the ignore
		// list is applied.
		if (!lstOfValidators.isEmpty()) {
			log.trace("<onFieldChange - " + _ef.getIdentifier() + "> *** "
				+ "Starting widget action... ***");
		}
		
		for (ivalidator = lstOfValidators.iterator(); 
				ivalidator.hasNext() && fValidatedOK;) {
			widgetActionValidator = (ivalidator.next());
		
			fValidatedOK = widgetActionValidator.onFieldChange(_ef, 
					_strOldValue, _strNewValue);
			
			// For a zero-length entry field with field identifiers, every
			// identifier must begin with the new value; otherwise the
			// change is rejected and a message is displayed.
			if (fValidatedOK) {
				// This check runs after every validator that passes, not once. It stops at the
				// first mismatch, so the message is shown at most once.
				// With identifiers "AB1" and "AC2", the value "A" passes and "AB" fails on "AC2".
				// A null new value makes startsWith throw NullPointerException.
				IFrameworkSession fs = _ef.getDisplay().getSession();
				if (fs.getVarIdnList(_ef.getIdentifier()) != null &&
					!fs.getVarIdnList(_ef.getIdentifier()).isEmpty() &&
					_ef instanceof IEntryField) {
					
					IEntryField field = (IEntryField) _ef;
					if (field.getLength() == 0) {
						List<CVarIdn> lstFieldIdn = 
							fs.getVarIdnList(field.getIdentifier());
						Iterator<CVarIdn> it = lstFieldIdn.iterator();
						
						while(it.hasNext() && fValidatedOK) {
							CVarIdn varIdn = it.next();
							if (!varIdn.getFldId().startsWith(_strNewValue)) {
								fValidatedOK = false;
								_ef.getDisplay().getCurrentFormOnStack().
									displayMessage("RDT_INVALID_FLDID");
							}
						}
					}
					
				}
				
			}
		}
		
		log.trace("onFieldChange Widget Actions returned "
                + (fValidatedOK?"true":"false") + " on text widget: " 
                + _ef.getIdentifier());
		
		
		return fValidatedOK;
	}
	

	/**
	 * Uses break instead of a loop condition, with the same result: the first false stops the loop
	 * and is returned; no session mark is made here.
	 */
	@Override
	public boolean onProcessEvent(IInteractiveWidget _ef, CWidgetEvent ev) 
	throws XFormAlreadyOnStack {
	
		boolean fValidatedOK = true;
		List<IWidgetActionValidator> lstOfValidators = getWidgetActions();
		
		for (IWidgetActionValidator validator : lstOfValidators) {
		
			try {
				if (!validator.onProcessEvent(_ef, ev)) {
					fValidatedOK = false;
					break;
				}
			} catch (InterruptedException e) {
				throw new MtfInterruptedException(e);
			} catch (MtfInterruptedException e) {
				throw e;
			} catch (XFormAlreadyOnStack e) {
				throw e;
			} catch (NullPointerException e) {
				throw e;
			} catch (Exception e) {
				log.error("Exception occurred while invoking "
						+ "onProcessEvent widget action: " 
						+ validator.toString(), e);
			}
		}
		
		return fValidatedOK;
	}
	
	/**
	 * Does not consult the registered validators.
	 */
	@Override
	public boolean validate(IInteractiveWidget ef) {
		// Always returns false.
		return false;
	}

	
	
	/**
	 * Static, so one logger serves all instances; being a static field, it is set at class
	 * initialisation even though it is declared last.
	 */
	private static final Logger log = Logger.getLogger(
			CWidgetActionPerformedDelegate.class);
}
