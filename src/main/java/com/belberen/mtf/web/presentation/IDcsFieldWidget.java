package com.belberen.mtf.web.presentation;

/**
 * Marks a widget as a field widget responsible for returning a String
 * representing the field.
 *
*/
public interface IDcsFieldWidget
{
    // CONSTANTS //////////////////////////////////////////////////////////////
    
    /** Padding character for output field padding */
    public static final char CH_OUTPUT_FIELD_PADDING_CHAR = '_';
    
    /** List of padding character used when a String was prefilled */
    public static final String STR_INPUT_FIELD_PADDING_CHARS = "\\[]^_|";

    /** Field locked resource key */
    public static final String RESKEY_WIDGET_LOCKED_FIELD = "locked";

    // METHODS ////////////////////////////////////////////////////////////////

    /**
     * Returns a String representing the field. 
     * @return a String representing the field
     */
    public String toFieldString();
    
    /**
     * Sets the widget data from its String field representation
     * @param strField The String field representation to set
     */
    public void setFromFieldString(String strField);

    /**
     * @return true if the field is locked
     */
    public boolean isLocked();
    
    /**
     * @param locked true to lock the field
     */
    public void setLocked(boolean locked);
    
    /**
     * Return the data length of the field content
     * @return the data length of the widget
     */
    public int getFieldDataLength();
}
