package com.belberen.mtf.web.presentation;

import com.belberen.moca.MocaResults;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;
import org.dom4j.tree.DefaultElement;

/**
 * Text selection that selects the currently assigned text if it is present in
 * the list of items, or otherwise adds it to the list and selects it.
 * 
 */
public class CTextSelection extends AWidget implements ITextSelection,
		IInteractiveWidget, IWebMutableWidget
{
	/**
	 * Constructor from id, display, and container.
	 */
	public CTextSelection(String _strWidgetId, IDisplay _display,
			IContainer _container) throws XFailedRequest
	{
		super(_strWidgetId, _display, _container);
		this.getElement().setQName(QNM_ELEMENT_TEXT_SELECTION);
		this.delegateInteractiveWidget =
				new CInteractiveWidgetDelegate(this);
		this.delegateValidated = new CWidgetActionPerformedDelegate();
		this.lstItems = new LinkedList();
		this.lstItemData = new LinkedList();
		// -1 means no selection. getText then returns an empty string and getLength returns 0.
		this.idxSelected = -1;
		this.fAutoAccept = false;
		this.fCompact = false;
		this.cchSelectionPadding = 1;
		// The items element must exist before addItem and setText run, since both look it up by
		// name.
		this.getElement().add(new DefaultElement(QNM_ELEMENT_ITEMS));
		try
		{
			log.info("CHECKPOINT");
			List lststrItems =
					this.getDisplay().getWidgetResourceProvider().
							fetchStrings(this.getIdentifier(), STR_ITEMS);
			log.trace("Initializing text selection items from resources");
			// Items load before the text, so a resource text equal to an item selects that item
			// instead of appending a copy.
			Iterator istrItem = lststrItems.iterator();
			while (istrItem.hasNext())
			{
				String[] astrItemAndData =
						StringUtils.split((String)istrItem.next(), '=');
				// Entries have the form "item=data". StringUtils.split drops empty tokens, so
				// "a=b" gives item a with data b, "a" gives no data, "=b" gives item b with no
				// data, and "a=b=c" keeps only b as data.
				this.addItem(
						astrItemAndData[0],
						astrItemAndData.length > 1 ? astrItemAndData[1] : null);
			}
			log.debug("Done initializing text selection items from resources");
			// This may fail if no TEXT is defined for the text selection in
			// resources, which is fine.
			this.setText(
					this.getDisplay().getWidgetResourceProvider().
							fetchString(this.getIdentifier(), STR_TEXT));
		}
		catch (XMissingObject exmissing)
		{
			// It is fine if the text or items entries are missing from resources
		}
		catch (Exception ex)
		{
			// This should not happen on construction successful up to this
			// point, so be safe and just log it
			log.warn("Failed to set default text selection items", ex);
		}
		// Default compact status to false and then try resources
		this.setCompact(false);
		// The setCompact(false) call above ensures the compact attribute is present even without a
		// resource entry. Only a value equal to "true", ignoring case, turns it on.
		try
		{
			if (this.getDisplay().getWidgetResourceProvider().fetchString(
					this.getIdentifier(), "compact").equalsIgnoreCase("true"))
			{
				this.setCompact(true);
			}
		}
		catch (XMissingObject exignore)
		{
			// Try resources - ignore exceptions if not found
		}
		try
		{
			if (this.getDisplay().getWidgetResourceProvider().fetchString(
					this.getIdentifier(), STR_AUTO_ACCEPT).equalsIgnoreCase(
							"true"))
			{
				// The autoAccept attribute is written only through setAutoAccept, so the element
				// lacks it unless this resource is "true" or a caller sets it.
				this.setAutoAccept(true);
			}
		}
		catch (XMissingObject exignore)
		{
			// Try resources - ignore exceptions if not found
		}
	}

	/**
	 * Provides the number of spaces to use between items as padding when
	 * generating the fixed length representation. The default is 1.
	 */
	@Override
	public int getSelectionPadding()
	{
		return this.cchSelectionPadding;
	}
	
	/**
	 * Sets the number of spaces to use between items as padding when
	 * generating the fixed length representation.
	 */
	@Override
	public void setSelectionPadding(int _cchSelectionPadding)
	{
		this.cchSelectionPadding = _cchSelectionPadding;
	}

	/**
	 * Overridden to set the selected item from the web value.
	 */
	@Override
	public void updateWidget(String _strValue)
	{
		if (_strValue == null)
		{
			throw new XInvalidArg("Web value is null");
		}
		log.trace(
				"Setting selected item from web value [" + _strValue + "]");

		// First try - see if the value is one of the previously added items
		if (this.lstItems.indexOf(_strValue) >= 0)
		{
			this.selectItem(_strValue);
			return;
		}
		try
		{
			// Web values count from 1, so "3" selects index 2. Non-numeric text, or an index out
			// of range, is only logged and leaves the selection unchanged.
			int idxSelection = Integer.parseInt(_strValue);
			// Web indexes from 1 not 0
			idxSelection--;
			this.selectItem(idxSelection);
		}
		catch (Exception ex)
		{
			// Cast and parse errors okay - but log
			log.warn("Failed to select item from web value as index", ex);
		}
	}    

	/**
	 * Overridden to true always.
	 */
	@Override
	public boolean isInteractive()
	{
		return true;
	}
	
	/**
	 * Overridden to return list of Strings.
	 */
	@Override
	public List getItems()
	{
		// This is the backing list itself. Changes made through it skip the item elements and the
		// data list.
		return this.lstItems;
	}
	
	/**
	 * Sets up the list of String items to employ to display and
	 * select from.  May not receive nulls. There is no default.
	 */
	@Override
	public void setItems(List<String> _lststrItems) throws XInvalidRequest
	{
		if (_lststrItems == null)
		{
			throw new XInvalidArg(
					"List of selection items may not be null for {0}",
					this);
		}
		// The text list, the data list and the item elements are rebuilt together so positions
		// stay aligned. Every item starts unselected with no data.
		this.lstItems.clear();
		this.lstItemData.clear();
		this.idxSelected = -1;
		Element eItems = this.getElement().element(QNM_ELEMENT_ITEMS);
		eItems.clearContent();
		Iterator istrItem = _lststrItems.iterator();
		while (istrItem.hasNext())
		{
			String strItem = (String)istrItem.next();
			lstItems.add(strItem);
			lstItemData.add(null);
			Element eItem = new DefaultElement(QNM_ELEMENT_ITEM);
			eItem.setText(strItem);
			eItem.add(new DefaultAttribute(QNM_ATT_ITEM_SELECTED, Boolean.FALSE.toString()));
			eItems.add(eItem);
		}
	}

	/**
	 * Overridden to return the currently selected item,
	 * or an empty string if there is no current selection.
	 */
	@Override
	public String getText()
	{
		if (this.idxSelected != -1)
		{
			return (String)lstItems.get(this.idxSelected);
		}
		return "";
	}
	
	/**
	 * Overridden to simply select the matching item if
	 * the text matches one of the items in the list.  Otherwise, it
	 * is added to the end of the list and it is immediately selected
	 * also.
	 */
	@Override
	public void setText(String _strText) throws XInvalidArg
	{
		// Select the text if it exists in the list
		this.selectItem(_strText);
		// If it didn't then just add it to the tail of the list and select
		// it explicitly
		if (this.lstItems.indexOf(_strText) < 0)
		{
			// Appending happens whenever the text is missing from the list, whether or not
			// another item is selected. Null text never
			// gets here, because selectItem rejects it with XInvalidArg. The text list, the data
			// list and the element are appended together so their positions stay aligned.
			this.lstItems.add(_strText);
			this.lstItemData.add(null);
			Element eItem = new DefaultElement(QNM_ELEMENT_ITEM);
			eItem.setText(_strText);
			eItem.add(new DefaultAttribute(QNM_ATT_ITEM_SELECTED, "false"));
			this.getElement().element(QNM_ELEMENT_ITEMS).add(eItem);
			// Now that it is in the list this selection will succeed
			this.selectItem(_strText);
		}
	}

	/**
	 * Returns the data attached to the currently selected item.
	 */
	@Override
	public String getSelectedItem()
	{
		// With no selection the index is -1 and getItem throws XInvalidRequest. This returns the
		// attached data, not the item text.
		return (String)this.getItem(this.getSelectedIndex());
	}

	/**
	 * Returns the currently selected item in the list of items, or
	 * -1 if there is no current selection.
	 */
	@Override
	public int getSelectedIndex()
	{
		return this.idxSelected;
	}

	/**
	 * Select the item in the list of selection items, or
	 * do nothing if it doesn't exist in the list.
	 */
	@Override
	public void selectItem(String _strItem) throws XInvalidArg
	{
		if (_strItem == null)
		{
			throw new XInvalidArg(
					"Item may not be null for {0}", this);
		}
		int idxMatched = this.lstItems.indexOf(_strItem);
		if (idxMatched >= 0)
		{
			selectItem(idxMatched);
		}
	}

	/**
	 * Select the item in the list of selection items by index,
	 * throwing an exception if the index is out of bounds.
	 */
	@Override
	public void selectItem(int _idx) throws XInvalidRequest
	{
		// The range check runs before anything changes, so a rejected index keeps the previous
		// selection and its selected attribute.
		if (_idx < 0 || _idx >= lstItems.size())
		{
			throw new XInvalidRequest("Item index out of range for {0}", this);
		}
		// Turn off current selection
		if (this.idxSelected >= 0)
		{
			// Item elements under items are kept in the same order as lstItems, and XPath
			// positions start at 1, so index 0 maps to item[1]. The old selection is cleared
			// before idxSelected changes because the old index is what locates the element to
			// reset.
			Element eItemCurrentSelection =
					(Element)this.getElement().element(QNM_ELEMENT_ITEMS).selectSingleNode(
							QNM_ELEMENT_ITEM.getName() + "[" +
							(this.idxSelected + 1) + "]");
			eItemCurrentSelection.attribute(QNM_ATT_ITEM_SELECTED).setText(Boolean.FALSE.toString());
		}
		// Change current selection
		this.idxSelected = _idx;
		Element eItemNewSelection = (Element)this.getElement().element(QNM_ELEMENT_ITEMS).selectSingleNode(
				QNM_ELEMENT_ITEM.getName() + "[" + (this.idxSelected + 1) +
				"]");
		eItemNewSelection.attribute(QNM_ATT_ITEM_SELECTED).setText(Boolean.TRUE.toString());
	}

	/**
	 * Overridden to throw exception if the index is out of bounds
	 * or just return the item at the specified index otherwise.
	 */
	@Override
	public String getDisplayString(int _idx) throws XInvalidRequest
	{
		if (_idx < 0 || _idx >= lstItems.size())
		{
			throw new XInvalidRequest("Item index out of range for {0}", this);
		}
		return (String)lstItems.get(_idx);
	}

	/**
	 * Overridden to simply set the item.
	 */
	@Override
	public void setItem(int _idx, String _strItem)
			throws XInvalidArg, XInvalidRequest
	{
		if (_strItem == null)
		{
			throw new XInvalidArg(
					"Item may not be null for {0}", this);
		}
		if (_idx < 0 || _idx >= lstItems.size())
		{
			throw new XInvalidRequest("Item index out of range for {0}", this);
		}
		// Only the text changes. Attached data and the selected attribute stay with the position.
		lstItems.set(_idx, _strItem);
		Element eItem = (Element)this.getElement().element(QNM_ELEMENT_ITEMS).selectSingleNode(
				QNM_ELEMENT_ITEM.getName() + "[" + (_idx + 1) + "]");
		eItem.setText(_strItem);
	}

	/**
	 * Overridden to simply add the item with the data.
	 */
	@Override
	public int addItem(String _strItem, Object _objItemData) throws XInvalidArg
	{
		if (_strItem == null)
		{
			throw new XInvalidArg(
					"Item may not be null for {0}", this);
		}
		// Duplicates are not checked for
		lstItems.add(_strItem);
		lstItemData.add(_objItemData);
		Element eItem = new DefaultElement(QNM_ELEMENT_ITEM);
		eItem.setText(_strItem);
		eItem.add(new DefaultAttribute(QNM_ATT_ITEM_SELECTED, Boolean.FALSE.toString()));
		this.getElement().element(QNM_ELEMENT_ITEMS).add(eItem);
		return this.idxSelected;
	}

	/**
	 * Returns the item data (or null if not present), throwing an
	 * exception if the index is out of bounds.
	 */
	@Override
	public Object getItem(int _idx) throws XInvalidRequest
	{
		if (_idx < 0 || _idx >= lstItems.size())
		{
			throw new XInvalidRequest("Item index out of range for {0}", this);
		}
		return lstItemData.get(_idx);
	}

	/**
	 * This provides the ability to attach data to an existing item
	 * that may impact the visualization of the text selection.  This
	 * can be useful in cases when fields match in display and return
	 * value.
	 */
	public void setItemData(int _idx, Object _objItemData) throws XInvalidRequest
	{
		if (_idx < 0 || _idx >= lstItems.size())
		{
			throw new XInvalidRequest("Item index out of range for {0}", this);
		}
		// Data is held only in memory and the element is not changed.
		lstItemData.set(_idx, _objItemData);
	}

	/**
	 * Not supported; does nothing.
	 */
	@Override
	public void addItemsMocaRs(MocaResults rs)
	{
	}

	/**
	 * Not supported; returns null.
	 */
	@Override
	public String preProcessCommandString(String commandString)
	{
		return null;
	}

	/**
	 * Not supported; does nothing.
	 */
	@Override
	public void clear()
	{
	}

	/**
	 * Not supported; returns null.
	 */
	@Override
	public IVirtualKey performInteraction() throws XFormAlreadyOnStack
	{
		return null;
	}

	/**
	 * Not supported; returns null.
	 */
	@Override
	public LinkedList<String> getRetFields()
	{
		return null;
	}

	/**
	 * Not supported; does nothing.
	 */
	@Override
	public void setRetFields(String csvFields)
	{
	}

	/**
	 * Not supported; returns null.
	 */
	@Override
	public LinkedList<String> getDspFields()
	{
		return null;
	}

	/**
	 * Not supported; does nothing.
	 */
	@Override
	public void setDspFields(String csvFields)
	{
	}

	/**
	 * Returns the length of the selected item, or 0 if there is
	 * no current selection.
	 */
	@Override
	public int getLength()
	{
		if (this.idxSelected != -1)
		{
			return ((String)lstItems.get(this.idxSelected)).length();
		}
		return 0;
	}

	/**
	 * Indicates whether this text selection will produce compact
	 * display output.
	 */
	@Override
	public boolean isCompact()
	{
		return this.fCompact;
	}

	/**
	 * Sets whether this text selection will produce compact
	 * display output by including a compact attribute in the
	 * built in DTO.
	 */
	@Override
	public void setCompact(boolean _fCompact)
	{
		String strCompact = Boolean.toString(_fCompact);
		Attribute attrCompact = this.getElement().attribute(QNM_ATT_COMPACT);
		if (attrCompact == null)
		{
			// An existing attribute is reused so the element never carries two compact attributes.
			// The flag is updated to match.
			this.getElement().add(new DefaultAttribute(QNM_ATT_COMPACT, strCompact));
		}
		else
		{
			attrCompact.setText(strCompact);
		}
		this.fCompact = _fCompact;
	}

	/**
	 * Indicates whether this text selection will auto accept
	 * as soon as a selection is made.
	 */
	@Override
	public boolean isAutoAccept()
	{
		return this.fAutoAccept;
	}

	/**
	 * Sets whether this text selection will auto accept
	 * as soon as a selection is made.
	 */
	@Override
	public void setAutoAccept(boolean _fAutoAccept)
	{
		String strAutoAccept = Boolean.toString(_fAutoAccept);
		Attribute attrAutoAccept = this.getElement().attribute(QNM_ATT_AUTO_ACCEPT);
		if (attrAutoAccept == null)
		{
			// An existing attribute is reused rather than added again, and the flag is kept in
			// step with it.
			this.getElement().add(new DefaultAttribute(QNM_ATT_AUTO_ACCEPT, strAutoAccept));
		}
		else
		{
			attrAutoAccept.setText(strAutoAccept);
		}
		this.fAutoAccept = _fAutoAccept;
	}

	/**
	 * Overridden to return false.
	 */
	@Override
	public boolean isCircularNavigation()
	{
		return false;
	}

	/**
	 * Overridden to do nothing.
	 */
	@Override
	public void setCircularNavigation(boolean circularNavigation)
	{
	}

	/**
	 * Overridden to return false.
	 */
	@Override
	public boolean isShowMarkers()
	{
		return false;
	}

	/**
	 * Overridden to do nothing.
	 */
	@Override
	public void setShowMarkers(boolean showMarkers)
	{
	}

	/**
	 * Overridden to return false.
	 */
	@Override
	public boolean isShowSelection()
	{
		return false;
	}

	/**
	 * Overridden to do nothing.
	 */
	@Override
	public void setShowSelection(boolean showSelection)
	{
	}

	/**
	 * Overridden to return 0.
	 */
	@Override
	public int getItemLines()
	{
		return 0;
	}

	/**
	 * Overridden to do nothing.
	 */
	@Override
	public void setItemLines(int itmLines)
	{
	}

	/**
	 * Returns the list of widget actions registered with this
	 * interactive widget.
	 */
	@Override
	public List getWidgetActions()
	{
		return this.delegateValidated.getWidgetActions();
	}

	/**
	 * Add an action validator to this interactive widget.
	 */
	@Override
	public void addWidgetAction(IWidgetActionValidator _validator)
			throws XInvalidArg, XInvalidRequest
	{
		this.delegateValidated.addWidgetAction(_validator);
	}

	/**
	 * Remove the validator from this interactive widget.
	 */
	@Override
	public void removeValidator(IWidgetActionValidator _validator)
			throws XInvalidArg, XInvalidRequest
	{
		this.delegateValidated.removeValidator(_validator);
	}

	/**
	 * Returns true if this widget has currently the focus,
	 * and therefore, receives events.
	 */
	@Override
	public boolean hasFocus()
	{
		return this.delegateInteractiveWidget.hasFocus();
	}
	
	/**
	 * This widget requests to gain focus.
	 */
	@Override
	public void gainFocus()
	{
		this.delegateInteractiveWidget.gainFocus();
	}
	
	/**
	 * This widget requests to lose the focus.
	 */
	@Override
	public void loseFocus()
	{
		this.delegateInteractiveWidget.loseFocus();
	}

	/**
	 * The compact attribute name.
	 */
	private static final QName QNM_ATT_COMPACT = new QName("compact");
	
	/**
	 * The auto accept attribute name.
	 */
	private static final QName QNM_ATT_AUTO_ACCEPT = new QName("autoAccept");
	
	/**
	 * Element for the text selection widget.
	 */
	private static final QName QNM_ELEMENT_TEXT_SELECTION = new QName("textSelection");

	/**
	 * Element for the items list of this widget.
	 */
	private static final QName QNM_ELEMENT_ITEMS = new QName("items");

	/**
	 * Element for an item.
	 */
	private static final QName QNM_ELEMENT_ITEM = new QName("item");
	
	/**
	 * Selected attribute for an item indicating whether
	 * it is currently selected.
	 */
	private static final QName QNM_ATT_ITEM_SELECTED =
			new QName("selected");

	/**
	 * Resource bundle keys.
	 */
	private static final String STR_TEXT = "text";
	private static final String STR_ITEMS = "items";
	private static final String STR_AUTO_ACCEPT = "autoAccept";
	
	/**
	 * Class-level logger.
	 */
	private static final Logger log = Logger.getLogger(CTextSelection.class);

	/**
	 * Serialization id.
	 */
	private static final long serialVersionUID = 6822820703436650674L;
	
	/**
	 * The list of selection items.
	 */
	private LinkedList lstItems;
	
	/**
	 * The list of data associated with each of
	 * the selection items. The indexes of this list
	 * are in sync with the items.
	 */
	private LinkedList lstItemData;
	
	/**
	 * The currently selected item.
	 */
	private int idxSelected;
	
	/**
	 * Compact display mode status.
	 */
	private boolean fCompact;
	
	/**
	 * Auto accept mode status.
	 */
	private boolean fAutoAccept;
	
	/**
	 * The number of spaces to use between items when
	 * generating the fixed length representation.
	 */
	private int cchSelectionPadding;

	/**
	 * The delegate used for composition of validation functionality
	 * of the backing widget model.
	 */
	private CWidgetActionPerformedDelegate delegateValidated;

	/**
	 * Delegate that performs default implementation of interactive
	 * widget interface.
	 */
	private CInteractiveWidgetDelegate delegateInteractiveWidget;

}
