/*
 * Declares how timer actions are added, removed and listed; IForm extends this interface, so every
 * form offers these three operations.
 */
package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;

import java.util.List;

public interface ITimerActionPerformed {
	void addTimerAction(ITimerAction action) throws XInvalidArg, XInvalidRequest;

	void removeTimerAction(ITimerAction action)throws XInvalidArg, XInvalidRequest;

	List<ITimerAction> getTimerActions();
}
