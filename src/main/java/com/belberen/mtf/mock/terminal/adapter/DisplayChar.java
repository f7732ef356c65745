/*
 * Holds one screen cell of a mock terminal: a row and column fixed at construction, a character
 * that starts as a space and can be replaced, and optional display attributes. Serializable along
 * with its attributes.
 */
package com.belberen.mtf.mock.terminal.adapter;

import com.belberen.mtf.mock.terminal.service.IDisplayChar;
import com.belberen.mtf.mock.terminal.service.IDisplayCharAttribute;

import java.io.Serializable;

public class DisplayChar implements IDisplayChar, Serializable {

    public DisplayChar(int row, int col) {
        _row = row;
        _col = col;
        _char = ' ';
    }
    
    public char getChar() {
        return _char;
    }

    public int getRow() {
        return _row;
    }
    
    public int getCol() {
        return _col;
    }

    public IDisplayCharAttribute getAttributes() {
        return _attribute;
    }
    
    public void setChar(char c) {
        _char = c;
    }
    
    /**
     * Takes the concrete class, though getAttributes hands it out through the interface; the
     * object is stored by reference, not copied.
     */
    public void setAttributes(DisplayCharAttribute dca) {
        _attribute = dca;
    }

    private static final long serialVersionUID = 42L;
    
    private char _char;
    private int _row;
    private int _col;
    
    // The character attributes for the character; null until set
    private DisplayCharAttribute _attribute;
}
