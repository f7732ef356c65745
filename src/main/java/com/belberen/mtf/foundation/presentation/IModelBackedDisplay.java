package com.belberen.mtf.foundation.presentation;

/**
 * The interface for a form that can be based on the model and has access to all
 * of the widgets on the form via their unique IDs
 */
public interface IModelBackedDisplay extends IDisplay {

	/**
	 * Gets the widget identified by the tag; this must be unique, or null will
	 * be returned
	 * 
	 * @param id the tag name for the widget
	 * 
	 * @return the widget, or null if none is found
	 */
	IWidget getWidgetWithUniqueId(String id);

	/**
	 * Gets the command identified by the tag; this must be unique, or null will
	 * be returned
	 * 
	 * @param id the tag name for the command
	 * 
	 * @return the command, or null if none is found
	 */
	ICommand getCommandWithUniqueId (String id);

}
