package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;

import java.io.Serializable;

/**
 * Defines the interface for all widgets on a <code>Form</code>.
 * 
 * A widget is a visual or non-visual entity displayed on a <code>Form</code>, 
 * including labels, text boxes, buttons, check boxes, menus, etc.

 */

public interface IWidget extends Serializable
{
    /** Hint key */
    public static final String RESKEY_WIDGET_HINT_STRING   = "hint";        
    /** Top key */
    public static final String RESKEY_WIDGET_TOP_STRING    = "top"; 
    /** Left key */
    public static final String RESKEY_WIDGET_LEFT_STRING   = "left";
    /** Tag key */
    public static final String RESKEY_WIDGET_TAG_STRING    = "tag";
    /** Height key */
    public static final String RESKEY_WIDGET_HEIGHT        = "height";
    
    /**
     * Returns the <code>Display</code> of which this <code>IWidget</code> is a member.
     * 
     * @return The <code>IDisplay</code> associated with this widget. It is never <code>null</code>.
     */
    public IDisplay getDisplay();

    /**
     * Returns the parent <code>Container</code> of this <code>IWidget</code>.
     * 
     * @return The <code>IContainer</code> associated with this widget. It is never <code>null</code>.
     */
    public IContainer getContainer();

    /**
     * Returns the unique identifier for this <code>IWidget</code>.
     * 
     * @return The unique identifier for this widget.
     */
    public String getIdentifier();
    
    /**
     * Sets the identifier of this <code>IWidget</code>.
     * 
     * @param identifier The identifier for this widget.
     * 
     * @throws XInvalidArg If an invalid parameter passed to method.
     */
    public void setIdentifier(String identifier) throws XInvalidArg;

    /**
     * Returns whether this <code>IWidget</code> is <code>Interactive</code>.
     * 
     * Only an interactive widget holds an input focus.
     * 
     * @return <code>true</code> if interactive; otherwise, <code>false</code>.
     */
    public boolean isInteractive();
    
    /**
     * Returns whether this <code>IWidget</code> is <i>enabled</i>.
     * 
     * Only an enabled widget participates in user interactions.
     * 
     * @return <code>true</code> if enabled; otherwise, <code>false</code>.
     */
    public boolean isEnabled();
    
    /**
     * Sets whether this <code>IWidget</code> is <i>enabled</i>.
     * 
     * Only an enabled widget participates in user interactions.
     * 
     * @param enable The state of the enable flag.
     */
    public void setEnabled(boolean enable);
    
    /**
     * Returns whether this <code>IWidget</code> is visible.
     * 
     * @return <code>true</code> if visible; otherwise, <code>false</code>.
     */
    public boolean isVisible();
    
    /**
     * Sets whether this <code>IWidget</code> is visible.
     * 
     * @param visible The state of the visible flag.
     */
    public void setVisible(boolean visible);
    
    /**
     * Returns the displayable hint string for this <code>IWidget</code>.
     * 
     * The hint is typically used for tooltip.
     * 
     * @return The displayable hint string. It will be <code>null</code> if not set.
     */
    public String getHint();

    /**
     * Sets the displayable hint string for this <code>IWidget</code>.
     * 
     * The hint is typically used for tooltip.
     * 
     * @param hint - The displayable hint string.
     */
    public void setHint(String hint);
    
    /**
     * Attempts to set the input focus on this <code>IWidget</code>.
     * 
     * If this widget is <i>interactive</i>.
     * 
     * @return <code>true</code> if interactive and focus was set; otherwise, <code>false</code>.
     * 
     * @see #isInteractive()
     */
    public boolean setFocus();
    
    /**
     * Returns application specific data attached to this <code>IWidget</code>.
     * 
     * @return The data attached tot this widget. If never set, it will be <code>null</code>.
     */
    public Object getData();
    
    /**
     * Attaches application specific data to this <code>IWidget</code>.
     * 
     * @param data The data to be attached to this widget.
     */
    public void setData(Object data);
    
    /**
     * Returns the unique ID for this <code>IWidget</code>.
     * 
     * Returns the non-internationalized and non-localized
     * name of this <code>IWidget</code> as it was defined. For example, when a field is
     * loaded, the label and container for the field will be this value with a "suffix"
     * value appended; <code>"_label"</code> for a label and <code>"_container"</code> for a container.
     * 
     * @return The unique ID.
     */
    public String getUniqueId();
    
    /**
     * Sets the unique ID of this <code>IWidget</code>.
     * 
     * @param uniqueId The unique ID for this widget.
     */
    public void setUniqueId(String uniqueId);
    
    /**
     * Refresh the contents of the widget by re-evaluating the text evaluator and replacing the value. 
     */
    public void refresh();

    /** 
     * Obtain the base form for the widget.
     * @param widget The widget whose base form is obtained.
     * @return the base form.
     */
    public IForm getBaseForm(IWidget widget);
    
    /**
     * Returns the value of the corresponding key 
     * @param key	key to search for
     * @param defaultValue	value to use if key is not found
     * @return resource value
     */
    public String getWidgetResourceValue(String key, String defaultValue);

    /**
     * Returns the value of the corresponding key with {key}={value} paris replaced. 
     * These paris are defined by ";" at the end of the string or a list of strings
     * @param key	key to search for
     * @param defaultValue	value to use if key is not found
     * @return resource value
     */
    public String getWidgetResourceValue(String key, String defaultValue, String pairList);

    /**
     * Returns the value of the constant 
     * @param constant	constant to search for
     * @return numeric value of the constant.
     */
    public int getNumericConstantValue(String constant);

    /**
     * This method will replace "{key}" values with value specified at the end of the string using a ";".
     * @param message
     * 			string value to modify
     * @return preprocessed string
     */
    public String preProcessCommandString(String message);
    
    /**
     * 
     * @return value this component is tagged with
     */
    public String getTag();

    /**
     * Sets the tag for this component
     * @param value
     * 		value to use as the tag
     */
    public void setTag(String value);

    /**
     * 
     * @return Row location of this widget
     */
    public int getRow();

    /**
     * Sets the row location of the widget
     * @param row
     */
    public void setRow(int row);
    
    /**
     * 
     * @return column location of the widget
     */
    public int getColumn();
    
    /**
     * Sets the Column location of the widget
     * @param column
     * 		location of the widget on the screen
     */
    public void setColumn(int column);
}
