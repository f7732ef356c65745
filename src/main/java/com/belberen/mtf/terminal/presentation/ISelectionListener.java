package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.foundation.presentation.IWidget;

/**
 * <p>
 * Users interested in listening and reacting to widget selections, i.e., if the
 * underlying widget has been activated, should implement this interface.
 * </p>
 * <p>
 * This interface allows to respond to selection events without having the user
 * to know the type of element underneath a cursor.
 * </p>
 * 
 */
public interface ISelectionListener {
    
    /** Perform operations when the corresponding widget was selected */
    void widgetSelected(IWidget w);

}
