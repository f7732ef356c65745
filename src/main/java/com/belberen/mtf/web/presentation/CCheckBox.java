package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.ICheckBox;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;

/**
 * Web-based graphical implementation of the <code>ICheckBox interface</code>.
 *
 */
public class CCheckBox extends CStaticText implements ICheckBox, IInteractiveWidget, IWebMutableWidget {

	/**
	 * Constructor.
	 * 
	 * @param _strWidgetId
	 *            Widget identifier
	 * @param _display
	 *            Display that should contain the widget
	 * @param _container
	 *            The container that contains this field
	 * @throws XFailedRequest
	 *             Error encountered during object creation
	 */
	public CCheckBox(String _strWidgetId, IDisplay _display, IContainer _container) throws XFailedRequest {
		// The super constructor has already built a "widget" element with name, id and hint
		// attributes. Only its name is changed here, so those attributes are kept.
		super(_strWidgetId, _display, _container);
		getElement().setQName(QNM_ELEMENT_CHECKBOX);
		// The interactive delegate is still null while the super constructor runs, so focus
		// methods must not be reached from there.
		this.delegateInteractiveWidget = new CInteractiveWidgetDelegate(this);
		// Makes sure the checked attribute is present from construction on.
		this.setChecked(false);
	}

	/**
	 * @see IWebWidget#updateWidget(String)
	 */
	public void updateWidget(String _strValue) {
		if (_strValue == null)
			throw new XInvalidArg("Web value is null");

		// Figure out what the state should be
		boolean fWebCheckedState = false;
		// Only "checked" or "true", in any case, mean checked. Any other value, such as "on" or an
		// empty string, unchecks the box.
		if (_strValue.equalsIgnoreCase(STR_WEBVALUE_CHECKED) || _strValue.equalsIgnoreCase(STR_WEBVALUE_CHECKED_ALT))
			fWebCheckedState = true;
		log.trace("Setting checked state from web value [" + _strValue + "] to [" + (fWebCheckedState ? "true" : "false") + "]");

		// Set check box
		setChecked(fWebCheckedState);
	}
	
	/**
	 * Pre-process an input string, before it gets to the field.
	 * @param commandString the string typed by user
	 * @return the transformed string, used by calling process.
	 */
	public String preProcessCommandString(String commandString){
		return null;
	}

	/**
	 * @see IInteractiveWidget#isInteractive()
	 */
	public boolean isInteractive() {
		return true;
	}

	/**
	 * @see ICheckBox#isChecked()
	 */
	public boolean isChecked() {
		return fChecked;
	}

	/**
	 * @see ICheckBox#setChecked(boolean)
	 */
	public void setChecked(boolean _fChecked) {
		// The attribute holds "true" or "false", and updateWidget accepts "true" back, so the
		// value round-trips.
		String strChecked = Boolean.toString(_fChecked);
		Attribute attrChecked = getElement().attribute(QNM_ATT_CHECKED);
		if (attrChecked == null)
			getElement().add(new DefaultAttribute(QNM_ATT_CHECKED, strChecked));
		else
			attrChecked.setText(strChecked);
		fChecked = _fChecked;
	}

	/**
	 * @see IInteractiveWidget#clear()
	 */
	public void clear() {
		// No op
	}

	/**
	 * @see IInteractiveWidget#hasFocus()
	 */
	public boolean hasFocus() {
		return delegateInteractiveWidget.hasFocus();
	}

	/**
	 * @see IInteractiveWidget#gainFocus()
	 */
	public void gainFocus() {
		delegateInteractiveWidget.gainFocus();
	}

	/**
	 * @see IInteractiveWidget#loseFocus()
	 */
	public void loseFocus() {
		delegateInteractiveWidget.loseFocus();
	}
	
	/**
	 * @see IInteractiveWidget#performInteraction()
	 */
	public IVirtualKey performInteraction() throws XFormAlreadyOnStack {
		// No op
		return null;
	}	

	private boolean fChecked;
	private CInteractiveWidgetDelegate delegateInteractiveWidget;

	private static final QName QNM_ATT_CHECKED = new QName("checked");
	private static final QName QNM_ELEMENT_CHECKBOX = new QName("checkBox");
	private static final String STR_WEBVALUE_CHECKED = "checked";
	private static final String STR_WEBVALUE_CHECKED_ALT = "true";
	private static final Logger log = Logger.getLogger(CCheckBox.class);
	private static final long serialVersionUID = -2121410698382490897L;
}
