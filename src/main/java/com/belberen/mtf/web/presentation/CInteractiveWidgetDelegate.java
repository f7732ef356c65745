package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.io.Serializable;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;

/**
 * Keeps the focus flag, the hasFocus attribute on the widget's element, and a row and column for
 * one widget. The remaining IInteractiveWidget methods return null, false or zero, or do nothing.
 */
public class CInteractiveWidgetDelegate implements IInteractiveWidget, Serializable
{
	//
	// private data members
	//
	private IWidget widget;
	
	// flag which denotes whether the widget has focus
	private boolean fHasFocus;
	
	private int _row;
	private int _column;

	//
	// constructor:
	//
	// - sets the actual widget
	// - sets this instance as having no focus
	//
	public CInteractiveWidgetDelegate(IWidget _widget)
	{
		
		widget = _widget;
		// Writes hasFocus="false" at once, so the widget must already be an IElementProvider with
		// its element built when the delegate is created.
		updateFocusAttribute(false);
	}
	
	public boolean hasFocus()
	{
		return fHasFocus;
	}
	
	public void gainFocus()
	{
		// inform parent of focus gain, if the parent allows such focus
		// transfer
		IContainer containerParent = ((IWidget)widget).getContainer();
		if (containerParent != null && 
			containerParent instanceof IInteractiveWidget)
			((IInteractiveWidget)containerParent).gainFocus();
		
		// update this instance, informing subelements
		updateFocusAttribute(true);
		fHasFocus = true;
		refresh();
	}
	
	public void loseFocus()
	{
		// inform parent of focus loss, if the parent allows such focus
		// transfer event
		IContainer containerParent = ((IWidget)widget).getContainer();
		// Loss is propagated up the same way, so an interactive parent loses focus whenever any
		// interactive child loses it.
		if (containerParent != null && 
			containerParent instanceof IInteractiveWidget)
			((IInteractiveWidget)containerParent).loseFocus();

		// update this instance, informing subelements
		updateFocusAttribute(false);
		fHasFocus = false;
		refresh();
	}
	
	//
	// method updateFocusAttribute:
	//
	// - updates the hasFocus attribute of the widget element, adding it if
	//   it is missing, to the value passed to this method
	//
	private void updateFocusAttribute(boolean _fHasFocus)
	{
		// attempt to obtain focus attribute for the widget element itself
		String strHasFocus = ((Boolean)_fHasFocus).toString();
		// The value is the text "true" or "false". An existing attribute is reused, so the element
		// never holds more than one hasFocus.
		Attribute attrHasFocus = 
			((IElementProvider)widget).getElement().attribute(
			QNM_ATT_HAS_FOCUS);
		if (attrHasFocus == null)
			((IElementProvider)widget).getElement().add(new DefaultAttribute(QNM_ATT_HAS_FOCUS, strHasFocus));
		else
			attrHasFocus.setText(strHasFocus);
	}

	public void refresh()
	{
		// traverse containment hierarchy up to the outermost container and
		// refresh it
		IWidget wgtContainer = widget;
		// Refresh always goes to the outermost container, found by following getContainer until
		// null, never to this widget itself.
		while (wgtContainer.getContainer() != null)
			wgtContainer = wgtContainer.getContainer();

		wgtContainer.refresh();
		
	}

	//
	//--- the following are not supported by this delegate
	//

	public IForm getBaseForm(IWidget widget)
	{
		return null;
	}
	
	public IContainer getContainer()
	{
		return null;
	}
	
	public Object getData()
	{
		return null;
	}
	
	public IDisplay getDisplay()
	{
		return null;
	}
	
	public String getHint()
	{
		return null;
	}
	
	public String getIdentifier()
	{
		return null;
	}
	
	public int getNumericConstantValue(String constant)
	{
		return 0;
	}
	
	public String getUniqueId()
	{
		return null;
	}
	
	public String getWidgetResourceValue(String widgetId,
	        String widgetResourceKey)
	{
		return null;
	}
	
	public String getWidgetResourceValue(String widgetId,
	        String widgetResourceKey, String terminalType)
	{
		return null;
	}
	
	public boolean isEnabled()
	{
		return false;
	}
	
	public boolean isInteractive()
	{
		return false;
	}
	
	public boolean isVisible()
	{
		return false;
	}
	
	public String preProcessCommandString(String commandString)
    {
	    return null;
    }
	
	public void setData(Object data)
	{
		
	}
	
	public void setEnabled(boolean enabled)
	{
		
	}
	
	public boolean setFocus()
	{
		return false;
	}
	
	public void setHint(String hint)
	{
		
	}
	
	public void setIdentifier(String widgetId) throws XInvalidArg
	{
		
	}
	
	public void setUniqueId(String _struuid)
	{
		
	}
	
	public void setVisible(boolean visible)
	{
		
	}
	
	public String getTag()
	{
		return null;
	}
	
	public void setTag(String _strTag)
	{
		
	}
	
	/**
	 * Row and column are only stored here; nothing on the element changes.
	 */
	public int getRow()
	{
		return _row;
	}
	
	public void setRow(int row)
	{
		_row = row;
	}
	
	public int getColumn()
	{
		return _column;
	}
	
	public void setColumn(int column)
	{
		_column = column;
	}

    
    public void addWidgetAction(IWidgetActionValidator _validator)
        throws XInvalidArg, XInvalidRequest
    {
        
    }

    
    public List getWidgetActions()
    {
        return null;
    }

    
    public void removeValidator(IWidgetActionValidator _validator)
        throws XInvalidArg, XInvalidRequest
    {
        
    }
    
	public void clear()
    {
    	
    }

	public IVirtualKey performInteraction() throws XFormAlreadyOnStack
    {
	    return null;
    }

	//
	// private static members
	//
	private static final QName QNM_ATT_HAS_FOCUS = new QName("hasFocus");

	// identifier for the serialVersionUID member
	private static final long serialVersionUID = -9129124179213710789L;	
	
}
