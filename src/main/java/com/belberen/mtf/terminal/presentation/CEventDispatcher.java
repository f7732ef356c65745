package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.IEventDispatcher;

/**
 * A stub dispatcher. The form is only checked for null and is not kept.
 */
public class CEventDispatcher implements IEventDispatcher {

    /**
     * @param _frm The parent form for this event dispatcher
     * @throws XInvalidArg Thrown if the parent form is null
     */
    public CEventDispatcher(CForm _frm) throws XInvalidArg {
        if( _frm == null ) {
            throw new XInvalidArg("Form may not be null");
        }
    }

    /**
     * @see com.belberen.mtf.foundation.presentation.IEventDispatcher#dispatchEvents()
     */
    @Override
    public boolean dispatchEvents() {
        // Always reports success. No events are dispatched here.
        return true;
    }

    /**
     * @see com.belberen.mtf.foundation.presentation.IEventDispatcher#snooze()
     */
    @Override
    public boolean snooze() {
        // Always reports success without waiting.
        return true;
    }

}
