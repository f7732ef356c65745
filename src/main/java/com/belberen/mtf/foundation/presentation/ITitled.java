package com.belberen.mtf.foundation.presentation;

/**
 * Represents a titled interface
 */
public interface ITitled {
	
	/**
	 * Gets the title
	 * 
	 * @return the title
	 */
	String getTitle ();
	/**
	 * Sets the the title
	 * 
	 * @param title the title
	 */
	void setTitle (String title);
}
