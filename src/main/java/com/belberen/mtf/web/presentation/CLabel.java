package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.ILabel;
import com.belberen.mtf.foundation.presentation.IWidget;

import org.dom4j.Attribute;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;

public class CLabel extends CStaticText implements ILabel
{
	//
	// private data elements
	//
	private IWidget widgetLabeled;

	// 
	// constructor: passes through construction arguments to super class,
	// renames the widget provider element to the label element
	//
	public CLabel(String _strWidgetId, IDisplay _display, 
		IContainer _container) throws XFailedRequest
	{
		super(_strWidgetId, _display, _container);
		// The element built by CStaticText is renamed to "label" once its constructor has run.
		getElement().setQName(QNM_ELEMENT_LABEL);
	}

	public IWidget getLabelFor()
	{
		return widgetLabeled;
	}

	public boolean isLabelFor(IWidget _widget) throws XInvalidArg
	{
		if (widgetLabeled == null)
			return false;
		return widgetLabeled.equals(_widget);
	}

	public void setLabelFor(IWidget _widget) throws XInvalidArg
	{
		// convert _widget into a IDREF string value
		String strIDREF = (_widget == null) ? null : _widget.getUniqueId();

		// update the value of the label's associated construct
		Attribute attrName = getElement().attribute(QNM_ATT_LABEL_FOR);
		if (attrName == null && strIDREF != null)
			getElement().add(new DefaultAttribute(QNM_ATT_LABEL_FOR, 
				strIDREF));
		else if (strIDREF == null)
		{
			if (attrName != null)
				getElement().remove(attrName);
		}
		else
			attrName.setText(strIDREF);
		// The field is updated on every path, so getLabelFor and isLabelFor follow the last call.
		widgetLabeled = _widget;
	}

	private static final QName QNM_ATT_LABEL_FOR = new QName("labelFor");
	private static final QName QNM_ELEMENT_LABEL = new QName("label");
	// identifier for the serialVersionUID member
	private static final long serialVersionUID = -4266069488356646174L;
}
