package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.IBitmapImage;
import com.belberen.mtf.foundation.presentation.ICheckBox;
import com.belberen.mtf.foundation.presentation.IDateEntryField;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ILabel;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITextGrid;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.ITimeEntryField;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.QName;
import org.dom4j.tree.DefaultElement;

/**
 * A container rendered as a "segment" element. The elements of its child widgets live under one
 * "widgets" child, and add and remove keep that child in step with the superclass widget list.
 */
public class CFormSegment extends AContainer implements IFormSegment
{
	// 
	// private data members
	//
	private String displaySequence;

	// delegate for titled functionality of interface IFormSegment
	private CTitledWidgetDelegate delegateTitled;

	// delegate implementation for IInteractiveWidget
	private CInteractiveWidgetDelegate delegateInteractiveWidget;

	// 
	// constructor: populates super class with arguments, sets the title and
	// display sequence of this instance, and creates the widgets child
	// element of the superclass element
	//
	public CFormSegment(String _strWidgetId, IDisplay _display, 
		IForm _frmParent, boolean _fTitled) throws XFailedRequest
    {
		super(_strWidgetId, _display, _frmParent);
		// The element is renamed before the delegates are built. Both delegates must exist before
		// setTitle below, since setTitle forwards to delegateTitled. The interactive delegate also
		// writes hasFocus="false" onto this element at once.
		getElement().setQName(QNM_ELEMENT_FORM_SEGMENT); 
		delegateInteractiveWidget = new CInteractiveWidgetDelegate(this);
		delegateTitled = new CTitledWidgetDelegate(this);
		
		// The web display has no terminal connection and so no terminal type: the terminal-specific
		// key below is never found and the bare identifier's sequence applies.
		String terminalType = "";
		
		// retrieve the title of this resource
		if (_fTitled)
		{
			// Any failure other than a missing resource, including one from the fallback setTitle,
			// is only logged. Construction goes on with whatever title the delegate already holds.
			try
			{
				try
				{
					// fetch title resource with same identifier as this form
					setTitle(getDisplay().getWidgetResourceProvider().fetchString(
						getIdentifier(), "title"));
				}
				catch (XMissingObject exmissing)
				{
					// default to identifier
					setTitle(_strWidgetId);
				}
			}
			catch (Exception ex)
			{
				log.warn("Unable to set title for [" + getIdentifier() + "]", 
					ex);
			}
		}
		else
		{
			// An untitled segment still gets an empty title, so a title is set on both paths.
			setTitle("");
		}
		try {
            // attempt to obtain the display sequence resource for this widget
            // and the specific terminal type
            // default to empty string if the resource is unavailable
            displaySequence = "";
            // The terminal-specific key is tried first, then the bare identifier; for identifier
            // "seg" and terminal type "T" the keys are "seg.T", then "seg". Only XMissingObject
            // falls through. If both are missing, the sequence stays the empty string set above,
            // and any other exception escapes the constructor.
            displaySequence = getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId + "." + terminalType, "displaySequence");
        } catch (XMissingObject exignore) {
            try {
                // attempt to obtain the display sequence resource for this widget
                // default to empty string if the resource is unavailable
                displaySequence = getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId, "displaySequence");
            } catch (XMissingObject error) {
                // Fail Quietly
            }
        }
		// log display sequence if available
		if (displaySequence.length() > 0)
		{
			// Only a non-empty sequence is logged.
			log.trace("Display sequence set to [" + displaySequence + "]");
		}

		// add widgets subelement to the element defining this superclass part
		// object
		getElement().add(new DefaultElement(QNM_ELEMENT_WIDGETS));
		
		// Runs last, once the element carries its segment name, focus attribute, title and widgets
		// child.
		prepareCommands();
    }

	//
	// method add:
	//
	// - adds the widget to this instances elements under the widgets child
	// - calls superclass add method to add object to elementWidgets under
	//   this instances element
	//
	public void add(IWidget _widget) throws XInvalidArg, XInvalidRequest
	{
		// add widget to the widgets element of this instance, then call the 
		// superclass add method
		try
		{
			// The element goes into the tree before the superclass learns of the widget; if this
			// fails, super.add is not reached and the container list is unchanged. dom4j refuses a
			// node that already has a parent, so adding the same widget twice ends here as
			// XInvalidRequest. A widget that is not an IElementProvider also ends here.
			getElement().element(QNM_ELEMENT_WIDGETS).add(
				((IElementProvider)_widget).getElement());
		}
		catch (Exception ex)
		{
			throw new XInvalidRequest(ex, "Failed to add widget [" +
				_widget.getIdentifier() + "] to segment");
		}
		super.add(_widget);
	}

	//
	// method remove:
	//
	// - removes the widget from the stored widgets list within the 
	//   superclass Container
	// - removes element associated with this widget from the elementWidget
	//   part of this object's element tree
	//
	public void remove(IWidget _widget) throws XInvalidArg, XInvalidRequest
	{
		// remove the widget from this segment using the superclass
		// implementation
		super.remove(_widget);
		
		// remove the widget's element from this instance element's widget
		// subelement
		try
		{
			// The widget has already left the superclass list, so a failure here is only logged,
			// not thrown. dom4j's remove of an element that is not a child just returns false.
			getElement().element(QNM_ELEMENT_WIDGETS).remove(
				((IElementProvider)_widget).getElement());
		}
		catch (Exception ex)
		{
			log.warn("Failed to remove widget [" + _widget.getIdentifier() + 
				"] from segment", ex);
		}
	}
	
	// text grids are not supported by this segment
	public ITextGrid createTextGrid(String _strTextGridId, int _cCols, int _cRows) throws XFailedRequest
	{
		ITextGrid txtgrid = null;
		return txtgrid;
    }

	// bitmap images are not supported by this segment
	public IBitmapImage createBitmapImage(String _strBitmapId) throws XInvalidArg, XFailedRequest
	{
		return null;
	}

	public IBitmapImage createBitmapImage(String _strBitmapId, String _strFilename) throws XInvalidArg, XFailedRequest
	{
		return null;
	}
	
	// method createCheckBox:
	// 
	// - creates an ICheckBox object, adds it to this segment container, 
	//   returns the object
	public ICheckBox createCheckBox(String _strCheckBoxId)
		throws XInvalidArg, XFailedRequest
	{
		// Any exception from construction or add, XInvalidArg included, reaches the caller as
		// XFailedRequest naming this segment.
		try
		{
			// create the check box, add it to this segment, and return
			ICheckBox ckbx = new CCheckBox(_strCheckBoxId, getDisplay(), 
				this);
			add(ckbx);
			return ckbx;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create check box on " + 
				"form segment [" + getIdentifier() + "]");
		}
	}

	// method createDateEntryField:
	//
	// - creates a new IDateEntryField instance with a unique key identifier, 
	//   registers the instance with the superclass Container
	// - returns the IDateEntryField instance created by this method
	public IDateEntryField createDateEntryField(String _strFieldId) throws XInvalidArg, XFailedRequest
	{
		try
		{
			// create the date entry field, add it to this segment, and return
			IDateEntryField fld = new CDateEntryField(_strFieldId, getDisplay(),
				this);
			add(fld);
			return fld;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create date entry field " +
				"on form segment [" + getIdentifier() + "]");
		}
	}
	
	// method createDateEntryField:
	//
	// - creates a new IDateEntryField instance with a unique key identifier, 
	//   labels it with a new ILabel instance that has its own key identifier, 
	//   registers both with the superclass Container
	// - returns the IDateEntryField instance created by this method
	public IDateEntryField createDateEntryField(String _strFieldId, String _strLabelId) throws XInvalidArg, XFailedRequest
	{
		try
		{
			// build and add the label
			ILabel lbl = new CLabel(_strLabelId, getDisplay(), this);
			// The label is added before the field, so its element comes first under widgets. If a
			// later step throws, the label stays in this segment.
			add(lbl);

			// build and add the date entry field
			IDateEntryField fld = new CDateEntryField(_strFieldId, getDisplay(),
				this);
			add(fld);

			// associate label with field object
			lbl.setLabelFor(fld);
			return fld;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create date entry field " +
				"on form segment [" + getIdentifier() + "]");
		}
	}

	
	// method createTimeEntryField:
	//
	// - creates a new ITimeEntryField instance with a unique key identifier, 
	//   registers the instance with the superclass Container
	// - returns the ITimeEntryField instance created by this method
	public ITimeEntryField createTimeEntryField(String _strFieldId) throws XInvalidArg, XFailedRequest
	{
		try
		{
			// create the time entry field, add it to this segment, and return
			ITimeEntryField fld = new CTimeEntryField(_strFieldId, getDisplay(),
				this);
			add(fld);
			return fld;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create time entry field " +
				"on form segment [" + getIdentifier() + "]");
		}
	}

	// method createTimeEntryField:
	//
	// - creates a new ITimeEntryField instance with a unique key identifier, 
	//   labels it with a new ILabel instance that has its own key identifier, 
	//   registers both with the superclass Container
	// - returns the ITimeEntryField instance created by this method
	public ITimeEntryField createTimeEntryField(String _strFieldId, String _strLabelId) throws XInvalidArg, XFailedRequest
	{
		try
		{
			// build and add the label
			ILabel lbl = new CLabel(_strLabelId, getDisplay(), this);
			add(lbl);
			
			// build and add the time entry field
			ITimeEntryField fld = new CTimeEntryField(_strFieldId, getDisplay(), this);
			add(fld);
			
			// associate label with field object
			lbl.setLabelFor(fld);
			return fld;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create time entry field " +
				"on form segment [" + getIdentifier() + "]");
		}
	}
	public IEntryField createEntryField(String _strFieldId) throws XInvalidArg, XFailedRequest
	{
		try
		{
			// create entry field, add it to this segment, and return it
			IEntryField fld = new CEntryField(_strFieldId, getDisplay(), this);
			add(fld);
			return fld;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create entry field " +
				"on form segment [" + getIdentifier() + "]");
		}
	}

	public IEntryField createEntryField(String _strFieldId, String _strLabelId) throws XInvalidArg, XFailedRequest
	{
		try
		{
			// build and add the label
			ILabel lbl = new CLabel(_strLabelId, getDisplay(), this);
			add(lbl);

			// build and add the entry field
			IEntryField fld = new CEntryField(_strFieldId, getDisplay(), this);
			add(fld);

			// associate label with field object and return field
			lbl.setLabelFor(fld);
			// Only the labelled entry field variants also link the field back to its label. The
			// date, time and text selection variants set the labelFor side alone.
			fld.setAssociatedLabel(lbl);
			return fld;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create entry field " +
				"on form segment [" + getIdentifier() + "]");
		}
	}

	public IEntryField createEntryField(String _strFieldId, String _strLabelId, String _strFieldMask, IWidgetActionValidator _validator) throws XInvalidArg, XFailedRequest
	{
		try
		{
			// build and add the label
			ILabel lbl = new CLabel(_strLabelId, getDisplay(), this);
			add(lbl);

			// build and add the entry field
			IEntryField fld = new CEntryField(_strFieldId, getDisplay(), this);
			// A null mask or validator is skipped. Both are applied before add, so the field is
			// configured by the time it joins the segment.
			if (_strFieldMask != null)
			{
				fld.setMask(_strFieldMask);
			}
			if (_validator != null)
			{
				fld.addWidgetAction(_validator);
			}
			add(fld);

			// associate label with field object and return field
			lbl.setLabelFor(fld);
			fld.setAssociatedLabel(lbl);
			return fld;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create entry field " +
				"on form segment [" + getIdentifier() + "]");
		}
	}

	public IStaticText createStaticText(String _strTextId)
		throws XInvalidArg, XFailedRequest
	{
		try
		{
			// create the static text widget, add it to this segment, and return
			IStaticText txt = new CStaticText(_strTextId, getDisplay(), this);
			add(txt);
			return txt;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create static text on " + 
				"form segment [" + getIdentifier() + "]");
		}
	}
	
	public IStaticText createStaticText(String _strTextId, int _nAlignment)
		throws XInvalidArg, XFailedRequest
	{
		try
		{
			// create the static text widget, add it to this segment, and return
			IStaticText txt = new CStaticText(_strTextId, getDisplay(), this);
			// Alignment is applied before the widget is added.
			txt.setAlignment(_nAlignment);
			add(txt);
			return txt;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create static text on " + 
				"form segment [" + getIdentifier() + "]");
		}
	}

	// method createTextSelection:
	// 
	// - creates the ITextSelection object, adds it to this segment container, 
	//   returns the object
	public ITextSelection createTextSelection(String _strSelectionId)
		throws XInvalidArg, XFailedRequest
	{
		try
		{
			// create the text selection object, add it to this segment, and 
			// return the selection
			ITextSelection txtsel = new CTextSelection(_strSelectionId,
				getDisplay(), this);
			add(txtsel);
			return txtsel;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create text selection on " +
				"form segment [" + getIdentifier() + "]");
		}
	}

	// method createTextSelection:
	// 
	// - creates the ITextSelection object, labels it with a newly created
	//   ILabel with a separate identifier key, adds both to this segment
	//   container, returns the selection object
	public ITextSelection createTextSelection(String _strSelectionId,
		String _strLabelId) throws XInvalidArg, XFailedRequest
	{
		try
		{
			// build and add the label
			ILabel lbl = new CLabel(_strLabelId, getDisplay(), this);
			add(lbl);
			
			// create the text selection object, add it to this segment, and 
			// return the selection
			ITextSelection txtsel = new CTextSelection(_strSelectionId,
				getDisplay(), this);
			add(txtsel);

			// associate label with this text selection
			lbl.setLabelFor(txtsel);
			return txtsel;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create text selection on " +
				"form segment [" + getIdentifier() + "]");
		}
	}

	//
	// method createTextSelection:
	//
	// - creates the ITextSelection object, labels it with a newly created
	//   ILabel with a separate identifier key, adds both to this segment
	//   container, returns the selection object
	//
	// additionally, sets the items passed in via _lststrSelectionItems and
	// adds the given validator to the selection, when these are supplied

	public ITextSelection createTextSelection(String _strSelectionId,
		String _strLabelId, List _lststrSelectionItems,
		IWidgetActionValidator _validator) throws XInvalidArg,
		XFailedRequest
	{
		try
		{
			// build and add the label
			ILabel lbl = new CLabel(_strLabelId, getDisplay(), this);
			add(lbl);
			
			// create the text selection object, set its items if given, and
			// add it to this segment
			ITextSelection txtsel = new CTextSelection(_strSelectionId,
				getDisplay(), this);
			// Null items leave the selection's own items. Unlike in createEntryField, the
			// validator is attached after the selection has been added.
			if (_lststrSelectionItems != null)
				txtsel.setItems(_lststrSelectionItems);
			add(txtsel);

			// associate label with this text selection
			lbl.setLabelFor(txtsel);

			// add the validator to the selection if given
			if (_validator != null)
				txtsel.addWidgetAction(_validator);

			return txtsel;
		}
		catch (Exception ex)
		{
			throw new XFailedRequest(ex, "Failed to create text selection on " +
				"form segment [" + getIdentifier() + "]");
		}
	}
	
	public IInteractiveWidget getLowestFocusedWidget()
    {
	    return null;
    }
	
	public IVirtualKey performInteraction() throws XFormAlreadyOnStack
    {
	    return null;
    }
	
	public void clear()
    {
    	
    }

	///////////////////////////////////////////////////////////////////////////
	// interface delegation: IInteractiveWidget
	///////////////////////////////////////////////////////////////////////////

	//
	// method IInteractiveWidget.hasFocus:
	//
	// - simply delegates operations through to the delegate
	//
	public boolean hasFocus()
	{
		return delegateInteractiveWidget.hasFocus();
	}
	public void gainFocus()
	{
		delegateInteractiveWidget.gainFocus();
	}
	public void loseFocus()
	{
		delegateInteractiveWidget.loseFocus();
	}
	
	public String preProcessCommandString(String commandString)
    {
	    return null;
    }


	///////////////////////////////////////////////////////////////////////////
	// interface delegation: ITitledWidget
	///////////////////////////////////////////////////////////////////////////

	//
	// method ITitledWidget.getTitle:
	//
	// - simply delegates getTitle through to the delegate
	//
	public String getTitle()
	{
		return delegateTitled.getTitle();
	}

	//
	// method ITitledWidget.setTitle:
	//
	// - simply delegates setTitle through to the delegate
	//
	public void setTitle(String _strTitle)
	{
		delegateTitled.setTitle(_strTitle);
	}
	
	//
	// method getDisplaySequence
	//
	// - returns the given display sequence for this form segment
	//
	public String getDisplaySequence()
	{
		return displaySequence;
	}

	private static final QName QNM_ELEMENT_FORM_SEGMENT = new QName("segment");
	protected static final QName QNM_ELEMENT_WIDGETS = new QName("widgets");

	// identifier for the serialVersionUID member
	private static final long serialVersionUID = 2785113980994090238L;

	// logger for this instance
	private static final Logger log = Logger.getLogger(CFormSegment.class);

}
