package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;

/**
 * This interface is used for a marker for labels that can be associated with
 * a particular widget. As an example, preceding a numeric entry field with
 * a numeric "Value:" field is critical to true internationalisation support.
 */
public interface ILabel extends  IStaticText {
		
	/**
	 * This method changes the label to be assotiated for a certain widget.
	 * 
	 * @param labelFor the widget to be associated with.
	 */
	void setLabelFor (IWidget labelFor) throws XInvalidArg;

	/**
	 * Gets the widget that the label is affiliated with.
	 * 
	 * @return the affiliated widget
	 */
	IWidget getLabelFor ();
	
	
	/**
	 * This method queries if this label has been assotiated to an edit control.
	 * 
	 * @return true if has been assotiated.
	 */
	boolean isLabelFor(IWidget control) throws XInvalidArg;
	
}
