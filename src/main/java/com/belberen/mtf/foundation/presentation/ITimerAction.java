package com.belberen.mtf.foundation.presentation;

public interface ITimerAction {
	
	/**
	 * onTimer may throw any Exception. Whatever fires the timer therefore has to catch broadly,
	 * not just the framework's X exceptions.
	 */
	void onTimer(IForm form) throws Exception;
	
	/**
	 * Sets the time the timer was created
	 * @param startTime
	 */
	void setStartTime(long startTime);
	
	/**
	 * Gets the time the timer was created
	 * @return
	 */
	long getStartTime();
	
	/**
	 * The duration is kept apart from the start time, and nothing here fixes a unit. Callers that
	 * set or combine both must use the same one.
	 */
	void setTimerDuration(long timerDuration);
	
	/**
	 * Gets the duration for the timer
	 * @return
	 */
	long getTimerDuration();
	
	/**
	 * Gets if the action is within the field type 5.0 functionality
	 * @return
	 */
	boolean isInActivityType();
	
	/**
	 * Sets if the action is within the field type 5.0 functionality
 	 * @param inActivityType
	 */
	void setInActivityType(boolean inActivityType);
	
	/**
	 * Gets whether the action is enabled
	 * @return
	 */
	boolean isEnabled();
	
	/**
	 * Sets whether the action is enabled
	 * @param enabled
	 */
	void setEnabled(boolean enabled);
	
	/**
	 * Gets whether the action is suspended or not
	 * @return
	 */
	boolean isSuspended();
	
	/**
	 * Sets whether the action is suspended or not
	 * @param suspended
	 */
	void setSuspended(boolean suspended);

}
