package com.belberen.mtf.contract.terminal.event;

/**
 * This class defines all event objects that indicate a change in the
 * status of a form.
 * 
 */

public class FormEvent {
    
	/**
	 * Each event reports one of three form states: entry, exit, or waiting for input.
	 */
	public enum EventType {
    	FormEntry, FormExit, FormWaitForInput
    }

    /**
     * These fields are assigned only in the constructor, so the event cannot change after
     * creation.
     */
    private String _formName;
    private EventType _eventType;

    /**
     * Creates a new form event for given event type.
     */
    public FormEvent(String formName, EventType eventType) {
        super();
        _formName = formName;
        _eventType = eventType;
    }

    /**
     * @return Name of the form
     */
    public String getFormName() {
        return _formName;
    }

    /**
     * @return EventType
     */
    public EventType getEventType() {
        return _eventType;
    }
}
