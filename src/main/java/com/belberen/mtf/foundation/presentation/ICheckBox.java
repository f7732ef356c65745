package com.belberen.mtf.foundation.presentation;

/**
 * A text widget that has two states: checked and unchecked.
 */
public interface ICheckBox extends IStaticText{
    
    /**
     * Determines whether this check box is checked or not.
     * 
     * @return Boolean indicating whether box is checked
     */
    public boolean isChecked();
    
    /**
     * Sets this check box's checked state.
     * 
     * @param fChecked Boolean indicating whether this check box is checked,
     *                 false to uncheck check box
     */
    public void setChecked(boolean fChecked);
}
