package com.belberen.mtf.foundation.presentation;

/**
 * The interface for a time entry field
 */
public interface ITimeEntryField extends ITextWidget {

	/**
	 * Gets the hour
	 * 
	 * @return the hour
	 */
	int getHour();

	/**
	 * Sets the hour
	 * 
	 * @param hour the hour to set
	 */
	void setHour(int hour);

	/**
	 * Gets the minutes
	 * 
	 * @return the minutes
	 */
	int getMinutes();

	/**
	 * Sets the minutes
	 * 
	 * @param minute the minutes to set
	 */
	void setMinutes(int minute);

	/**
	 * Gets the seconds
	 * 
	 * @return the seconds
	 */
	int getSeconds();

	/**
	 * Sets the seconds
	 * 
	 * @param second the seconds to set
	 */
	void setSeconds(int second);
}
