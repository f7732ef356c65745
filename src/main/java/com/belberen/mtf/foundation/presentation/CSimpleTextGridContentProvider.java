package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;

import java.io.Serializable;
import java.util.List;

/**
 * Serves a list of rows as grid content. Rows may have different lengths.
 */
public class CSimpleTextGridContentProvider 
  implements ITextGrid.IContentProvider
  , Serializable {

  public CSimpleTextGridContentProvider(List<List<String>> _lstlststrDataSource) {
    if( _lstlststrDataSource == null )
      throw new XInvalidArg("Data source may not be null");
    
    // The list is held by reference, so later changes to it show in the grid.
    lstlststrDataSource = _lstlststrDataSource;
  } // constructor

  /** Get the number of rows to display */
  @Override
  public int getNumberOfRows() {
    return this.lstlststrDataSource.size();
  } // getNumberOfRows
  
  /** Get the number of columns to display on a given row */
  @Override
  public int getNumberOfColumns(int _idxRow) {
    // A row past the end reports 0 columns. Only the upper bound is checked here.
    if( _idxRow >= this.getNumberOfRows() ) 
      return 0;
    
    return this.lstlststrDataSource.get(_idxRow).size();
  } // getNumberOfColumns
  
  /** Get the actual text to display for a given grid cell */
  @Override
  public String getTextAt(int _idxCol, int _idxRow) {
    // A cell outside the data gives null rather than an exception.
    if( _idxRow >= this.getNumberOfRows() )
      return null;
    else if( _idxCol >= this.getNumberOfColumns(_idxRow) ) 
      return null;
    else
      return this.lstlststrDataSource.get(_idxRow).get(_idxCol);
  } // getTextAt
  
  // -----------------------------------------------
  // Private stuff
  // -----------------------------------------------
  /** My data source */
  private List<List<String>> lstlststrDataSource;
	private static final long serialVersionUID = -2455801635849044863L;
  
} // CSimpleTextGridContentProvider
