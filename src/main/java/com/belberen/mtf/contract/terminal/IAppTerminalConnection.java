package com.belberen.mtf.contract.terminal;

import com.belberen.mtf.contract.terminal.event.FormEventListener;

/**
 * This interface is used by the application to register for
 * form events of a terminal driver.
 */

public interface IAppTerminalConnection 
{

    /**
     * Adds a form event listener to this terminal driver. When a new form starts, is being entered, 
     * or ventures into a wait state the specified form event listener is notified. 
     * 
     * @param listener	the form event listener to add
     * @see			#removeFormEventListener
     */
    public void addFormEventListener(FormEventListener listener);
    
    /**
     * Removes a form event listener from this terminal driver.
     * 
     * @param listener	the form event listener to remove
     * @see			#addFormEventListener
     */
    public void removeFormEventListener(FormEventListener listener);
}
