package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;

import java.util.List;

/**
 * Interface that maintains a list of actions that can be performed on this class.
 * A widget action is an action that can be performed on a widget. When the action is
 * performed, a request object is usually generated.
 * 
 * @see com.belberen.mtf.transport.presentation.request.AInteractiveWidgetRequest
 *
 */
public interface IWidgetActionPerformed
{
    /**
     * Adds an action that can be performed using this widget.
     * @param action
     *      action to perform
     */
    public void addWidgetAction(IWidgetActionValidator action) throws XInvalidArg, XInvalidRequest;
    
    /**
     * Removes action validation from the list.
     * @param action
     *      action to remove
     */
    public void removeValidator(IWidgetActionValidator action) throws XInvalidArg, XInvalidRequest;
    
    /**
     * Obtain a list of actions required on the  widget. The order in which the
     * actions are added is the order in which they are executed.
     * @return list of actions that are to be performed. If there are none, return an empty list
     */
    public List<IWidgetActionValidator> getWidgetActions();

}
