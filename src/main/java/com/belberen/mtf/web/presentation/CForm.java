/*
 * Builds a form widget whose state is mirrored into a dom4j element tree rooted at a "form"
 * element. The constructor reads the title, autoAccept, autoLayout and help settings from the
 * display's widget resource provider, then appends "help" and "segments" child elements. Child
 * widgets are kept both in the container and as XML under "segments", and createSegment goes
 * through the same add path. Focus, title, validators and timer actions are handed to delegate
 * objects created in the constructor. Many message, prompt, flow and screenshot methods have empty
 * bodies or return null, 0 or "".
 */
package com.belberen.mtf.web.presentation;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.entities.CMcsFormConfig;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.CTimerActionDelegate;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.ITimerAction;
import com.belberen.mtf.foundation.presentation.IVirtualKey;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.QName;
import org.dom4j.tree.DefaultAttribute;
import org.dom4j.tree.DefaultElement;

public class CForm extends AContainer implements IForm {
	
	public CForm(
		String _strWidgetId,
		IDisplay _display) throws XFailedRequest {
		super(_strWidgetId, _display, null);
		// Renames the element built by the superclass so this widget serialises as the root "form"
		// element.
		this.getElement().setQName(CForm.QNM_ELEMENT_FORM);
		delegateInteractiveWidget = new CInteractiveWidgetDelegate(this);
		delegateValidated = new CWidgetActionPerformedDelegate();
		timerDelegate = new CTimerActionDelegate();
        delegateTitled = new CTitledWidgetDelegate(this);
		// Defaults are set before the resource lookups below, so a missing resource key leaves
		// these values in place.
		fVerticalSegments = true;
		strHelpText = null;
		fAutoAccept = false;
		fAutoLayout = false;
      
		// The outer catch logs any other failure from the lookup or from setTitle and lets
		// construction go on. The inner catch falls back to the widget id when no title resource
		// exists.
		try {
			try {
				setTitle(
					getDisplay().getWidgetResourceProvider().fetchString(getIdentifier(), "title"));
			}
			catch (XMissingObject exmissing) {
				setTitle(_strWidgetId);
			}
		}
		catch (Exception ex) {
			log.warn("Unable to set form title for [" + getIdentifier() + "]", ex);
		}
		
		try {
			// Only the exact string "true" turns auto-accept on. A missing key is ignored and
			// leaves it false.
			if(getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId, "autoAccept").equals("true")) {
				fAutoAccept = true;
			}
		}
		catch(XMissingObject exignore) {
		}
		
