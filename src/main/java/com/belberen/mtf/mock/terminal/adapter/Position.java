/*
 * Immutable, serializable row and column pair, both fixed at construction.
 */
package com.belberen.mtf.mock.terminal.adapter;

import com.belberen.mtf.mock.terminal.service.IPosition;

import java.io.Serializable;

public class Position implements IPosition, Serializable {

    public Position(int row, int col) {
        _row = row;
        _col = col;
    }

    public int getRow() {
        return _row;
    }
    
    public int getCol() {
        return _col;
    }
    
    private int _row;
    private int _col;

    private static final long serialVersionUID = 42L;
}
