package com.belberen.mtf.foundation.presentation;

/**
 * Abstract base class for simple form timer based actions. This class already
 * deals with the use case of enabling the timer based mechanics behind the
 * scenes.
 */
public abstract class ATimerAction implements ITimerAction {

	/**
	 * Constructor for a time action.
	 * 
	 * @param _timeDurationInSeconds the duration of this action in seconds
	 * @param onlyOnInActivity indicates if timer should run only when the
	 *        inActivity flag is set
	 */
	public ATimerAction(int _timeDurationInSeconds, boolean onlyOnInActivity) {
		timerDuration_ = _timeDurationInSeconds;
		inActivityType_ = onlyOnInActivity;
		// A new action starts disabled and not suspended, and its start time stays 0 until it is
		// enabled, resumed or set directly.
		enabled_ = false;
		suspended_ = false;
	}

	/**
	 * Gets the start time of the timers current run. The start time is
	 * automatically set to the current time whenever an instance of this class
	 * is enabled using {@link #setEnabled(boolean)}.
	 * 
	 * @return the start time of the current run of this timer
	 */
	@Override
	public long getStartTime() {
		return startTime_;
	}

	/**
	 * Gets the duration of this timer action. Note that the resulting duration
	 * is always in Milliseconds.
	 * 
	 * @return the duration of this timer action measured in milliseconds
	 */
	@Override
	public long getTimerDuration() {
		// The stored value is in seconds and is converted on every read, e.g. 30 gives 30000. The
		// field is a long, so the multiplication is done in long arithmetic.
		return timerDuration_ * 1000;
	}

	/**
	 * Detects whether this action is actually enabled or not.
	 * 
	 * @return true if this timer is enabled and false if this timer is disabled
	 */
	@Override
	public boolean isEnabled() {
		return enabled_;
	}

	@Override
	public boolean isInActivityType() {
		return inActivityType_;
	}

	/**
	 * The actual triggering action that is called whenever a timer expires.
	 * 
	 * @param frm
	 *            the form on which this timer action is currently associated
	 * @throws Exception
	 *             if the action triggering fails for some reason
	 */
	@Override
	public abstract void onTimer(IForm frm) throws Exception;

	/**
	 * Sets whether the timer action is currently enabled. Enabling it also
	 * sets its start time to the current time.
	 * 
	 * @param isEnabled
	 *            the flag value to be set
	 */
	@Override
	public void setEnabled(final boolean isEnabled) {
		this.enabled_ = isEnabled;
		if (isEnabled) {
			// Enabling always restarts the run from now, even if the timer was already enabled.
			// Disabling leaves the old start time in place.
			startTime_ = System.currentTimeMillis();
		}
	}

	/**
	 * Sets whether this action should run only when the variable inActivity set
	 * to true.
	 * 
	 * @param isInActivityType
	 *            true to only run while inActivity, false otherwise.
	 */
	@Override
	public void setInActivityType(final boolean isInActivityType) {
		this.inActivityType_ = isInActivityType;
	}

	/**
	 * Sets the start time of this timer action. Normally the start time is
	 * set by this class whenever {@link #setEnabled(boolean)} is called with
	 * true. Anyhow this method allows to set start time individually for
	 * special use cases.
	 * 
	 * @param startTime
	 *            the start time of this action to be set.
	 */
	@Override
	public void setStartTime(final long startTime) {
		this.startTime_ = startTime;
	}

	/**
	 * Sets the duration of this timer action. This duration is measured in
	 * seconds.
	 * 
	 * @param timerDuration
	 *            the duration of this timer action
	 */
	@Override
	public void setTimerDuration(final long timerDuration) {
		// The argument is in seconds. Passing the millisecond value returned by getTimerDuration
		// back in would multiply it by 1000 a second time.
		this.timerDuration_ = timerDuration;
	}

	/**
	 * Detects whether this timerAction is actually suspended.
	 * 
	 * @return whether this timer action is suspended (true) or not (false).
	 */
	@Override
	public boolean isSuspended() {
		return suspended_;
	}

	/**
	 * Sets the suspended status for this timer action. Resuming it resets its
	 * start time to the current time.
	 * 
	 * @param isSuspended
	 *            whether this timer action is suspended
	 */
	@Override
	public void setSuspended(boolean isSuspended) {
		this.suspended_ = isSuspended;
		if (!isSuspended) {
			// Resuming restarts the full duration from now rather than continuing the time that
			// was left. Suspending keeps the old start time.
			startTime_ = System.currentTimeMillis();
		}
	}

	/**
	 * A long value holding the start time of the current time run
	 */
	private long startTime_;

	/**
	 * A long value holding the timers duration in seconds.
	 */
	private long timerDuration_;

	/**
	 * A boolean value holding if this timer is currently enabled
	 */
	private boolean enabled_;
	
	/**
	 * A boolean value holding if this timer is currently suspended
	 */
	private boolean suspended_;
	
	/**
	 * A boolean value holding if this timer should run only while inActivity flag is set to true.
	 */
	private boolean inActivityType_;
}
