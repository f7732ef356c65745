package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;

import java.util.List;
import java.util.ResourceBundle;

/**
 *  Defines an interface that provides resources and normalization for widgets.
 *  
 *
 */
public interface IWidgetResourceProvider 
{
	/**
	 * Normalizes the provided widget ID to replace characters unsuitable for a property key with 
	 * underscore (<code>'_'</code>) characters.
	 * 
	 * @param widgetId The widget ID to normalize.
	 * 
	 * @return The normalized ID of the provided widget ID.
	 */
	public String normalizeWidgetId(String widgetId);

	/**
	 * De-normalizes the provided normalized widget ID to restore underscore characters to their previous values.
	 * 
	 * <p>Note: This method does not guarantee that the resulting ID will be the same as the original ID provided to the
	 * {@link #normalizeWidgetId(String)} method. This is because it is not possible to distinguish a normalized character
	 * from an un-normalized character in the widget ID (except where it is presumed to be part of a widget suffix 
	 * string).</p>
	 * 
	 * @param normalizedId The normalized widget ID to de-normalize.
	 * 
	 * @return The de-normalized ID of the provided normalized ID.
	 */
	public String denormalizeWidgetId(String normalizedId);

	/**
	 * Returns <code>true</code> if the provided widget ID is normalized in the display; otherwise, <code>false</code>.
	 * 
	 * @param widgetId The widget ID to test.
	 * 
	 * @return Returns <code>true</code> if the provided widget is normalized in the display; otherwise, <code>false</code>.
	 */
	public boolean isNormalized(String widgetId);

    /**
     * Retrieves a string localized to the default locale for the specified resource key.
     * 
     * @param key        The resource key to use to fetch the string.
     * @param formatArgs One or more format arguments to use to [optionally] format the resource string.
     * 
     * @return The localized string, formatted with the specified format arguments.
     * 
     * @throws XInvalidArg           Thrown if the string cannot be found or results in an invalid
     *                               formatted string. The exception will provide additional details 
     *                               if the error results from bad resource data.
     * @throws XMissingObject        Thrown if the specified resource key does not exist.
     */
    public String fetchString(String key, String... formatArgs) throws XInvalidArg, XMissingObject;

	
    /**
     * Retrieves an integer localized to the default locale for the specified resource key.
     * 
     * @param key        The resource key to use to fetch the integer.
     * @param formatArgs One or more format arguments to use to [optionally] format the resource integer.
     * 
     * @return The localized integer, formatted with the specified format arguments.
     * 
     * @throws XInvalidArg           Thrown if the string cannot be found or results in an invalid
     *                               formatted string. The exception will provide additional details 
     *                               if the error results from bad resource data.
     * @throws XMissingObject        Thrown if the specified resource key does not exist.
     */
    public int fetchInteger(String key, String... formatArgs) throws XInvalidArg,
            XMissingObject;

	
    /**
     * Retrieves a list of strings localized to the default locale for the specified resource key.
     * 
     * @param key        The resource key to use to fetch the string.
     * @param formatArgs One or more format arguments to use to [optionally] format each resource string.
     * 
     * @return The localized string, formatted with the specified format arguments.
     * 
     * @throws XInvalidArg           Thrown if the string cannot be found or results in an invalid
     *                               formatted string. The exception will provide additional details 
     *                               if the error results from bad resource data.
     * @throws XMissingObject        Thrown if the specified resource key does not exist.
     */
    public List fetchStrings(String key, String... formatArgs) throws XInvalidArg,
            XMissingObject;

    /**
     * Returns the <code>ResourceBundle</code> that was used to set the properties of the container.
     * 
     * @return The <code>ResourceBundle</code>. It may be <code>null</code>
     */
    public ResourceBundle getResourceBundle();
    
    /**
     * @param resourceBundle the resourceBundle to set
     */
    public void setResourceBundle(ResourceBundle resourceBundle);
}