		try {
			// Uses the same rule as autoAccept: only "true" enables auto layout.
			if(getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId, "autoLayout").equals("true")) {
				fAutoLayout = true;
			}
		}
		catch(XMissingObject exignore) {
		}

		// Writes verticalSegments="true" onto the form element and syncs fVerticalSegments.
		this.setSegmentLayoutVertical(true);
		// The help element must exist before setHelp runs, because setHelp looks it up by name.
		// Without it the lookup yields null, and the resulting exception is only logged below.
		getElement().add(new DefaultElement(QNM_ELEMENT_FORM_HELP));
		
		try {
			this.setHelp(
				getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId, "help"));
		}
		catch (XMissingObject exmissing) {}
		catch (Exception ex) {
			log.warn("Failed to set form help text for [" + getIdentifier() + "]", ex);
		}
		// The segments element must exist before any add call, since add looks it up by name.
		getElement().add(new DefaultElement(QNM_ELEMENT_SEGMENTS));
        this.prepareCommands();
	}
	
	@Override
	public void add(IWidget _widget) throws XInvalidArg, XInvalidRequest {
		// The XML is attached first. If the widget is not an IElementProvider, or the segments
		// element is absent, XInvalidRequest is thrown before super.add runs, so the container
		// list and the XML stay in step.
		try {
			getElement().element(QNM_ELEMENT_SEGMENTS).add(((IElementProvider)_widget).getElement());
		}
		catch (Exception ex) {
			throw new XInvalidRequest(
				ex, "Failed to add widget [" + _widget.getIdentifier() + "] to form");
		}
		super.add(_widget);
	}
	
	@Override
	public void remove(IWidget _widget) throws XInvalidArg, XInvalidRequest {
		// The container removal happens first and may throw. A failure to detach the XML
		// afterwards is only logged, which can leave the element under "segments".
		super.remove(_widget);

		try {
			getElement().element(QNM_ELEMENT_SEGMENTS).remove(((IElementProvider)_widget).getElement());	
		}
		catch (Exception ex) {
			log.warn("Failed to remove widget [" + _widget.getIdentifier() + "] from form", ex);
		}
	}
	
	/**
	 * Builds the segment with this form as its parent and registers it through add. Any failure,
	 * including one from add, is wrapped in XFailedRequest.
	 */
	public IFormSegment createSegment(String _strSegmentId, boolean _fTitled)
		throws XInvalidArg, XFailedRequest {
		
		try {
			IFormSegment seg = new CFormSegment(_strSegmentId, getDisplay(), this, _fTitled);
			add(seg);
			return seg;
		}
		catch (Exception ex) {
			throw new XFailedRequest(
				ex, "Failed to create form segment on form [" + getIdentifier() + "]");
		}
	}

  @Override
  public void displayMessage( String _strMessageId) {  
      
  }
  
  @Override
  public void displayErrorMessage() {
      // Takes the session's global MocaException and passes it to the overload below.
      displayErrorMessage(this.getDisplay().getSession().getGlobalMocaException());
  }

  @Override
  public void displayErrorMessage( MocaException _mocaEx) {
      
  }
  
    @Override
    public void promptMessageAnyKey(String _strMessageId) {
        
    }

    @Override
    public void promptMessageWParms(String _strMessageId, String _parmList) {
        
    }

    @Override
    public int promptMessageYN(String _strMessageId) {
        return 0;
    }

    @Override
    public int promptMessageYNWParms(String _strMessageId,
            String _parmList) {
        return 0;
    }
    
    @Override
    public String promptMessage(String messageId, String options) {
        return "";
    }

    @Override
	public void resetMessageLine() {
		
	}
		
	@Override
	public void clearMessageLineText() {

	}

	public void processRFMessages() {
		
	}

	/**
	 * Searches the container's commands in iteration order, skipping lblFkeyShowKeys,
	 * lblFkeyRefresh, Accept and Prev (case-insensitive). It returns the first command whose
	 * upper-cased mnemonic equals _strKeyEvent exactly and whose first bound key has the same
	 * modifier mask. For example, mnemonic 'n' with key event "N" and equal masks matches, but key
	 * event "n" never does. It returns null when nothing matches.
	 */
	@Override
    public ICommand getCommand(IContainer _container, String _strKeyEvent, int _keyboardStateModifierMask) {
		Iterator<ICommand> it = _container.getCommands().iterator();
		ICommand cmd = null;
		IVirtualKey vk = null;
		while(it.hasNext()){
			cmd = it.next();
			// Every command that is not skipped must have a bound virtual key, because vk is
			// dereferenced below.
			vk = cmd.getFirstBoundVirtualKey();
			if(!cmd.getName().equalsIgnoreCase("lblFkeyShowKeys") && !cmd.getName().equalsIgnoreCase("lblFkeyRefresh") && !cmd.getName().equalsIgnoreCase("Accept") && !cmd.getName().equalsIgnoreCase("Prev")){
				String cmdMnemonic = Character.toString(cmd.getMnemonic()).toUpperCase();					 

				if((vk.getStateModifierMask() == _keyboardStateModifierMask) && cmdMnemonic.equals(_strKeyEvent))
					return cmd;
			}
		}

		return null;
	}

	public ICommand getAcceptCommand() {
		return cmdAccept;
	}

	public ICommand getCancelCommand() {
		return cmdCancel;
	}

	public ICommand getHelpCommand() {
		return cmdHelp;
	}

	public ICommand getLookupCommand() {
		return cmdLookup;
	}

	public ICommand getNextNumberCommand() {
		return cmdNextNumber;
	}

	public ICommand getShowKeysCommand() {
		return cmdShowKeys;
	}

	public ICommand getToolsCommand() {
		return cmdTools;
	}

	public ICommand getRefreshCommand() {
		return cmdRefresh;
	}

	public ICommand getNextKeyCommand() {
		return cmdNextKey;
	}

	public ICommand getCaptionCommand() {
		return cmdCaption;
	}
	
	public ICommand getAboutCommand() {
	  return cmdAbout;    
	}

	/**
	 * Returns the last stored result flag; no interaction is run here.
	 */
	public boolean interact() {
		return fFormResult;
	}

	public char[][] getFormScreenShotCapture(){
		return new char[0][0];
	}
	
	public void getFormScreenShotCapture(StringBuilder builder){
		
	}
	
	public void getFormScreenShotCapture(StringBuilder builder, boolean includeBorder){
		
	}
	
	public void writeFormScreenShotCapture(int _actionType) {
		
	}
	
	public void repaintForm() {
		
	}


	public synchronized void setInteractionComplete(
		boolean _fInteractionComplete,
		boolean _fFormResult) {		
	}

	public String getHelp() {
		return strHelpText;
	}

	/**
	 * Writes the text into the "help" child element and then caches it. This relies on the
	 * constructor having added that element.
	 */
	public void setHelp(String _strHelpText) throws XInvalidArg {
		getElement().element(QNM_ELEMENT_FORM_HELP).setText(_strHelpText);
		strHelpText = _strHelpText;
	}

	public boolean isSegmentLayoutVertical() {
		return fVerticalSegments;
	}

	/**
	 * Creates the attribute only on the first call and updates its text afterwards, so the element
	 * never carries a duplicate. The value is "true" or "false".
	 */
	public void setSegmentLayoutVertical(boolean _fVerticalLayout) {
		String strVerticalSegments = Boolean.toString(_fVerticalLayout);
		Attribute attrVerticalSegments = getElement().attribute(QNM_ATT_VERTICAL_SEGMENTS);
		if (attrVerticalSegments == null) {
			getElement().add(new DefaultAttribute(QNM_ATT_VERTICAL_SEGMENTS, strVerticalSegments));
		}
		else {
			attrVerticalSegments.setText(strVerticalSegments);
		}
		fVerticalSegments = _fVerticalLayout;
	}

	/**
	 * Clears and detaches the element only while one is present, so a repeated call skips this
	 * step. The display is still notified on every call.
	 */
	public void release() {
		if (getElement() != null) {
			getElement().clearContent();
			setElement(null);
		}
		((CDisplay)getDisplay()).formReleased(this);	
	}
	
	@Override
	public String getTitle() {
		return delegateTitled.getTitle();
	}

	public void setTitle(String _strTitle) {
		delegateTitled.setTitle(_strTitle);
	}
	
	public List getWidgetActions() {
		return delegateValidated.getWidgetActions();
	}

	public void addWidgetAction(IWidgetActionValidator _validator)
		throws XInvalidArg, XInvalidRequest {
		
		delegateValidated.addWidgetAction(_validator);
	}

	public void removeValidator(IWidgetActionValidator _validator)
		throws XInvalidArg, XInvalidRequest {
		
		delegateValidated.removeValidator(_validator);
	}

	public boolean hasFocus() {
		return delegateInteractiveWidget.hasFocus();
	}

	public void gainFocus() {
		delegateInteractiveWidget.gainFocus();
	}

	public void loseFocus() {
		delegateInteractiveWidget.loseFocus();

	}
	
	public MtfConstants.EFlow getInFlow() {
	    return null;
	}
	
	public MtfConstants.EFlow getOutFlow() {
        return null;
	    
	}
	
	public void setInFlow(MtfConstants.EFlow _in) {
	    
	}
	
	public void setOutFlow(MtfConstants.EFlow _out) {
	    
	}
	
	public MtfConstants.EUnwindAction determineNextAction(MtfConstants.EFlow _in, MtfConstants.EFlow _out) { 
	    return null;
	}

	public void formBack() throws XFormAlreadyOnStack {
	   
	}
	
	public void formReturn() throws XFormAlreadyOnStack {
	    
	}

	public void clearForm() {
	    
	}
	
	public void addTimerAction(ITimerAction action)
			throws XInvalidArg, XInvalidRequest {
		timerDelegate.addTimerAction(action);
	}

	public List<ITimerAction> getTimerActions() {

		return timerDelegate.getTimerActions();
	}

	public void removeTimerAction(ITimerAction action)
			throws XInvalidArg, XInvalidRequest {
		timerDelegate.removeTimerAction(action);
	}

	/**
	 * Matches each result column to the widget with the same name and copies that column's string
	 * into it. For example, a column "qty" fills an entry field named "qty". Columns with no
	 * matching widget are skipped, and widgets that are not entry fields are left unchanged.
	 */
	public void loadFromResultSet(MocaResults _results){
		for(int i = 0; i < _results.getColumnCount(); i ++){
			try{
				IWidget widget = this.findWidget(_results.getColumnName(i));
				if(widget instanceof IEntryField)
				((IEntryField)widget).setText(_results.getString(i));
			}
			catch(XMissingObject ex){
				//Do nothing
			}
		}
	}
	
	public void executeDynVarConfig(){
		
	}
	
	public boolean isAutoAccept(){
		return fAutoAccept;
	}
	
	public boolean isTranslationDisplayed() {
		return fShowTranslation;
	}

	/**
	 * Flips between showing the translation and the raw value; the flag starts false.
	 */
	public void toggleDisplayValue() {
		fShowTranslation = !fShowTranslation;
	}
	
	public void setAutoAccept(boolean _fAutoAccept){
		fAutoAccept = _fAutoAccept;
	}

	public boolean isAutoLayoutEnabled() {
		return fAutoLayout;
	}

	public void setAutoLayout(boolean _fAutoLayout) {
		fAutoLayout = _fAutoLayout;
		
	}

	public boolean isInteractionStarted() {
		return fInteractionStarted;
	}

    @Override
    public void clear()
    {
        
    }

    @Override
    public IVirtualKey performInteraction() throws XFormAlreadyOnStack
    {
        return null;
    }

    @Override
    public String preProcessCommandString( String commandString )
    {
        return null;
    }

    @Override
    public synchronized void setRefreshRequired( boolean needRefresh )
    {
        
    }

    @Override
    public CMcsFormConfig getMcsFormConfig()
    {
        return null;
    }

    @Override
    public IInteractiveWidget getLowestFocusedWidget(){
        return null;
    }
    
	private boolean fInteractionStarted = false;
	private CInteractiveWidgetDelegate delegateInteractiveWidget;
	private CWidgetActionPerformedDelegate delegateValidated;
	/**
	 * Protected so subclasses can reach the timer delegate directly.
	 */
	protected CTimerActionDelegate timerDelegate;
	private CTitledWidgetDelegate delegateTitled;
	private boolean fVerticalSegments;
	private boolean fShowTranslation;
	private String strHelpText;
	/**
	 * Protected so subclasses can locate the segments child element.
	 */
	protected static final QName QNM_ELEMENT_SEGMENTS = new QName("segments");
	private static final QName QNM_ELEMENT_FORM_HELP = new QName("help");
	private static final QName QNM_ATT_VERTICAL_SEGMENTS = new QName("verticalSegments");
	//XML element name of the root of the widget tree
	private static final QName QNM_ELEMENT_FORM = new QName("form");
	
	private ICommand cmdAccept;
	private ICommand cmdCancel;
	private ICommand cmdHelp;
	private ICommand cmdLookup;
	private ICommand cmdNextNumber;
	private ICommand cmdShowKeys;
	private ICommand cmdTools;
	private ICommand cmdRefresh;
	private ICommand cmdNextKey;
	private ICommand cmdCaption;
	private ICommand cmdAbout;
	/**
	 * Volatile so that a read in interact sees a value written by another thread.
	 */
	private volatile boolean fFormResult;
	private boolean fAutoAccept;
	private boolean fAutoLayout;
	
	private static final Logger log = Logger.getLogger(CForm.class);
	private static final long serialVersionUID = 4713524898903033558L;


}
