package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaResults;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;

import java.util.LinkedList;
import java.util.List;

/**
 * This interface represents a text selection; this is a textual input field
 * that should be able to be configured as a listbox and pulldown
 */
public interface ITextSelection extends ITextWidget, 
IWidgetActionPerformed, IAutoAcceptableWidget {

	/**
	 * Key for the item list. setItems takes plain strings, whereas addItem also carries a database
	 * value for each item.
	 */
	String RESKEY_WIDGET_ITEMS_LIST = "items";
	String RESKEY_WIDGET_FLAG_COMPACT = "compact";
	/**
	 * These match the display width and tab order key strings in IEntryField. Keep both sets in
	 * step so the two widget kinds read the same resource keys.
	 */
	public final static String RESKEY_WIDGET_DISPLAYWIDTH_FIELD = "displayWidth"; 
	public final static String RESKEY_WIDGET_LINES              = "lines"; 
	public final static String RESKEY_WIDGET_TABORDER_FIELD     = "tabOrder";
	/**
	 * These are event codes rather than resource keys, unlike the RESKEY_ constants above. They
	 * name the two scroll directions of the list.
	 */
	public final static String EVENT_CODE_SCROLL_UP			    = "scrollUp"; 
	public final static String EVENT_CODE_SCROLL_DOWN	        = "scrollDown";
	
	/**
	 * Gets the text of the text widget
	 * 
	 * @return the text that is currently set
	 */
	public String getText();
	/**
	 * Sets the text of the text widget; this shall raise a text change event
	 * if the text is different from the current text.
	 * 
	 * @param value the value to set the text to
	 * @throws XInvalidArg
	 */
	public void setText(String value) throws XInvalidArg;
	
	/**
	 * Gets the items; note that if a pulldown is utilised then
	 * this shall contain all of the items
	 * 
	 * @return the items
	 */
	public List<?> getItems();

	/**
	 * Gets the specified item
	 * 
	 * @param index the item to get, zero based
	 * @return the item
	 * @throws XInvalidRequest if the index is out of range
	 */
	public Object getItem(int index) throws XInvalidRequest;
	
	/**
	 * Sets the items; note that if a pulldown is utilised then
	 * this shall contain all of the items that will be searched
	 * 
	 * @param items the items to set
	 */
	public void setItems(List<String> items) throws XInvalidRequest;

	/**
	 * Selects the specified item; this shall set the text and remove selection
	 * if the index is one of the exit indices
	 * 
	 * @param index the index to select
	 * @throws XInvalidArg
	 * @throw XInvalidRequest if an invalid index is used
	 */
	public void selectItem(int index) throws XInvalidArg, XInvalidRequest;

	/**
	 * Selects the specified item; this shall scan the indices for the matching
	 * item
	 * 
	 * @param item the item to look up
	 * @throws XInvalidRequest if an invalid index is used
	 */
	public void selectItem(String item) throws XInvalidRequest;

	/**
	 * Retrieves the currently selected item
	 */
	public  String getSelectedItem();

	/**
	 * Gets the index for the currently selected item
	 * @return the index(zero based) for the currently selected item
	 */
	public int getSelectedIndex();

    /**
     * Gets the display string of the item at the specified index.
     *
     * @param index the index(zero based) of the item
     * @return the display string of the item
     */
	public  String getDisplayString( int index ) throws XInvalidRequest;

	/**
	 * Sets an item in the text selection control
	 * 
	 * @param index the index to set the item in
	 * @param item the item to add
	 * @throws XInvalidArg
	 * @throws XInvalidRequest if the provider is not set, or is invalid
	 */
	public void setItem(int index, String item) throws XInvalidArg, XInvalidRequest;

	/**
	 * Add an item to a text selection control
	 * 
	 * @param item the item to add
	 * @param dbValue the db value
	 * @return index of added item
	 * @throws XInvalidArg
	 * @throws XInvalidRequest if the provider is not set on a pulldown, or is invalid
	 */
	public int addItem(String item, Object dbValue) throws XInvalidArg, XInvalidRequest;

	/**
	 * Add items from a MocaResults object to a text selection control
	 * 
	 * @param result the moca results to add
	 */
	public void addItemsMocaRs(MocaResults result);

	/**
	 * Returns the number of blank on the selection list
	 */
	public int getSelectionPadding();

	/**
	 * Set the number of blank on the selection list
	 */
	public void setSelectionPadding (int nbBlank);
	
	/**
	 * If this ListTextField is marked as compact so that Compact mode can be
	 * turned on at runtime
	 * 
	 * @return true if this ListTextField is defined to be "compact"
	 */
	public boolean isCompact() ;
	
	/**
	 * Marks this ListTextField as compact so that Compact mode can be turned on at
	 * runtime
	 */
	public void setCompact(boolean compact);
	
	/**
	 * Get return values for list items
	 * 
	 * @return list of return fields
	 */
	public LinkedList<String> getRetFields();

	/**
	 * Set return values for list items
	 * 
	 * @param values must be separated by slash(/) 
	 */
	public void setRetFields (String values);
	
	/**
	 * Get display values for list items
	 * 
	 * @return list of display fields
	 */
	public LinkedList<String> getDspFields();

	/**
	 * Set display values for list items
	 * 
	 * @param values must be separated by slash(/) 
	 */
	public void setDspFields (String values);
	
	/**
	 * Is, for any selected widget, a marker shown for that item in the list (if it is possible),
	 * represented by a small arrow to the left of the item?
	 * 
	 * @return true if marker is displayed, false if not.
	 */
	public boolean isShowMarkers();
	
	/**
	 * Set the item selection marker
	 * 
	 * @param showMarkers true if marker displayed, false if not.
	 */
		public void setShowMarkers(boolean showMarkers);

	/**
	 * Is, for any selected widget, a Selection Shown for that item in the
	 * list (if it is possible)?
	 * 
	 * @return The desired selection shown flag.
	 */
	public boolean isShowSelection();

	/**
	 * Set the item selection mask
	 * 
	 * @param att True if selection shown for that item
	 */
	public void setShowSelection(boolean att);

	public void setCircularNavigation(boolean flag);

	public boolean isCircularNavigation();
	
    /**
     * This has the same signature as clear() in IInteractiveWidget and IEntryField. One
     * implementation in a class serves all of them.
     */
    public void clear();

    /**
     * Get the number of line used for each item when
     * the itemTextField is displayed
     * 
     * @return number of lines.
     */
    int getItemLines();
    
    /**
     * Set the number of line used for each item when
     * the itemTextField is displayed
     */
    void setItemLines(int lines);
}
