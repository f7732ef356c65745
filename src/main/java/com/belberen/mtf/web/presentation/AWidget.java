package com.belberen.mtf.web.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.foundation.sequences.CInMemorySequenceNumberBlockProvider;
import com.belberen.mtf.foundation.sequences.CSequenceNumberProvider;
import com.belberen.mtf.foundation.sequences.ISequenceNumberBlockProvider;
import com.belberen.mtf.foundation.sequences.ISequenceNumberProvider;

import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;
import org.dom4j.util.UserDataElement;

/**
 * Web-based implementation of the <code>IWidget</code> interface.
 *
 */
public abstract class AWidget implements IWidget, IElementProvider {

	/**
	 * Constructor
	 * 
	 * @param _strWidgetId
	 *            Widget identifier
	 * @param _display
	 *            Display associated with voice widget
	 * @param _container
	 *            The container that contains this widget
	 * @throws XFailedRequest
	 *             Error encountered during object creation
	 */
	public AWidget(String _strWidgetId, IDisplay _display, IContainer _container) throws XFailedRequest {
		// Both checks run before anything else is built, so a rejected display leaves no element,
		// id or sequence number behind. Widgets depend on the display also being an
		// IDocumentProvider.
		if (_display == null)
			throw new XInvalidArg("Voice widget display may not be null");
		if (!(_display instanceof IDocumentProvider))
			throw new XInvalidArg("Voice widget display must be a DOM4J document provider");
		// The delegate must exist before setElement, and the element must exist before
		// setIdentifier and setUniqueId, because both write attributes onto it.
		this.delegateElementProvider = new CElementProviderDelegate(this);
		setElement(new UserDataElement(QNM_ELEMENT_WIDGET));
		this.display = _display;
		this.container = _container;

        /* clear tag and set identifier */
		this.strTag = null;
        // A null identifier throws here, before a unique id is drawn.
        setIdentifier(_strWidgetId);

		// Set up UUID
		setUniqueId("HWID0x" + Long.toString(_SEQ_NUM_PROV_WIDGET_IDS.fetch(), 16));

		//
		// NOTE:
		// (1) After the UUID has been set.
		// (2) All the top parts of this fn is simply boilerplate. After the
		// widget identifier is assigned, the real constructor work can be
		// done below.
		//
		setVisible(true);
		// Enabling also forces visibility to true.
		setEnabled(true);

		// Set up hint
		try {
			// A missing "hint" resource leaves an empty hint attribute. Any other failure is only
			// logged, so the hint stays null and no hint attribute is written.
			this.setHint(this.getDisplay().getWidgetResourceProvider().fetchString(this.getIdentifier(), "hint"));
		}
		catch (XMissingObject exmissing) {
			this.setHint("");
		}
		catch (Exception ex) {
			log.warn("Unable to set widget hint for [" + getIdentifier() + "]", ex);
		}

		// Set up tag
		try {
			// The base getWidgetResourceValue returns null, so the tag stays null unless a
			// subclass overrides it. Such an override runs before the subclass's own fields are
			// initialised. Any exception leaves the tag null.
			strTag = this.getWidgetResourceValue(_strWidgetId, "tag", null);
		}
		catch (Exception _ex) { /* do nothing */
		}
	}

	/**
	 * @see IWidget#getContainer()
	 */
	public IContainer getContainer() {
		return container;
	}

	/**
	 * @see IWidget#getDisplay()
	 */
	public IDisplay getDisplay() {
		return display;
	}

	/**
	 * @see IWidget#getIdentifier()
	 */
	public String getIdentifier() {
		return strWidgetId;
	}

	/**
	 * @see IWidget#setIdentifier(java.lang.String)
	 */
	public void setIdentifier(String _strWidgetId) throws XInvalidArg {
		// Null is rejected before the element or the field is touched, so both keep their previous
		// value.
		if (_strWidgetId == null)
			throw new XInvalidArg("Widget identifier may not be null");

		// Handle attribute
		Attribute attrName = getElement().attribute(QNM_ATT_NAME);
		// An existing attribute is reused so the element never carries two name attributes.
		if (attrName == null)
			getElement().add(new DefaultAttribute(QNM_ATT_NAME, _strWidgetId));
		else
			attrName.setText(_strWidgetId);

		// Handle member
		this.strWidgetId = _strWidgetId;
	}

