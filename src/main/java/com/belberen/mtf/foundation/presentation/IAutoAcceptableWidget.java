package com.belberen.mtf.foundation.presentation;

/* Denotes a widget type that can be set to be accepted automatically,
 * without user interaction.
 */
public interface IAutoAcceptableWidget {
    public boolean isAutoAccept();
    
    /**
     * Turns automatic acceptance on or off for this widget.
     */
    public void setAutoAccept(boolean autoAccept);
}
