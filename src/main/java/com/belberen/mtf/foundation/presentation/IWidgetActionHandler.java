package com.belberen.mtf.foundation.presentation;

/**
 * 
 * WidgetActionHandler interface
 * <p>
 * This interface provides an void method that is called when a new field fails
 * or succeeds in obtaining the input focus so that a model can perform some 
 * verification on the field.
 * 
 * @see com.belberen.mtf.foundation.model.IDataModel
 */
public interface IWidgetActionHandler
{
    /**
     * Notification the <code>IWidget</code> has failed to obtain input focus within the given form
     * 
     * @param form The form containing the widget
     * 
     * @param field The full path identifier (from request object) 
     * 			for the field that failed to obtain focus.
     * 
     * @param widget The widget to obtain focus
     */
    public void widgetActionOnAcceptFailed(IForm form, String field, IWidget widget);

    /**
     * Notification the <code>IWidget</code> has successfully obtained input focus within the given form
     * 
     * @param form The form containing the widget
     * 
     * @param field The full path identifier (from request object) 
     * 			for the field that successfully obtained focus.
     * 
     * @param widget The widget to obtain focus
     */
    public void widgetActionOnAcceptSuccess(IForm form, String field, IWidget widget);
}