	/**
	 * @see IWidget#getHint()
	 */
	public String getHint() {
		return strHint;
	}

	/**
	 * @see IWidget#setHint(java.lang.String)
	 */
	public void setHint(String _strHint) {
		// Handle attribute
		Attribute attrHint = getElement().attribute(QNM_ATT_HINT);
		// A null hint removes the attribute; a non-null hint adds it or overwrites its text. The
		// field always follows the argument.
		if (attrHint == null && _strHint != null)
			getElement().add(new DefaultAttribute(QNM_ATT_HINT, _strHint));
		else
			if (_strHint == null) {
				if (attrHint != null)
					getElement().remove(attrHint);
			}
			else
				attrHint.setText(_strHint);

		// Handle member
		this.strHint = _strHint;
	}

	/**
	 * @see IWidget#isEnabled()
	 */
	public boolean isEnabled() {
		return fEnabled;
	}

	/**
	 * @see IWidget#setEnabled(boolean)
	 */
	public void setEnabled(boolean _fEnabled) {
		this.fEnabled = _fEnabled;
		// Only enabling touches visibility; disabling leaves the current visible state alone.
		if (fEnabled) {
			setVisible(fEnabled);
		}
	}

	/**
	 * @see IWidget#isVisible()
	 */
	public boolean isVisible() {
		return fVisible;
	}

	/**
	 * @see IWidget#setVisible(boolean)
	 */
	public void setVisible(boolean _fVisible) {
		this.fVisible = _fVisible;
	}

	/**
	 * @see IWidget#isInteractive()
	 */
	public boolean isInteractive() {
		// Base widgets are never interactive, so setFocus returns false unless a subclass
		// overrides this.
		return false;
	}

	/**
	 * @see IWidget#setFocus()
	 */
	public boolean setFocus() {
		boolean result = false;
		// Focus is asked of the container only when the widget is interactive, enabled and visible
		// and has a container. Otherwise, or on XFormAlreadyOnStack, the result is false.
		if (isInteractive() && isEnabled() && isVisible()) {
			if (getContainer() != null)
				try {
					result = getContainer().switchFocusTo(this);
				}
				catch (XFormAlreadyOnStack ex) {
					log.error("Failed to switch focus to " + getIdentifier(), ex);
				}
		}
		return result;
	}

	/**
	 * @see IWidget#getData()
	 */
	public Object getData() {
		return objData;
	}

	/**
	 * @see IWidget#setData(java.lang.Object)
	 */
	public void setData(Object _objData) {
		this.objData = _objData;
	}

	/**
	 * Get the voice widget unique identifier
	 * 
	 * @return Unique identifier or <code>null</code> if none is defined yet
	 */
	public String getUniqueId() {
		return strUUID;
	}

	/**
	 * Set the voice widget unique identifier
	 * 
	 * @param _strUUID
	 *            A new UUID
	 * @throws XInvalidArg
	 *             UUID supplied is invalid
	 */
	public void setUniqueId(String _strUUID) {
		// Null is rejected before the id attribute changes.
		if (_strUUID == null)
			throw new XInvalidArg("Unique voice widget identifier may not be null");

		// Handle attribute
		Attribute attrId = getElement().attribute(QNM_ATT_ID);
		if (attrId == null)
			getElement().add(new DefaultAttribute(QNM_ATT_ID, _strUUID));
		else
			attrId.setText(_strUUID);

		// Handle member
		this.strUUID = _strUUID;
	}

	/**
	 * @see IElementProvider#getElement()
	 */
	public Element getElement() {
		return delegateElementProvider.getElement();
	}

	/**
	 * @see IElementProvider#setElement(org.dom4j.Element)
	 */
	public void setElement(Element _element) {
		delegateElementProvider.setElement(_element);
	}

	/**
	 * @see IWidget#refresh()
	 */
	public void refresh() {
		// Do nothing.
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		// Uses the sequence-based unique id, so two widgets with the same identifier still print
		// differently.
		return getClass().getName() + ":" + getUniqueId();
	}

