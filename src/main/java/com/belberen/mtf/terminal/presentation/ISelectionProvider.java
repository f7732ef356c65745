package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;

/**
 * Implemented by widgets that notify registered ISelectionListener instances when they are
 * selected.
 */
public interface ISelectionProvider {

	/**
	 * Adds an {@link ISelectionListener} to the observable collection of selection listeners.
	 */
	void addListener(ISelectionListener l) throws XInvalidArg;
	
	/**
	 * Removes an {@link ISelectionListener} from the observable collection of selection listeners.
	 */
	void removeListener(ISelectionListener l) throws XInvalidArg;
}
