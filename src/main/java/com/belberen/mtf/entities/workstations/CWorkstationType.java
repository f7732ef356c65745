package com.belberen.mtf.entities.workstations;

import com.belberen.mtf.entities.CEntity;
import com.belberen.mtf.exceptions.XInvalidArg;

/**
 * Defines a class for the profile contents for a particular
 * workstation type describing the device
 * characteristics.
 */
public class CWorkstationType extends CEntity implements IWorkstationType {
    
    /*
     * STATIC member fields.
     */
    
    /** Serial Version UID */
    private static final long serialVersionUID = -3889626751558727925L;

    /*
     * INSTANCE member fields.
     */
    
    /** The number of columns on a line*/
    private int cchDisplayColumns;

    /** The number of lines*/
    private int cchDisplayRows;
    
    /** Flag to indicate that the workstation has an attached device */
    private boolean fBarcodeScannerAttached;
    
    /*
     * CONSTRUCTORS.
     */
    
    /**
     * Default class constructor.
     */
    public CWorkstationType() {
        // Width and height start at 0 and the scanner flag at false until their setters are
        // called.
        super();
    }
    
    /**
     * Full class constructor.
     * 
     * @param _strName the name of this workstation type
     * @exception XInvalidArg invalid argument passed in
     */
    public CWorkstationType(final String _strName)
    throws XInvalidArg {
    
    	// Only the name is checked, by CEntity. Display size and scanner flag keep their defaults
    	// of 0, 0 and false.
    	super(_strName);
    }
    
    /*
     * INTERFACE METHODS.
     */
    
    /**
     * @return the display width of this workstation type
     */
    public int getDisplayWidth() {
        return cchDisplayColumns;
    }
    
    /**
     * @param _cchColumns the number of display columns
     */
    public void setDisplayWidth(final int _cchColumns) {
        // No range check is made: zero or negative column counts are stored as given.
        cchDisplayColumns = _cchColumns;
    }
    
    /**
     * @return the display height of this workstation type
     */
    public int getDisplayHeight() {
        return cchDisplayRows;
    }

    /**
     * @param _cchRows the number of display rows
     */
    public void setDisplayHeight(final int _cchRows) {
        // Rows work the same way: any int is accepted, including 0 and negatives.
        cchDisplayRows = _cchRows;
    }
    
    /**
     * @return the true if the workstation has a barcode scanner
     */
    public boolean isBarcodeScannerAttached() {
        return fBarcodeScannerAttached;
    }
    
    /**
     * @param _fBarcodeScannerAttached the barcode scanner flag
     */
    public void setBarcodeScannerAttached(
        final boolean _fBarcodeScannerAttached) {
        
        fBarcodeScannerAttached = _fBarcodeScannerAttached;
    }
}
