package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.IWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of Delegate for implementing ISelectionProvider
 * 
 *
 */
public class CSelectionProviderDelegate implements ISelectionProvider {
	
	/**
	 * Constructor
	 */
	public CSelectionProviderDelegate() {
		// Guarded by synchronizing on the list itself. Duplicates are kept, so a listener added
		// twice is notified twice.
		this.lstSelectionListeners = new LinkedList<ISelectionListener>();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void addListener(ISelectionListener _listener) throws XInvalidArg {
		if(_listener == null) {
			// Null is rejected here, so the list never holds null and fireSelectionEvent need not
			// check.
			throw new XInvalidArg("May not add null selection listener");
		}
		
		synchronized(this.lstSelectionListeners) {
			this.lstSelectionListeners.add(_listener);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeListener(ISelectionListener _listener) {
		synchronized(this.lstSelectionListeners) {
			// Removes one occurrence only; a listener not registered is ignored.
			this.lstSelectionListeners.remove(_listener);
		}
	}
	
	/**
	 * Notify ISelectionListener listeners that a selection has been made
	 * @param _widget widget to supply as the originator to listeners upon event
	 * firing
	 */
	public void fireSelectionEvent(IWidget _widget) {
		// Take a shallow copy of the list to avoid concurrent modification
		// issues
		List<ISelectionListener> lstListenersToNotify = null;
		synchronized(this.lstSelectionListeners) {
			if(this.lstSelectionListeners.isEmpty()) {
				return;
			}
			// Listeners are called on this copy, outside the lock, so a listener may add or remove
			// listeners while being notified; the change applies from the next event.
			lstListenersToNotify = new ArrayList<ISelectionListener>(this.lstSelectionListeners);
		}				
		Iterator<ISelectionListener> it = lstListenersToNotify.iterator();
		while(it.hasNext()) {
			ISelectionListener listener = it.next();
			listener.widgetSelected(_widget);
		}
	}		
	
	/**
	 * List of selection listeners
	 */
	private List<ISelectionListener> lstSelectionListeners;
}
