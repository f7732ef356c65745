/*
 * Mutable display attributes for one terminal cell: foreground and background colour codes plus
 * bold, italic and underline flags, all plain primitives, serializable and copyable through
 * performClone.
 */
package com.belberen.mtf.mock.terminal.adapter;

import com.belberen.mtf.mock.terminal.service.IDisplayCharAttribute;

import java.io.Serializable;

public class DisplayCharAttribute implements IDisplayCharAttribute,
    Cloneable, Serializable {

    /**
     * Copies through Object.clone. Every field is a primitive, so the copy shares no state with
     * the original. The class implements Cloneable, so the catch branch and its null result are
     * not reached.
     */
    public DisplayCharAttribute performClone() {
        DisplayCharAttribute clone = null;
        try {
            clone = (DisplayCharAttribute) super.clone();
        }
        catch (CloneNotSupportedException e) {
        }
        return clone;
    }
    
    public int getForegroundColor() {
        return _foregroundColor;
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public boolean isBold() {
        return _isBold;
    }

    public boolean isItalic() {
        return _isItalic;
    }

    public boolean isUnderline() {
        return _isUnderline;
    }
    
    public void setForegroundColor(int fc) {
        _foregroundColor = fc;
    }

    public void setBackgroundColor(int fc) {
        _backgroundColor = fc;
    }
    
    public void setBold(boolean b) {
        _isBold = b;
    }
    
    public void setItalic(boolean b) {
        _isItalic = b;
    }
    
    public void setUnderline(boolean b) {
        _isUnderline = b;
    }
    
    private static final long serialVersionUID = 42L;
    /**
     * New instances start with foreground 37, background 30 and no styles; a clone keeps whatever
     * values the source holds.
     */
    private int _foregroundColor = 37;
    private int _backgroundColor = 30;
    private boolean _isBold = false;
    private boolean _isItalic = false;
    private boolean _isUnderline = false;
}