	/**
	 * @see IWidget#getBaseForm(IWidget)
	 */
	public IForm getBaseForm(IWidget widget) {
		// Walks up the container chain recursively until it reaches an IForm. The chain must reach
		// a form, since a null container is dereferenced on the next call.
		if (widget instanceof IForm) {
			return (IForm) widget;
		}
		else {
			return getBaseForm(widget.getContainer());
		}
	}

	/**
	 * @see IWidget#getWidgetResourceValue(String, String)
	 */
	public String getWidgetResourceValue(String _strWidgetId, String _strWidgetResourceKey) {
		return getWidgetResourceValue(_strWidgetId, _strWidgetResourceKey, null);
	}

	/**
	 * @see IWidget#getWidgetResourceValue(String, String, String)
	 */
	public String getWidgetResourceValue(String _strWidgetId, String _strWidgetResourceKey, String _strTerminalType) {
		return null;
	}

	/**
	 * @see IWidget#getNumericConstantValue(String)
	 */
	public int getNumericConstantValue(String _strConstant) {
		return 0;
	}

    /**
     * Add a widget action validator for this widget
     * @param _validator the validator or advisor to add
     * @throws XInvalidArg if the validator is rejected
     * @throws XInvalidRequest if the request is rejected
     */
    public void addWidgetAction(IWidgetActionValidator _validator) throws XInvalidArg, XInvalidRequest {
        validatedDelegate.addWidgetAction(_validator);
    }

    /**
     * Get the registered widget action validators for this widget
     * @return the list of registered validators
     */
    public List getWidgetActions() {
        return validatedDelegate.getWidgetActions();
    }
    
    /**
     * remove a registered validator
     * @param _validator the validator to remove
     * @throws XInvalidArg if the validator is rejected
     * @throws XInvalidRequest if the request is rejected
     */
    public void removeValidator(IWidgetActionValidator _validator) throws XInvalidArg, XInvalidRequest {
        validatedDelegate.removeValidator(_validator);
    }

    /**
     * Utility to get the widget tag, if any.
     *
     * @return the widget tag, or null if widget has no tag
     */
    public String getTag() {
        return strTag;
    }
    
    /**
     * Utility to set a widget tag
     * 
     * @param _strTag the tag to set
     */
    public void setTag(String _strTag) {
        strTag = _strTag;
    }

    /**
     * Get the row of this widget
     * @return the row
     */
	public int getRow() {
		return _row;
	}

	/**
	 * Set the row of this widget
	 * @param row the row
	 */
	public void setRow(int row) {
		this._row = row;
	}

	/**
	 * Get the column of this widget
	 * @return the column
	 */
	public int getColumn() {
		return _column;
	}

	/**
	 * Set the column of this widget
	 * @param column the column
	 */
	public void setColumn(int column) {
		this._column = column;
	}

	protected com.belberen.mtf.foundation.presentation.CWidgetActionPerformedDelegate validatedDelegate;
	private boolean fEnabled;
	private boolean fVisible;
	private String strHint;
	private Object objData;
	private String strWidgetId;
	private IDisplay display;
	private IContainer container;
	private String strUUID;
	private String strTag;
	private int _row;
	private int _column;
	
	private static final QName QNM_ATT_NAME = new QName("name");
	private static final QName QNM_ATT_ID = new QName("id");
	private static final QName QNM_ATT_HINT = new QName("hint");
	private static final QName QNM_ELEMENT_WIDGET = new QName("widget");

	/**
	 * Static, so every widget in this class loader draws its unique id from the same provider. A
	 * fetched value of 255 becomes "HWID0xff".
	 */
	private final static ISequenceNumberBlockProvider _SEQ_NUM_BLK_PROV_WIDGET_IDS = new CInMemorySequenceNumberBlockProvider();
	private final static ISequenceNumberProvider _SEQ_NUM_PROV_WIDGET_IDS = new CSequenceNumberProvider(_SEQ_NUM_BLK_PROV_WIDGET_IDS);
	private CElementProviderDelegate delegateElementProvider;
	private static final Logger log = Logger.getLogger(AWidget.class);
}
