package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;

/**
 * This interface represents a static text control; the text can contain
 * a format string.
 */
public interface IStaticText extends ITextWidget{
	
	/**
	 * The static text should be rendered as left justified
	 */
	int ALIGNMENT_LEFT = 0; 
	/**
	 * The static text should be rendered as right justified
	 */
	int ALIGNMENT_RIGHT = 1;
	/**
	 * The static text should be rendered as center justified
	 */
	int ALIGNMENT_CENTER = 2;
	
	/**
	 * The default constant equates to left justified
	 */
	int ALIGNMENT_DEFAULT = ALIGNMENT_LEFT;
	
	/**
	 * Designates the alignment of the text contents within the component
	 * has been defaulted to left justified
	 */
	int JUSTIFICATION_LEFT = 0;
	/**
	 * Designates the alignment of the text contents within the component
	 * has  been defaulted to right justified
	 */
	int JUSTIFICATION_RIGHT = 1;
	/**
	 * Designates the alignment of the text contents within the component 
	 * has  been defaulted to center justified
	 */
	int JUSTIFICATION_CENTER = 2;

	/**
	 * The default justification equates to left justified
	 */
	int JUSTIFICATION_DEFAULT = JUSTIFICATION_LEFT;
	
	/**
     * The key for retrieving the alignment value
     */
	String RESKEY_WIDGET_ALIGN_STRING = "align";
	/**
	 * The key for retrieving the left alignment value
	 */
	String RES_WIDGET_ALIGNMENT_LEFT = "left";
	/**
	 * Two spellings of centre alignment sit side by side. Both stand for ALIGNMENT_CENTER, and an
	 * align value in either spelling has to map to it.
	 */
	String RES_WIDGET_ALIGNMENT_CENTRE = "centre";
	String RES_WIDGET_ALIGNMENT_CENTER = "center";
	String RES_WIDGET_ALIGNMENT_RIGHT = "right";
	String RES_WIDGET_MLS_ID = "mlsId";
	String RES_WIDGET_LABEL_WIDTH			= "labelWidth";

	/**
	 * Constant string used to construct the key used to look up the text
	 * justification property from the mls file
	 */
	String RES_WIDGET_JUSTIFY_STRING = "justify";
	/**
	 * The justification values reuse the alignment words, but only the "center" spelling is listed
	 * here.
	 */
	String RES_WIDGET_JUSTIFICATION_LEFT = "left";
	String RES_WIDGET_JUSTIFICATION_CENTER = "center";
	String RES_WIDGET_JUSTIFICATION_RIGHT = "right";
	
	/**
	 * Gets the alignment of this static text control
	 * 
	 * @return the alignment of this control
	 */
	int getAlignment();
	
	/**
	 * Sets the alignment of this control
	 * 
	 * @param align the new alignment
	 * 
	 * @exception XInvalidArg thrown if an invalid alignment constant is provided
	 */
	void setAlignment(int align) throws XInvalidArg;
	
	/**
	 * Gets the justification of this static text control
	 * 
	 * @return justification (as either right/left/center) of contents of this control
	 */
	int getJustification();

	/**
	 * Sets the justification of this static text control. 
	 * Justification within the field is specified as right/center/left
	 * for the text contained within the field's display box.
	 * 
	 * @param justification
	 * 
	 * @exception XInvalidArg thrown if an invalid justification constant is provided
	 */
	void setJustification(int justification) throws XInvalidArg;
}
