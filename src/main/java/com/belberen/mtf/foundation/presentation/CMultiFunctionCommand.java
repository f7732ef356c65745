package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Class designed to hold multiple functions into one menu.
 * 
 */
public class CMultiFunctionCommand extends ACommand {
	
	// Serial version ID
	private static final long serialVersionUID = 2622832305558852015L;
	
	// Constants
	// Logger
	private static final Logger log = Logger.getLogger(CMultiFunctionCommand.class);
	
	// Variables
	private String strMenuBaseId = null;
	/**
	 * Keyed by command id, so a second command with the same id replaces the first. HashMap order
	 * is unspecified, so the order in which commands are bound does not follow the order they were
	 * added.
	 */
	private Map mapOfSubCommands = new HashMap();
	
	/**
	 * Constructor
	 */
	public CMultiFunctionCommand(String _strCommandId, String _strDescription, String _strCommandName, char _chMnemonic, String _strMenuBaseId) throws XInvalidArg {
		super(_strCommandId, _strDescription, _strCommandName, _chMnemonic);
		strMenuBaseId = _strMenuBaseId;
	}
	
	/**
	 * Add commands 
	 * @param _cmd Instance of command to execute
	 */
	public void addCommand(ICommand _cmd) throws XInvalidArg {
		if(_cmd == null) {
			throw new XInvalidArg("Subcommand may not be null");
		}
		
		log.trace("Adding sub-command [" + _cmd.getCommandId()
					+ "] to multi-function form");
		
		// A duplicate id overwrites the earlier entry without any warning.
		mapOfSubCommands.put(_cmd.getCommandId(), _cmd);
	}
	
	/**
	 * Execute method
	 * 
	 * Controls the functionality of the CMultiFunctionForm
	 * 
	 * Loops around until the user hits F10 (ESC) if no command is selected
	 */
	@Override
	public void execute(IContainer _container) throws XInvalidArg, XFailedRequest {
		
		// Argument check
		if( _container == null )
			throw new XInvalidArg("Container may not be null");
		
		try {
			
			IForm frmCommandMenu = 
				_container.getDisplay().createForm(strMenuBaseId + ".frm");
			try {
				// Remove F1 functionality
				frmCommandMenu.unbind(frmCommandMenu.getHelpCommand());
				
				// Bind the cancel command to F10
				frmCommandMenu.getCancelCommand().bind(new CVirtualKey("VKID_F10"));
				
				// Take the F10/ESC button off the listed commands
				frmCommandMenu.getCancelCommand().setVisible(false);
				
				// Bind all subcommands to the form
				Iterator imapeSubCommand = mapOfSubCommands.entrySet().iterator();
				while(imapeSubCommand.hasNext()) {
					Map.Entry mapeSubCommand = (Map.Entry)imapeSubCommand.next();
					
					log.trace("Binding sub-command ["
							+ mapeSubCommand.getKey().toString()
							+ "] to multi-function form");
					
					frmCommandMenu.bind((ICommand)mapeSubCommand.getValue());
				}
				
				IFormSegment frmsegCommandMenu = 
					frmCommandMenu.createSegment(strMenuBaseId + ".seg", false);
					
				ITextSelection txtselMenuItems =
					frmsegCommandMenu.createTextSelection(strMenuBaseId + ".txtsel");
					
				// Repeats until interact() returns false. Selecting a command does not end the
				// menu.
				while(frmCommandMenu.interact()) {
					
					int idxSelectedCommand = txtselMenuItems.getSelectedIndex();
					
					// -1 means that no valid selection was specified,
					// no need to process as we will keep looping around until
					// the user presses ESC
					if(idxSelectedCommand < 0)
						continue;
					
					// The selected item is the command Id
					String strMenuItemCommandId = "";
					// The selected menu text is used directly as the map key, so each menu item
					// must match a sub-command id exactly.
					strMenuItemCommandId = txtselMenuItems.getSelectedItem();
					
					// A selection with no matching command is logged and ignored, and the menu
					// stays open.
					if(!mapOfSubCommands.containsKey(strMenuItemCommandId)) {
						log.warn("Unknown command menu item selected ["
								+ strMenuItemCommandId
								+ "]");
						continue;
					}
						
					
					// What command does this map to?
					ICommand cmdToExecute = 
						(ICommand)mapOfSubCommands.get(strMenuItemCommandId);
					
					log.trace("Executing sub-command ["
							+ cmdToExecute.getCommandId()
							+ "] on multi-function form");
					
					// Execute the command on the form
					cmdToExecute.execute(frmCommandMenu);
					
					// Then focus on the editor again for next selection
					txtselMenuItems.setFocus();
				}
			}
			finally {
				// Runs whether the loop ends normally or by an exception, so the form is always
				// released.
				frmCommandMenu.release();
			}
		}
		catch(MtfInterruptedException e) {
			// Caught before the generic handler so an interruption passes through unchanged
			// instead of being wrapped in XFailedRequest.
			throw e;
		}
		catch(Exception ex) {
			log.error("Failed to handle subcommand", ex);
			throw new XFailedRequest(ex, "Failed to handle subcommand");
		}
	}
}
