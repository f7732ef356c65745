package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.IBitmapImage;
import com.belberen.mtf.foundation.presentation.ICheckBox;
import com.belberen.mtf.foundation.presentation.IDateEntryField;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.ILabel;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITextGrid;
import com.belberen.mtf.foundation.presentation.ITextSelection;
import com.belberen.mtf.foundation.presentation.ITimeEntryField;
import com.belberen.mtf.foundation.presentation.IWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of the IFormSegment interface contract.  In the
 * framework architecture a form segment represents a sub-set of
 * the total user interface of an actual user interface form.  The
 * framework places form segments within a containing user
 * interface form.  It is important to note that form segments can
 * not be closed/disposed of by an application made with the 
 * framework.  It is only the containing user interface object
 * that can be managed.
 */
public class CFormSegment extends AContainer implements IFormSegment {
    /**
     * Constructor for a form segment 
     * 
     * @param _strWidgetId
     * @param _frmParent
     * @param _fTitled
     * @throws XInvalidArg
     */
    public CFormSegment(String _strWidgetId, CForm _frmParent, boolean _fTitled) throws XInvalidArg, XInvalidRequest {
        // A null parent fails here with a NullPointerException. The parent form also becomes this
        // segment's container.
        super(_strWidgetId, _frmParent.getDisplay(), _frmParent);
        
        // Get the terminal specific resource file identifier
        _strWidgetId = getDisplay().getWidgetResourceProvider().normalizeWidgetId(_strWidgetId);
        
        // Determine what the current terminal type is.  This is needed to  
        // assist with terminal type specific processing
        String terminalType = ((CDisplay) getDisplay()).getConnection().getTerminalType();

        // If this form segment is within a titled container we need to create the
        // title text and tell it where it should be at
        if( _fTitled ) {
            // The title identifier is built from the normalized id, so the title resource is
            // "<normalized id>.title".
            txtTitle = new CTitleText(_strWidgetId + "." + "title", this);
            add(txtTitle);
        }

        // Get the display sequence hint for this form segment.  It is really nothing
        // more than an ordered list of other form segment identifiers that can help us
        // to do the dependent field garbage as well as layout.  For instance, a display 
        // sequence for to do a layout of the 5250 prompt/uol would be "prompt uol"
        try {
            // Starts as "" so that, if both lookups below miss, the sequence is empty rather than
            // null and the length check after them works.
            displaySequence = "";
            // First try to fetch it the resource entry for the terminal specific
            // widget identifier on the terminal type
            displaySequence = getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId + "." + terminalType, 
                                                                                   "displaySequence");
        } catch( XMissingObject exignore ) {
            // Ok that one failed so try just the plain blah.displaySeqence from the
            // display resource file again
            try {
                // Fallback lookup without the terminal type suffix. The suffixed
                // "<id>.<terminalType>" form is tried first, and this plain "<id>" form second.
                // Only XMissingObject is absorbed; other exceptions propagate.
                displaySequence = getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,
                                                                                       "displaySequence");
            } catch( XMissingObject exignore2 ) {
                // OK, well that didn't work either.  There is no display sequence sorting
                // supplied in this form
            }
        }
        
        // If there was no display sequence supplied in the resource file for this
        // form then the class handles things fine without one
        if( displaySequence.length() > 0 ) {
            log.trace("Display sequence set to [" + displaySequence + "]");
        }

        log.trace("Form segment " + _strWidgetId + " created");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IWidget getWidget(String _strWidgetId)
            throws XInvalidArg, XMissingObject {
        // The id is normalized the same way as in the constructor before the container lookup, so
        // callers can pass the raw id.
        return super.getWidget(getDisplay().getWidgetResourceProvider().normalizeWidgetId(_strWidgetId));
    }
    
    
    /**
     * @return The form containing this form segment
     */
    @Override
    public IForm getInputForm() {
        // The cast relies on the container being the form passed to the constructor.
        return (IForm) getContainer();
    }


    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#getTitle()
     */
    @Override
    public String getTitle() {
        // Returns null for a segment created without a title.
        if( txtTitle != null ) {
            return txtTitle.getText();
        }
        return null;
    }

    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#setTitle(java.lang.String)
     */
    @Override
    public void setTitle(String _strTitle) {
        // Null is rejected even on an untitled segment. A non-null title given to an untitled
        // segment is silently dropped.
        if( _strTitle == null ) {
            throw new XInvalidArg("Title may not be null");
        }
        
        if( txtTitle != null ) {
            txtTitle.setText(_strTitle); 
        } 
        // No else part to this as it is legal to not define a title for a
        // form segment even if a title is set remotely.
    }

    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createTextGrid(java.lang.String, int, int)
     */
    @Override
    public ITextGrid createTextGrid( String _strTextGridId, int _cCols, int _cRows ) throws XFailedRequest {
        // Only the identifier is checked here. Column and row counts are passed to CTextGrid
        // unchecked.
        if( _strTextGridId == null || _strTextGridId.length() == 0 ) {
            throw new XInvalidArg( "Text grid identifier may not be null or empty" );
        }

        log.trace("Creating text grid widget: " + _strTextGridId);

        ITextGrid txtgrid = null;
        // The grid is added only after it is built successfully. Construction failures are logged
        // and wrapped in XFailedRequest, and an interrupt passes through unchanged.
        try {
            txtgrid = new CTextGrid( _strTextGridId, this, _cCols, _cRows );
        } catch( MtfInterruptedException e ) {
            // Just re-throw the exception
            throw e;
        } catch( Exception ex ) {
            log.error("Failed to create text grid", ex);
            throw new XFailedRequest(ex, "Failed to create text grid" );
        }

        add( txtgrid );

        log.trace("Created text grid widget: " + _strTextGridId);

        return txtgrid;
    }
    
    

    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createEntryField(java.lang.String, java.lang.String, java.lang.String, IWidgetActionValidator)
     */
    @Override
    public IEntryField createEntryField( String _strFieldId, String _strLabelId, String _strFieldMask, IWidgetActionValidator _validator ) throws XInvalidArg, XFailedRequest {
        // All four arguments are checked before any widget is created, so a bad argument leaves
        // the segment untouched.
        if( _strFieldId == null || _strFieldId.length() == 0 ) {
            throw new XInvalidArg( "Entry field identifier may not be null or empty" );
        }
        if( _strLabelId == null || _strLabelId.length() == 0 ) {
            throw new XInvalidArg( "Label identifier may not be null or empty" );
        }
        if( _strFieldMask == null || _strFieldMask.length() == 0 ) {
            throw new XInvalidArg( "Field mask may not be null or empty" );
        }
        if( _validator == null ) {
            throw new XInvalidArg( "Validator may not be null" );
        }

        log.trace("Creating entry field widget: " + _strFieldId);

        // The label is added before the field is built. If field creation or setting the mask
        // fails, the label stays in the segment.
        ILabel lbl = new CLabel( _strLabelId, this );
        add( lbl );

        IEntryField ef = null;
        try {
            ef = new CEntryField( _strFieldId, this );
            // The mask is set before the field is added, so a rejected mask means the field is
            // never added.
            ef.setMask( _strFieldMask );
        } catch( MtfInterruptedException e ) {
            // Just re-throw the exception
            throw e;
        } catch( Exception ex ) {
            log.error("Failed to create entry field", ex);
            throw new XFailedRequest(ex, "Failed to create entry field" );
        }

        // Generally the entry field becomes a parented object.
        add( ef );
        
        try {
            // The validator is attached after the field is added. If this fails, the field stays
            // in the segment and is not linked to its label.
            ef.addWidgetAction(_validator);
        } catch( MtfInterruptedException e ) {
            // Just re-throw the exception
            throw e;
        } catch( Exception ex ) {
            throw new XFailedRequest(ex, "Failed to add entry field validator due to exception: " + ex.toString());
        }         

        // The label and the field are linked in both directions.
        lbl.setLabelFor( ef );
        ef.setAssociatedLabel( lbl );

        log.trace("Created entry field widget: " + _strFieldId);

        return ef;
    }

    

    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createEntryField(java.lang.String, java.lang.String)
     */
    @Override
    public IEntryField createEntryField( String _strFieldId, String _strLabelId ) throws XInvalidArg, XFailedRequest {
        // This variant takes no mask and no validator, so only the two identifiers are checked.
        if( _strFieldId == null || _strFieldId.length() == 0 ) {
            throw new XInvalidArg( "Entry field identifier may not be null or empty" );
        }
        if( _strLabelId == null || _strLabelId.length() == 0 ) {
            throw new XInvalidArg( "Label identifier may not be null or empty" );
        }

        log.trace("Creating entry field widget: " + _strFieldId);

        ILabel lbl = new CLabel( _strLabelId, this );
        add( lbl );

        IEntryField ef = null;
        try {
            ef = new CEntryField( _strFieldId, this );
        } catch( MtfInterruptedException e ) {
            // Just re-throw the exception
            throw e;
        } catch( Exception ex ) {
            log.error("Failed to create entry field", ex);
            throw new XFailedRequest(ex, "Failed to create entry field" );
        }

        // Generally the entry field becomes a parented object.
        add( ef );

        lbl.setLabelFor( ef );
        ef.setAssociatedLabel( lbl );

        log.trace("Created entry field widget: " + _strFieldId);

        return ef;
    }

    

    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createEntryField(java.lang.String)
     */
    @Override
    public IEntryField createEntryField(String _strFieldId)
    		throws XInvalidArg, XFailedRequest {
        // This variant creates a field with no label and no label link.
        if( _strFieldId == null || _strFieldId.length() == 0 ) {
            throw new XInvalidArg( "Entry field identifier may not be null or empty" );
        }
        log.trace("Creating entry field widget: " + _strFieldId);
        IEntryField ef = null;
        try {
            ef = new CEntryField( _strFieldId, this );
        } catch( MtfInterruptedException e ) {
            // Just re-throw the exception
            throw e;
        } catch( Exception ex ) {
            log.error("Failed to create entry field", ex);
            throw new XFailedRequest(ex, "Failed to create entry field" );
        }
        // Generally the entry field becomes a parented object.
        add( ef );
        log.trace("Created entry field widget: " + _strFieldId);
        return ef;
    }


    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createStaticText(java.lang.String)
     * @throws XInvalidArg
     */
    @Override
    public IStaticText createStaticText( String _strTextId ) throws XInvalidArg {
        // Uses alignment 0 by default.
        return createStaticText( _strTextId, 0 );
    }


    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createStaticText(java.lang.String, int)
     * @throws XInvalidArg
     */
    @Override
    public IStaticText createStaticText( String _strTextId, int _nAlignment ) throws XInvalidArg {
        if( _strTextId == null || _strTextId.length() == 0 ) {
            throw new XInvalidArg( "Static text identifier may not be null or empty" );
        }

        log.trace("Creating static text widget: " + _strTextId);
        // The alignment value is passed to setAlignment unchecked.
        IStaticText stxt = new CStaticText( _strTextId, this );
        // Regardless of where the underlying 5250 variable position really is, we need
        // to align the text onto the right starting spot.
        stxt.setAlignment( _nAlignment );
        add( stxt );
        log.trace("Created static text widget: " + _strTextId);

        return stxt;
    }


    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createTextSelection(java.lang.String, java.lang.String, java.util.List, IWidgetActionValidator)
     */
    @Override
    public ITextSelection createTextSelection( String _strSelectionId, String _strLabelId, List _lstSelectionItems, IWidgetActionValidator _validator )
            throws XInvalidArg, XFailedRequest {

        // The validator and the list are checked here, and the identifiers are checked by the
        // two-argument overload. An empty list is accepted.
        if( _validator == null ) {
            throw new XInvalidArg( "Validator may not be null" );
        }
        if( _lstSelectionItems == null ) {
            throw new XInvalidArg( "List of selection items may not be null" );
        }

        log.trace("Creating text selection widget: " + _strSelectionId);

        // The label and selection are already added when this returns. A later failure adding the
        // validator or items leaves them in the segment.
        ITextSelection txtsel = createTextSelection( _strSelectionId, _strLabelId );
        try {
            txtsel.addWidgetAction(_validator);
        } catch( MtfInterruptedException e ) {
            // Just re-throw the exception
            throw e;
        } catch( Exception ex ) {
            throw new XFailedRequest(ex, "Failed to add text selection validator due to exception: " + ex.toString());
        }

        try {
            txtsel.setItems( _lstSelectionItems );
        } catch( MtfInterruptedException e ) {
            // Just re-throw the exception
            throw e;
        } catch( Exception ex ) {
            throw new XFailedRequest(ex, "Failed to populate text selection due to exception: " + ex.toString());
        }

        log.trace("Created text selection widget: " + _strSelectionId);

        return txtsel;
    }

    

    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createTextSelection(java.lang.String, java.lang.String)
     */
    @Override
    public ITextSelection createTextSelection(String _strSelectionId,
            String _strLabelId) throws XInvalidArg {
        if( _strSelectionId == null || _strSelectionId.length() == 0 ) {
            throw new XInvalidArg( "Text selection identifier may not be null or empty" );
        }
        if( _strLabelId == null || _strLabelId.length() == 0 ) {
            throw new XInvalidArg( "Label identifier may not be null or empty" );
        }

        log.trace("Creating text selection widget: " + _strSelectionId);

        // Only the label points to the selection. There is no link back from the selection, unlike
        // entry fields.
        ILabel lbl = new CLabel( _strLabelId, this );
        add( lbl );

        ITextSelection txtsel = new CTextSelection( _strSelectionId, this );

        add( txtsel );

        lbl.setLabelFor( txtsel );

        log.trace("Created text selection widget: " + _strSelectionId);

        return txtsel;
    }

    

    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createTextSelection(java.lang.String)
     */
    @Override
    public ITextSelection createTextSelection( String _strSelectionId ) throws XInvalidArg {
        if( _strSelectionId == null || _strSelectionId.length() == 0 ) {
            throw new XInvalidArg( "Text selection identifier may not be null or empty" );
        }

        log.trace("Creating text selection widget: " + _strSelectionId);

        // This variant creates a selection with no label.
        ITextSelection txtsel = new CTextSelection( _strSelectionId, this );

        log.trace("Created text selection widget: " + _strSelectionId);

        // Generally text selection fields become parented
        add( txtsel );

        return txtsel;
    }


    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createBitmapImage(java.lang.String)
     * @throws XInvalidArg
     */
    @Override
    public IBitmapImage createBitmapImage( String _strBitmapId ) throws XInvalidArg {
        if( _strBitmapId == null || _strBitmapId.length() == 0 ) {
            throw new XInvalidArg( "Bitmap image identifier may not be null or empty" );
        }

        log.trace("Creating bitmap image widget: " + _strBitmapId);

        IBitmapImage bmimg = new CBitmapImage( _strBitmapId, this );

        add( bmimg );

        log.trace("Created bitmap image widget: " + _strBitmapId);

        return bmimg;
    }



    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createBitmapImage(java.lang.String, java.lang.String)
     */
    @Override
    public IBitmapImage createBitmapImage( String _strBitmapId, String _strFilename) throws XInvalidArg, XFailedRequest {
        if( _strBitmapId == null || _strBitmapId.length() == 0 ) {
            throw new XInvalidArg( "Bitmap image identifier may not be null or empty" );
        }

        log.trace("Creating bitmap image widget: " + _strBitmapId);

        // The widget is added before its data is loaded. If CBitmapData fails, the image stays in
        // the segment without data. The filename is not checked here.
        IBitmapImage bmimg = new CBitmapImage( _strBitmapId, this );

        add( bmimg );

        bmimg.setData( new CBitmapData( _strFilename ) );

        log.trace("Created bitmap image widget: " + _strBitmapId);

        return bmimg;
    }



    /**
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#createCheckBox(java.lang.String)
     * @throws XInvalidArg
     */
    @Override
    public ICheckBox createCheckBox( String _strCheckBoxId ) throws XInvalidArg {
        if( _strCheckBoxId == null || _strCheckBoxId.length() == 0 ) {
            throw new XInvalidArg( "Check box identifier may not be null or empty" );
        }

        log.trace("Creating check box widget: " + _strCheckBoxId);
        // CCheckBox reads its hint and autoAccept settings from resources during construction.
        ICheckBox ckbx = new CCheckBox( _strCheckBoxId, this );
        add( ckbx );
        log.trace("Created check box widget: " + _strCheckBoxId);

        return ckbx;
    }



    /**
     * Date entry fields are not supported here; always returns null.
     */
    @Override
    public IDateEntryField createDateEntryField(String _strFieldId)
            throws XInvalidArg, XFailedRequest {
        return null;
    }

    /**
     * Date entry fields are not supported here; always returns null.
     */
    @Override
    public IDateEntryField createDateEntryField(String _strFieldId,
            String _strLabelId) throws XInvalidArg, XFailedRequest {

        return null;
    }

    /**
     * Time entry fields are not supported here; always returns null.
     */
    @Override
    public ITimeEntryField createTimeEntryField(String _strFieldId)
            throws XInvalidArg, XFailedRequest {

        return null;
    }

    /**
     * Time entry fields are not supported here; always returns null.
     */
    @Override
    public ITimeEntryField createTimeEntryField(String _strFieldId,
            String _strLabelId) throws XInvalidArg, XFailedRequest {

        return null;
    }
    
    
    /** {@inheritDoc}
     * @see com.belberen.mtf.foundation.presentation.IFormSegment#getDisplaySequence()
     */
    @Override
    public String getDisplaySequence() {
        // Empty when no display sequence resource was found for this segment.
        return displaySequence;
    }


    /**
     * Implementation of the AContainer interface method.
     */
    @Override
    public void clear() {
    }


    /** Title of the segment */
    private CTitleText txtTitle = null;
    
    /**
     * Set in the constructor from the terminal-specific resource first, then from the plain one,
     * or left as "" if neither exists.
     */
    private String displaySequence;

    private static final Logger log = Logger.getLogger(CFormSegment.class);

    private static final long serialVersionUID = 5039314837065681145L;
}
