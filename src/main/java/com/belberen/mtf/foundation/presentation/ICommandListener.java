package com.belberen.mtf.foundation.presentation;

import java.io.Serializable;

/**
 * Provides a mechanism for receiving updates from Command objects.
 */
public interface ICommandListener 
extends Serializable {

	/**
	 * Provides a means for a change in the command's description to be conveyed
	 */
	public void descriptionChanged(ICommand cmd, String desc);
	
	/**
	 * Provides a means for a change in the command's mnemonic to be conveyed
	 */
	public void mnemonicChanged(ICommand cmd, Character mnemonic);

	/**
	 * Provides a means to track when a virtual key was  bound to a command
	 */
	public void keyBound(ICommand cmd, IVirtualKey key);

	/**
	 * Provides a means to track when a virtual key was unbound from a command
	 */
	public void keyUnbound(ICommand cmd, IVirtualKey key);
	
	/**
	 * Provides a means to track when a command was enabled
	 */
	public void enabled(ICommand cmd);
	
	/**
	 * Provides a means to track when a command was disabled
	 */
	public void disabled(ICommand cmd);
			
	/**
	 * Provides a means to track when a command was made visible
	 */
	public void visible(ICommand cmd);
	
	/**
	 * Provides a means to track when a command was made hidden
	 */
	public void hidden(ICommand cmd);			
}
