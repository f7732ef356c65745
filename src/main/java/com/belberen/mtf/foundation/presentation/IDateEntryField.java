package com.belberen.mtf.foundation.presentation;

/********************************************************************************
        Title:  IDateEntryField.java
 Class Name:  IDateEntryField
*********************************************************************************
This interface represents a date entry field.  It is a specialized form 
of ITextWidget with access to the day, month and year.
*********************************************************************************/
public interface IDateEntryField extends ITextWidget {

	/**
	 * Day, month and year are read and written as separate ints. This interface sets no range for
	 * them and does not say whether months count from zero or one.
	 */
	public int getDay ();
	public void setDay (int i);
	
	public int getMonth ();
	public void setMonth (int i);
	
	public int getYear ();
	public void setYear (int i);
	
}
