package com.belberen.mtf.entities.workstations;

import com.belberen.mtf.entities.IEntity;

/**
 * Workstation type contents interface.
 */
public interface IWorkstationType extends IEntity {
    
    /**
     * @return the display width of this workstation type
     */
    int getDisplayWidth();
    
    /**
     * @param _cchColumns the number of display columns
     */
    void setDisplayWidth(final int _cchColumns);
    
    /**
     * @return the display height of this workstation type
     */
    int getDisplayHeight();
    
    /**
     * @param _cchRows the number of display rows
     */
    void setDisplayHeight(final int _cchRows);
    
    /**
     * @return true if this workstation type has a barcode scanner attached
     */
    boolean isBarcodeScannerAttached();
    
    /**
     * @param _fBarcodeScannerAttached true to indicate this workstation type
     *                                 has a barcode scanner attached
     */
    void setBarcodeScannerAttached(final boolean _fBarcodeScannerAttached);
}
