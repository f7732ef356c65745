package com.belberen.mtf.foundation.presentation;

import com.belberen.moca.MocaException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;

import java.io.Serializable;
import java.util.List;

/*
 * A command is kept separate from the IVirtualKey class, so that an
 * implementation need not know the type of Virtual Key it is bound to.
 * For example, an "Accept" command can be bound to an Enter key for the
 * keyboard, or to an F-key for the terminal.
 */
public interface ICommand extends Serializable {

	/*
	 * These are text identifiers that map to each type of command available
	 * for a title.
	 */
	public static final String STR_ID_CMD_ACCEPT = "CMD_ACCEPT"; 
	public static final String STR_ID_CMD_CANCEL = "CMD_CANCEL"; 
	public static final String STR_ID_CMD_CLOSE = "CMD_CLOSE"; 
	public static final String STR_ID_CMD_NEXT_FIELD = "CMD_NEXT_FIELD"; 
	public static final String STR_ID_CMD_PREV_FIELD = "CMD_PREV_FIELD"; 
	public static final String STR_ID_CMD_NEXT_PAGE = "CMD_NEXT_PAGE"; 
	public static final String STR_ID_CMD_PREV_PAGE = "CMD_PREV_PAGE"; 
	public static final String STR_ID_CMD_ASSIST = "CMD_ASSIST"; 
    
    /**
     * The function-key identifiers below use the cmdFkey prefix, not the CMD_ form above, so the
     * two sets are distinct strings and cannot stand in for each other.
     */
    public static final String STR_ID_CMD_NEXTNUM = "cmdFkeyNextnum";
    public static final String STR_ID_CMD_CLRFLD = "cmdFkeyClrfld";
    public static final String STR_ID_CMD_REFRESH = "cmdFkeyRefresh";
    public static final String STR_ID_CMD_TOOL = "cmdFkeyTool";
    public static final String STR_ID_CMD_LOOK = "cmdFkeyLook";
    public static final String STR_ID_CMD_SHOWKEYS = "cmdFkeyShowkeys";
    public static final String STR_ID_CMD_NEXTKEY = "cmdFkeyNextkey";
    public static final String STR_ID_CMD_QUITKEY = "cmdFkeyQuitkey";
    public static final String STR_ID_CMD_ABOUT = "cmdFkeyAbout";
    public static final String STR_ID_CMD_CAPTION = "cmdFkeyCaption";
	
    public static final String STR_ID_CMD_TRANSLATE = "cmdTranslateCode";
	
	public String getName();
	
	/**
	 * Returns the text identifier of the command's type, such as one of the constants above.
	 * getName is a separate value.
	 */
	public String getCommandId();
	
	public String getDescription();
	
	public void setDescription(String desc)
	throws XInvalidArg;
	
	public char getMnemonic();
	
	public void setMnemonic(char mnemonic)
	throws XInvalidArg;
	
	/**
	 * A command may be bound to several virtual keys. getVirtualKeys lists them,
	 * getFirstBoundVirtualKey returns the first, and listeners receive keyBound and keyUnbound.
	 */
	public void bind(IVirtualKey key)
	throws XInvalidArg, XInvalidRequest;
	
	public void unbind(IVirtualKey key)
	throws XInvalidArg, XInvalidRequest;
	
	public List<IVirtualKey> getVirtualKeys();
	
	/**
	 * Returns the first bound virtual key for the command. 
	 * This can be used when only one virtual key assigned to the
	 * command is of interest.
	 */
	public IVirtualKey getFirstBoundVirtualKey();
	
	public boolean isEnabled();
	
	/**
	 * Sets whether the command is enabled or not.
	 */
	public void setEnabled(boolean enabled);
			
	public boolean isVisible();
	
	public void setVisible(boolean visible);
			
	/**
	 * The caller argument is the container that invokes the command. MocaException is declared
	 * beside the framework exceptions.
	 */
	public void execute(IContainer caller) 
    throws XFormAlreadyOnStack, NullPointerException, ClassNotFoundException, 
    XInvalidState, XInvalidRequest, XInvalidArg, XFailedRequest, MocaException, 
    XMissingObject;
	
	/**
	 * Registered listeners are told about changes to the description, the mnemonic, key bindings,
	 * enabled state and visibility.
	 */
	public void addCommandListener(ICommandListener l)
	throws XInvalidArg;
	
	public void removeCommandListener(ICommandListener l)
	throws XInvalidArg;
	
}
