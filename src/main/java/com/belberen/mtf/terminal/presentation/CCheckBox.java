package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.CVirtualKey;
import com.belberen.mtf.foundation.presentation.ICheckBox;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

import org.apache.log4j.Logger;

/**
 * Implementation of the ICheckBox contract
 */
public class CCheckBox extends ADataWidget implements ICheckBox, ISelectionProvider {

    /**
     * Constructor
     *
     * @param _strWidgetId
     * @param _container
     * @throws XInvalidArg
     */
    public CCheckBox(String _strWidgetId, IContainer _container) throws XInvalidArg {
        // A null container fails here with a NullPointerException before any other setup runs.
        super(_strWidgetId, _container.getDisplay(), _container);
        
        // Created before anything else so that addListener, removeListener and performInteraction
        // never see a null delegate.
        selprovDelegate = new CSelectionProviderDelegate();
        // The text defaults to the widget identifier until the program calls setText.
        setText(getIdentifier());
        
        // Checkboxes are left justified always
        setAlignment(0);
        
        // Try to set the hint to something just for information purposes
        try {
            // The hint is optional. A missing resource is ignored and an interrupt is passed on.
            // Any other failure is only logged, and the check box is still built.
            setHint(getDisplay().getWidgetResourceProvider().fetchString(getIdentifier(), "hint"));
        } catch( XMissingObject exmissing ) {
            // No hint is defined for this check box .. so no big deal
        } catch( MtfInterruptedException e ) {
            // Just re-throw the exception
            throw e;
        } catch( Exception ex ) {
            log.warn("Unable to set widget hint", ex);
        }
        
        // Check to see if the VK_ENTER key on the checkbox widget is to be
        // interpreted as an 'ENTER' key, meaning an ACCEPT or if it is to be
        // interpreted as simply a A NEXT_FIELD request.  The default is to interpret
        // it as a NEXT_FIELD request
        try {
            // Only the exact, case-sensitive string "true" turns auto-accept on. A missing entry
            // keeps the default of NEXT_FIELD, and other exceptions from this lookup propagate out
            // of the constructor.
            if( getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,
                                                                     "autoAccept").equals("true") ) {
                // The program has directly indicated that an ENTER performed on the checkbox
                // is to do an ACCEPT.
                log.trace("Checkbox VK_ENTER set to do an ACCEPT not a NEXT_FIELD [" + _strWidgetId + "]");
                fAutoAccept = true;
            }
        } catch( XMissingObject exignore ) {
            // No big deal .. so we just go with the default.
        }
    }



    /**
     * Returns whether the check box is in a checked state or not.
     *
     * @return Check box state
     */
    @Override
    public boolean isChecked() {
        return fChecked;
    }



    /**
     * Sets the check box state.
     *
     * @param _fChecked Check box state
     */
    @Override
    public void setChecked( boolean _fChecked ) {
        // This only records the state. Nothing is drawn until refresh runs with the refresh flag
        // set, or until performInteraction redraws the mark.
        fChecked = _fChecked;
    }


    /**
     * Returns the alignment for the check box
     *
     * @return Check box alignment
     */
    @Override
    public int getAlignment() {
        // Always 0, whatever was passed to setAlignment.
        return 0;
    }


    /**
     * Throw away any attempts to change the alignment of a checkbox widget.  They
     * are always fixed at the left alignment.  This method exists only to let us over
     * ride the base behaviour and ensure that attempts to change the alignment
     * don't do anything.
     *
     * @param _nAlignment Alignment for check box
     */
    @Override
    public void setAlignment( int _nAlignment ) {
        // Check boxes are always left aligned.  For now we just do nothing if
        // someone calls this method
    }


    /**
     * Return the justification for this static text widget.  Justification
     * refers to whether the text making up the static content is left, center
     * or right justified with in the widget.
     *
     * @return Static text justification
     */
    @Override
    public int getJustification() {
        // We simply return what is actually the justification here for this widget
        return nJustification;
    }


    /**
     * Set the justification for this static text widget.  Justification
     * refers to whether the text making up the static content is left, center
     * or right justified with in the widget.
     *
     * @param _nJustification Text justification (0, 1 or 2)
     */
    @Override
    public void setJustification( int _nJustification ) throws XInvalidArg {
        // Only 0, 1 and 2 are accepted. Any other value throws before the field is touched.
        if ((_nJustification != 0) &&
            (_nJustification != 1) &&
            (_nJustification != 2)) {

            throw new XInvalidArg("Invalid justification value: " + Integer.toString(_nJustification) + " for [" + this.getIdentifier() + "]");
        }

        nJustification = _nJustification;
        // The layout is marked stale so the new justification is used the next time it is laid
        // out.
        setLayoutStale(true);
    }


    /**
     * Return the text content for this check box widget
     *
     * @return Text content
     */
    @Override
    public String getText() {
        return strText;
    }


    /**
     * Set the text content for this check box widget
     *
     * @param _strText Text content
     */
    @Override
    public void setText( String _strText ) {
        strText = _strText;
    }


    /**
     * Returns the length of the widget in characters
     *
     * @return Width of widget
     */
    @Override
    public int getLength() {
        // A null text counts as length 0.
        if( getText() != null ) {
            return getText().length();
        } else {
            return 0;
        }
    }



    /**
     * Check to see if the widget data to display has been changed.  If
     * so stimulate the repaint of the widget.
     */
    @Override
    public void refresh() {
        // Nothing is written unless something set the refresh flag, so repeated calls are cheap.
        if( ! isRefreshRequired() ) {
            // This widget has nothing new to display so return without doing
            // anything.
            return;
        }

        // Builds the bracketed mark followed by the text. For example, checked with text "Ship"
        // gives "<X> Ship", 8 characters, matching getWidth.
        StringBuffer sbufToRender = new StringBuffer();

        sbufToRender.append( CH_LEFT_BRACKET );
        if( isChecked() ) {
            sbufToRender.append( STR_CHECKMARK );
        } else {
            sbufToRender.append( STR_SPACE );
        }
        sbufToRender.append( CH_RIGHT_BRACKET );

        sbufToRender.append( ' ' );
        sbufToRender.append( getText() );

        // Do the actual render in here so we are atomic.  Lock out the terminal
        // portion of the display
        ((CDisplay) getDisplay()).lockTerminal();
        // The lock covers the cursor save, move, write and restore so output from other threads
        // cannot land in between. If any step throws, the unlock still happens but the refresh
        // flag is not cleared, so the next refresh tries again.
        try {
            ITerminalDriver tio = ((CDisplay) getDisplay()).getTerminal();
            // The cursor is saved here and restored after the write, so drawing this widget leaves
            // it where it was.
            tio.storeCursor();

            // Position to this widget
            tio.setCursor( getAbsoluteRow(), getAbsoluteColumn() );

            tio.write( sbufToRender.toString() );

            // Put the cursor back where we found it
            tio.restoreCursor();

            // Flushed while still holding the lock so the complete line reaches the terminal as
            // one unit.
            tio.flush();
        } finally {
            // Regardless of what actually happened make sure to unlock the
            // terminal finally
            ((CDisplay) getDisplay()).unlockTerminal();
        }

        // Tag the refresh as over for this field
        setRefreshRequired( false );
    }




    /**
     * This routine is called to query widget for the amount of physical
     * display width it is wanting.
     *
     * @return Minimum required display width
     */
    @Override
    public int getWidth() {
        // A hidden check box takes up no space in the layout.
        if( ! isVisible() ) {
            return 0;
        }
        // Text length plus 3 for "<", the mark and ">", plus 1 for the gap. For example, "Ship"
        // gives 4 + 3 + 1 = 8. The text must be non-null here.
        return getText().length()
               + 3       // 3 for the starting bracket, the ' ' or 'X' and the ending bracket
               + 1;      // Extra space for the space between the check mark bracket and the text
    }



    /**
     * This routine is called to query widget for the amount of physical
     * display height it is wanting
     *
     * @return Minimum required display height
     */
    @Override
    public int getHeight() {
        if( ! isVisible() ) {
            return 0;
        }

        // Always a single row, however long the text is.
        return 1;       // Force ourselves just onto a single line
    }


    /**
     * Allow the user to interact with this check box.  This routine ends
     * up sitting in an event loop when it is called.  For a check box
     * the key press of 'y' will enable it, the key press of 'n' will
     * disable it and SPACE or ENTER toggle it.  SPACE keeps the
     * interaction going; 'y', 'n' and ENTER end it as a NEXT_FIELD
     * (or an EXIT_FORM when auto-accept is set).  A timeout or any other
     * key ends the interaction and is returned as is.
     *
     * @return Virtual key that the user finally pressed to exit
     *         interaction.
     */
    @Override
    public IVirtualKey performInteraction() throws XFormAlreadyOnStack {
        // If this widget is not visible then just return VK_NONE
        // so it gets out of here.
        if( ! isVisible() ) {
            // Returns before taking the lock, so nothing is written to the terminal for a hidden
            // check box.
            return CVirtualKey.VK_NONE;
        }

        // Lock out the terminal so that we can interact with it properly
        ((CDisplay) getDisplay()).lockTerminal();
        // The lock is held for the whole interaction except while waiting for a key. The finally
        // block below balances the lock taken just above.
        try {
            ITerminalDriver tio = ((CDisplay) getDisplay()).getTerminal();

            // Make sure that the check box is represented in the
            // state that it is supposed to be before any interaction
            // occurs.  This is kind of lame to put here, but right now
            // we don't have any other sane way of determining when
            // exactly the checkbox gets created or when the UOL is
            // opened up as a form for display.
            refresh();

            // Store off the cursor
            tio.storeCursor();


            // Position the cursor on our selection letter
            tio.setCursor( getAbsoluteRow(), getAbsoluteColumn() + 1 );

            // The event loop waiting for the user to hit a key that will
            // end the check box processing
            IVirtualKey vkReturned = null;
            // The loop runs until a key ends it. A null key or a SPACE leaves vkReturned null, so
            // the loop waits again.
            while( vkReturned == null ) {
                CKeyEvent evtkey;
                try {
                    // Unlock the terminal in a while loop because in between
                    // event loops we want to let other threads have it also
                    ((CDisplay) getDisplay()).unlockTerminal();
                    // The lock is released only while blocking for input. The inner finally takes
                    // it back even if getKeyEvent throws, so the outer unlock stays balanced. This
                    // cast chain assumes the container's input form is a CForm.
                    evtkey = ((CForm) ((AContainer) getContainer()).getInputForm()).getKeyEvent();
                } finally {
                    ((CDisplay) getDisplay()).lockTerminal();
                }

                // Put the key we get into an operating system independent state
                vkReturned = evtkey.getPhysicalVirtualKey();
                // Only SPACE, ENTER, "y" and "n" change the state. A timeout or any other key,
                // including an upper-case "Y" or "N", skips this block and leaves the loop with
                // that key as the result.
                if( vkReturned != null
                    && ! vkReturned.getVirtualKeyId().equals( "VKID_TIMEOUT" )
                    && (vkReturned.getVirtualKeyId().equals( "VKID_SPACE" )
                        || vkReturned.getVirtualKeyId().equals( "VKID_ENTER" )
                        || vkReturned.getVirtualKeyId().equals( "y" )
                        || vkReturned.getVirtualKeyId().equals( "n" ))) {
                    // "y" always checks the box and "n" always clears it, whatever the current
                    // state. SPACE and ENTER toggle it.
                    if( vkReturned.getVirtualKeyId().equals( "y" ) ) {
                        log.trace( "Enabling check box" );
                        setChecked( true );
                    } else if( vkReturned.getVirtualKeyId().equals( "n" ) ) {
                        log.trace( "Disabling check box" );
                        setChecked( false );
                    } else {
                        log.trace( "Toggling check box state" );
                        setChecked( ! isChecked() );
                    }

                    // Render the response directly to the terminal.  Don't
                    // worry about getting back exactly where we came from here
                    tio.setCursor( getAbsoluteRow(), getAbsoluteColumn() + 1 );
                    // The mark sits one column right of the widget origin, between the brackets,
                    // so only that single character is redrawn.
                    tio.write( isChecked() ? STR_CHECKMARK : STR_SPACE );
                    // The cursor is moved back because the write advanced it past the mark.
                    tio.setCursor( getAbsoluteRow(), getAbsoluteColumn() + 1 );

                    // The selection event below fires for every accepted key, even a "y" on a box
                    // that is already checked.
                    tio.flush();

                    // Fire the selection event now that the user has had their
                    // chance to set the check box state
                    selprovDelegate.fireSelectionEvent( this );

                    // We want 'nothing' returned if the user pressed the SPACE
                    // key so that we stay in here
                    if( ! vkReturned.getVirtualKeyId().equals( "VKID_SPACE" ) ) {
                        // If the auto-accept indicator on the check box widget is false from
                        // the resource file, then we interpret any 'ENTER' keyed on a check
                        // box as an NEXT_FIELD.
                        if( ! fAutoAccept ) {
                            // ENTER, "y" and "n" all end the interaction. Without auto-accept they
                            // act as NEXT_FIELD, and with it they act as EXIT_FORM.
                            vkReturned = CVirtualKey.VK_NEXT_FIELD;
                        } else {
                            vkReturned = CVirtualKey.VK_EXIT_FORM;
                        }
                    } else {
                        // Nothing is returned for a SPACE so we stay in here
                        vkReturned = null;
                    }
                }
            } // while vkReturned == null

            // Put the cursor back where we found it
            tio.restoreCursor();

            // The cursor is restored only on a normal exit. If an exception is thrown, only the
            // unlock in the finally block runs.
            return vkReturned;
        } finally {
            // Regardless of what actually happened make sure to unlock the
            // terminal finally
            ((CDisplay) getDisplay()).unlockTerminal();
        }
    }



    /**
     * Holds the selection listeners. It is set once in the constructor.
     */
    private CSelectionProviderDelegate selprovDelegate;




    /**
     * Add a listener representative of a user selection event made
     * at this check box.  To be more clear, the ISelectionListener
     * gets fired after every key press event that changes the
     * check box state.
     *
     * @param _listener Selection listener object
     */
    @Override
    public void addListener( ISelectionListener _listener ) throws XInvalidArg {
        selprovDelegate.addListener( _listener );
    }



    /**
     * Remove a listener representative of a user selection event made
     * at this check box.  To be more clear, the ISelectionListener
     * gets fired after every key press event that changes the
     * check box state.
     *
     * @param _listener Selection listener object
     */
    @Override
    public void removeListener( ISelectionListener _listener ) {
        selprovDelegate.removeListener( _listener );
    }




    /**
     * Implementation of the ADataWidget interface method.  This is called
     * to clear any display buffers that the check box widget maintains
     * internally.  For a check box widget this is a no-op as there is no
     * means to 'clear' a check box.  It's either on or off.
     */
    @Override
    public void clear() {
    }




    /**
     * Implementation of the ADataWidget interface method.  This is rarely
     * called on a check box widget, but if the calling program wants to
     * ask us to set our internal data from the associated variables then
     * this is the routine to make it happen in the check box widget.  For
     * a check box there are no associated variables so it all becomes
     * a no-op.
     */
    @Override
    public void setVariableDefault() {
    }





    /** The textural portion of the checkbox that an end user sees */
    private String strText;

    /** Whether the check box is checked or not */
    private boolean fChecked = false;

    /** The alignment of the static text */
    private int nJustification;

    /** Whether interpreting a VK_ENTER as an accept is required */
    private boolean fAutoAccept=false;

    /**
     * The check mark is drawn between angle brackets, not square ones.
     */
    private static final char CH_LEFT_BRACKET = '<';
    private static final char CH_RIGHT_BRACKET = '>';
    private static final String STR_CHECKMARK = "X";
    private static final String STR_SPACE = " ";

    private static final Logger log = Logger.getLogger(CCheckBox.class);

    private static final long serialVersionUID = -520116406218993508L;
}
