/*
 * Supplies a do-nothing IWidgetActionValidator: the field and form entry and exit hooks, the
 * change hook and the event hook each return true without reading their arguments, while
 * validatesOnChange and validate return false. A subclass can override just the hooks it needs and
 * inherit these defaults for the rest.
 */
package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;

/**
 * Used as an Adapter, when accepting a ActionValidator of an EditField on a form.
 */
public class CWidgetActionAdapter implements IWidgetActionValidator  
{
    /** Constructor */
    public CWidgetActionAdapter()
    {
        super();
    }

    /** Called when the edit field exits */
    @Override
    public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
    {
        return true;
    }

    /**
     * Both values are ignored, so any change, including to or from null, is accepted.
     */
    @Override
    public boolean onFieldChange(IInteractiveWidget _ef,
				 String _strOldValue,
				 String _strNewValue) 
    {
        return true;
    }
        
    @Override
    public boolean   onFormExit(IForm _frm) throws Exception
    {
        return true;
    }

    /**
     * Defaults to false, the opposite of the hooks around it.
     */
    public boolean  validatesOnChange() throws Exception
    {
        return false;
    }
    
    /** Called when the edit field enters */
    @Override
    public boolean      onFieldEntry(IInteractiveWidget _ef) throws Exception
    {
        return true;
    }
    
    @Override
    public boolean      onFormEntry(IForm _frm) throws Exception
    {
        return true;
    }

    @Override
    public boolean onProcessEvent(IInteractiveWidget _ef, CWidgetEvent ev) throws Exception
    {
        return true;
    }

    /** Validates this Adapters Edit Form */
    @Override
    public boolean      validate(IInteractiveWidget ef) 
            throws XInvalidState,
                XInvalidRequest,
                XInvalidArg,
                XFailedRequest,
                NullPointerException,
                XFormAlreadyOnStack,
                MocaException,
                ClassNotFoundException,
                XMissingObject
    {
        // Returns false, unlike the hooks that return true; the throws list lets overrides raise
        // those exceptions, but this default throws none.
        return false;
    }
}
