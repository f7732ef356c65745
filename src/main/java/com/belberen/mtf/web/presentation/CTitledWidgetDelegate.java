package com.belberen.mtf.web.presentation;

import com.belberen.mtf.foundation.presentation.ITitled;
import com.belberen.mtf.foundation.presentation.IWidget;

import java.io.Serializable;

import org.dom4j.Attribute;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;

/**
 * Implementation of the titled functionality.
 * Setting it will add, change or remove the title attribute.
 */
public class CTitledWidgetDelegate implements ITitled, Serializable
{

	public CTitledWidgetDelegate(IWidget _widget)
	{
		// _widget must also implement IElementProvider, because setTitle casts it to reach the
		// element.
		this.widget = _widget;
	}

	/**
	 * Returns the title for this element.
	 */
	@Override
	public String getTitle()
	{
		return this.strTitle;
	}

	/**
	 * Sets the title of this widget.
	 * This may impact the display for the widget.
	 */
	@Override
	public void setTitle(String _strTitle)
	{
		// Change the attribute
		Attribute attrMask =
			((IElementProvider)this.widget).getElement().attribute(QNM_ATT_TITLE);
		// A null title removes the attribute if present. Otherwise the attribute is added or
		// overwritten.
		if (attrMask == null && _strTitle != null)
		{
			((IElementProvider)this.widget).getElement().add(
					new DefaultAttribute(QNM_ATT_TITLE, _strTitle));
		}
		else if(_strTitle == null)
		{
			if (attrMask != null)
			{
				((IElementProvider)this.widget).getElement().remove(attrMask);
			}
		}
		else
		{				
			attrMask.setText(_strTitle);
		}
		
		// Save the title
		this.strTitle = _strTitle;
	}

	private IWidget widget;
	
	/**
	 * The window title for this widget.
	 */
	private String strTitle;

	/**
	 * Attribute holding the title.
	 */
	private static final QName QNM_ATT_TITLE = new QName("title");

	/**
	 * Serialization id.
	 */
	private static final long serialVersionUID = -6306027342458074512L;
}
