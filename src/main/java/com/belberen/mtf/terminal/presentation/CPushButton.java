package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.ITextWidget;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

/**
 * Push button widget for a Terminal Driver environment.
 * 
 */
public class CPushButton extends AInteractiveWidget implements ITextWidget, ISelectionProvider {
	/**
	 * The selection delegate exists from construction on, so listeners can be added before the
	 * button is ever shown.
	 */
	public CPushButton(String _strWidgetId, IDisplay _display,IContainer _container) throws XInvalidArg {
		super(_strWidgetId, _display,_container);
		this.selprovDelegate = new CSelectionProviderDelegate();
	}	
	
	//
	// ITextWidget
	//
	
	/**
	 * {@inheritDoc}
	 */
	public String getText() {
		return this.strButtonText;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setText(String _strText) throws XInvalidArg {
		if(_strText == null) {
			throw new XInvalidArg("Button text may not be null");				
		}
		this.strButtonText = _strText;
		// New text changes the button width, so the container must lay out again; a button with no
		// container has nothing to re-lay out.
		if(getContainer() != null) {
			((AContainer)getContainer()).setLayoutStale(true);
		}
	}
	
	//
	// ITextWidget & IWidget
	//

	/**
	 * {@inheritDoc}
	 */
	public int getLength() {
		return getText().length();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getWidth() {
		if(!isVisible()) {
			return 0;
		}
		// Two extra columns for the brackets drawn in refresh(); text "OK" gives a width of 4.
		return getText().length() + 2;
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public int getHeight() {
		if(!isVisible()) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		// Forcibly turn visibility off since this one's a bit of a special case
		setVisible(false);	
		
		if(!isVisible()) {
			return;
		}		
		if(!isRefreshRequired()) {
			return;
		}				
		
		((CDisplay)getDisplay()).lockTerminal();
		try {
			ITerminalDriver tio = ((CDisplay)getDisplay()).getTerminal();
			
			tio.storeCursor();
			
			tio.setCursor(getAbsoluteRow(),getAbsoluteColumn());
			tio.write(Character.toString(CH_LEFT_BRACKET));	
			
			// Bold starts after the left bracket, so only the text and the right bracket are bold;
			// the inverse background covers the text alone.
			tio.setBold(true);
			
			if(hasFocus()) {
				tio.inverseBackground();
			}
			
			tio.write(getText());
			
			if(hasFocus()) {
				tio.resetBackground();
			}
			
			tio.write(Character.toString(CH_RIGHT_BRACKET));			
			
			tio.setBold(false);
			
			tio.restoreCursor();
			
			tio.flush();
		}
		finally {
			((CDisplay)getDisplay()).unlockTerminal();
		}

		setRefreshRequired(false);		
	}	

	//
	// AInteractiveWidget
	//

	/**
	 * {@inheritDoc}
	 */
	public IVirtualKey performInteraction() throws XFormAlreadyOnStack {
		// A hidden button takes no input and returns VK_NONE at once.
		if(!isVisible()) {
			return CVirtualKey.VK_NONE;
		}
		
		((CDisplay)getDisplay()).lockTerminal();	
		
		try {								
			ITerminalDriver tio = ((CDisplay)getDisplay()).getTerminal();
			
			// Refresh to put us in the correct state
			refresh();
			
			// Now that the button is focused, put the cursor on the button
			// and wait for a key to be pressed	 
			tio.storeCursor();								
			// The +1 skips the left bracket and puts the cursor on the first text character.
			tio.setCursor(getAbsoluteRow(),getAbsoluteColumn() + 1);
					
			IVirtualKey vk = null;
			while(vk == null) {
				CKeyEvent evtkey;
				try {
					((CDisplay)getDisplay()).unlockTerminal();
					evtkey = ((CForm)((AContainer) getContainer()).getInputForm()).getKeyEvent();
				}
				finally {
					((CDisplay)getDisplay()).lockTerminal();
				}
				vk = evtkey.getPhysicalVirtualKey();	
				// Only a null key repeats the loop; any non-null key, timeout included, ends it
				// and is handed back as is.
				if(vk == null) {
					continue;
				}	
				
				if(vk.getVirtualKeyId().equals("VKID_TIMEOUT")) {
					// An input timeout occurred - leave the loop and hand
					// the timeout key back
					continue;
				}
				
				// ENTER selects the button
				if(vk.getVirtualKeyId().equals("VKID_ENTER")) {
					// Listeners run while this thread holds the terminal lock. VK_NONE is
					// non-null, so the loop ends and ENTER is reported as consumed.
					this.selprovDelegate.fireSelectionEvent(this);						
					vk = CVirtualKey.VK_NONE;
				}
			}	
			
			tio.restoreCursor();
				
			return vk;
		}
		finally {
			((CDisplay)getDisplay()).unlockTerminal();
		}
	}
	
	//
	// AWidget
	//

	/**
	 * {@inheritDoc}
	 */
	public void clear() {
	}	
	
	//
	// ISelectionProvider
	//

	/**
	 * {@inheritDoc}
	 */
	public void addListener(ISelectionListener _listener) throws XInvalidArg {
		this.selprovDelegate.addListener(_listener);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void removeListener(ISelectionListener _listener) {
		this.selprovDelegate.removeListener(_listener);
	}
				
	//
	// Members
	//
	
	/**
	 * Character to be used as a left separator
	 */
	private static final char CH_LEFT_BRACKET = '[';
	
	/**
	 * Character to be used as a right separator
	 */	
	private static final char CH_RIGHT_BRACKET = ']';	
	
	/**
	 * The current text for this button
	 */
	private String strButtonText = ""; //$NON-NLS-1$
	
	/**
	 * Listener support -- we delegate
	 */
	private CSelectionProviderDelegate selprovDelegate;

	/**
	 * Serial Version
	 */
	private static final long	serialVersionUID	= 3337532943347420736L;

}
