package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IStaticText;
import com.belberen.mtf.foundation.presentation.ITextGrid;
import com.belberen.mtf.foundation.presentation.IVirtualKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Grid of a fixed number of single-line text cells whose text comes from an IContentProvider. Rows
 * and columns are set at construction and never change. Content and layout are computed lazily, on
 * the first getWidth, getHeight or refresh after an invalidation.
 */
public class CTextGrid extends ADataWidget implements ITextGrid {
    
    private IContentProvider provider;
    private boolean fNeedFreshContent; // content must be obtained from the provider
    private boolean fInteractiveGrid; // currently always false
    private boolean fNeedLayout; // need layout for this grid
    private List<List<IStaticText>> lstlsttxtGrid;
    private int cchDisplayLayoutWidth;
    private int cchDisplayLayoutHeight;
    private static final long serialVersionUID = 2629457598508753682L;


	/**
	 * @param _strWidgetId Identifier of this grid
	 * @param _ctrParent Parent container
     * @param _cCols Number of columns
     * @param _cRows Number of rows
	 * @throws XInvalidRequest If the input parameters are invalid
	 */
	public CTextGrid(String _strWidgetId, IContainer _ctrParent, int _cCols, int _cRows) {
		super(_strWidgetId, _ctrParent.getDisplay(), _ctrParent);
        // Zero rows or columns are rejected because later code reads row 0 to find the column
        // count. Every row is built with the same number of columns.
        if(_cCols<=0 || _cRows<=0) {
            throw new XInvalidRequest("Column and row count must be positive");
        }
        fInteractiveGrid = false;
        // create a list of _rows, each containing a list of static texts
        lstlsttxtGrid = new ArrayList<List<IStaticText>>(_cRows);
        for(int idxRow = 0; idxRow < _cRows; ++idxRow) {
            // create list of static texts for each row
            List<IStaticText>lsttxtRow = new ArrayList<IStaticText>(_cCols);
            for(int idxCol = 0; idxCol < _cCols; ++idxCol) {
                // Cell ids join the grid id with the row and column, e.g. grid "g", row 2, column
                // 3 gives "gr2c3".
                lsttxtRow.add(new CTextGridElement(
                        _strWidgetId+"r"+idxRow+"c"+idxCol, getDisplay()));
            }
            lstlsttxtGrid.add(lsttxtRow);
        }
        log.trace("Text grid "+_strWidgetId+" created");
        // field indicates that fresh content must be obtained
        fNeedFreshContent = true;
        // field indicates that the layout must be performed before each refresh        
        fNeedLayout = true;
        // no content provider yet
        provider = null;
	}

    @Override
    public IContentProvider getContentProvider() {
        return provider;
    }

    @Override
    public void setContentProvider(IContentProvider _provider) {
        provider = _provider;
        // Changing the provider discards the current content, so the next size query or refresh
        // reloads it. With a null provider every cell is left empty.
        invalidateContent();
    }

    @Override
    public void invalidateContent() {
        fNeedFreshContent = true;
        fNeedLayout = true;
    }

    @Override
    public int getHeight() {
        // Width and height depend on cell text lengths, so the content must be fetched and laid
        // out before they are valid.
        if(fNeedLayout) {
            performLayout();            
        }
        return cchDisplayLayoutHeight;
    }

    @Override
    public int getWidth() {
        if(fNeedLayout) {
            performLayout();            
        }
        return cchDisplayLayoutWidth;
    }

    @Override
    public void refresh() {
        // Layout runs before the visibility and refresh checks because it marks the grid as
        // needing a refresh.
        if(fNeedLayout) {
            performLayout();
        }
        // Only render something if this widget is visible
        if(!isVisible()) {
            return;
        }
        if(!isRefreshRequired()) {
            return;
        }        
        // Loop over all static text elements and have them refresh          
        for(List<IStaticText>lsttxt: lstlsttxtGrid) {
            for(IStaticText txt: lsttxt) {
                // Each cell still checks its own refresh flag, so only changed cells are redrawn.
                txt.refresh();
            }
        }
        setRefreshRequired(false);
    }

    @Override
    public IVirtualKey performInteraction() {
        // The grid has no interaction whatsoever
        return null;
    }

    @Override
    public boolean isInteractive() {
        // Not interactive currently
        return fInteractiveGrid;
    }

    @Override
    public void setVariableDefault() {
        // Does nothing
    }

    @Override
    public void clear() {
        // Clear content of grid but retain structure
        for(List<IStaticText>lsttxt: lstlsttxtGrid) {
            for(IStaticText txt: lsttxt) {
                // Null is stored by the cell as an empty string, and the rows and columns stay in
                // place.
                txt.setText(null);
            }
        }
    }
    
    /**
     * Row 0 gives the column count for every row because all rows were built alike. Indexes out of
     * range raise XInvalidRequest rather than a list index error.
     */
    protected String getTextAt(int _nCol, int _nRow) {
        if(_nCol<0 || _nRow<0) {
            throw new XInvalidRequest("Column and row indexes must be positive");
        }
        if(_nCol>=lstlsttxtGrid.get(0).size()) {
            throw new XInvalidRequest("Column index out of bounds");
        }
        if(_nRow>=lstlsttxtGrid.size()) {
            throw new XInvalidRequest("Row index out of bounds");
        }
        return lstlsttxtGrid.get(_nRow).get(_nCol).getText();        
    }
    
    protected void setTextAt(String _strText, int _nCol, int _nRow) {
        if(_nCol<0 || _nRow<0) {
            throw new XInvalidRequest("Column and row indexes must be positive");
        }
        if(_nCol>=lstlsttxtGrid.get(0).size()) {
            throw new XInvalidRequest("Column index out of bounds");
        }
        if(_nRow>=lstlsttxtGrid.size()) {
            throw new XInvalidRequest("Row index out of bounds");
        }
        lstlsttxtGrid.get(_nRow).get(_nCol).setText(_strText);        
    }

    protected int getLengthAt(int _nCol, int _nRow) {
        if(_nCol<0 || _nRow<0) {
            throw new XInvalidRequest("Column and row indexes must be positive");
        }
        if(_nCol>=lstlsttxtGrid.get(0).size()) {
            throw new XInvalidRequest("Column index out of bounds");
        }
        if(_nRow>=lstlsttxtGrid.size()) {
            throw new XInvalidRequest("Row index out of bounds");
        }
        return lstlsttxtGrid.get(_nRow).get(_nCol).getLength();
    }
    
    /**
     * 
     * Positions and sizes the individual grid cells, obtaining fresh
     * content from the content provider first if required.
     * 
     */
    private void performLayout() {
        // Cell lengths are measured below, so the content must be current first.
        if(fNeedFreshContent) {
            refreshContent();
        }
        // Square off relative columns (sizes of individual bounding boxes of
        // displayed elements (grid)
        cchDisplayLayoutWidth = 0;
        int cchDisplayColumnWidth = ((CDisplay)getDisplay()).getColumnWidth();
        int cGridRows = lstlsttxtGrid.size();
        int cGridCols = lstlsttxtGrid.get(0).size();
        cchDisplayLayoutHeight = lstlsttxtGrid.get(0).size();
        // set absolute row offset. Since the widget does not have a
        // height yet, subtract one to be able to use row increment
        // below
        int offGridCellDisplayRow = (getAbsoluteRow() - 1);
        // Loop over all rows
        for(List<IStaticText>lsttxt: lstlsttxtGrid) {
            // Bump display row offset down to the next row
            offGridCellDisplayRow++;
            int offGridCellDisplayCol = getAbsoluteColumn();
            int cchRowWidth = 0;
            // Loop over all elements in current row
            for(IStaticText txt: lsttxt) {
                // Set absolute row and column offsets for each cell for 
                // later main layout function
                ((CTextGridElement)txt).setRow(offGridCellDisplayRow);
                ((CTextGridElement)txt).setColumn(offGridCellDisplayCol);
                // Each cell reserves its length plus one separator, including after the last cell.
                // For example, "ab" and "cde" give a row width of 2+1+3+1 = 7, with columns at
                // base and base+3.
                cchRowWidth += txt.getLength();
                cchRowWidth++; // Account for separating whitespace
                // Default sizes of all difference cells in this row to minimum
                ((CTextGridElement)txt).setWidth(txt.getLength());
                // Bump column offset to the right by this cells width and
                // a separating whitespace
                offGridCellDisplayCol += txt.getLength() + 1;
            }
            // The grid is as wide as its widest row. In this pass each row places its cells by its
            // own text lengths, so columns need not line up across rows.
            cchDisplayLayoutWidth = Math.max(cchRowWidth, cchDisplayLayoutWidth);
        }
        // Adjust the size of individual text grid elements if total display 
        // width of grid exceeds space available for this container
        if(cchDisplayLayoutWidth>cchDisplayColumnWidth) {
            // Compute the space divided evenly for all cells including 
            // separating whitespace
            int cchGridElementWidth = (cchDisplayColumnWidth-cGridCols)/cGridCols;
            // Loop over all rows 
            for(List<IStaticText>lsttxt: lstlsttxtGrid) {
                int offGridCellDisplayCol = getAbsoluteColumn();
                // Loop over all cells in this row
                for(IStaticText txt: lsttxt) {
                    // Reposition column
                    ((CTextGridElement)txt).setColumn(offGridCellDisplayCol);
                    // Resize current text grid element
                    ((CTextGridElement)txt).setWidth(cchGridElementWidth);
                    // Bump column offset to reflect new element width (and 
                    // a separating whitespace)
                    offGridCellDisplayCol += cchGridElementWidth + 1;
                }                
            }
            // Update private field
            cchDisplayLayoutWidth = cchDisplayColumnWidth;
        }
        // Compute display layout height
        cchDisplayLayoutHeight = cGridRows;
        // Check if container grids exceeds total height of the device display
        int cAvailableDisplayRows = 
            ((CDisplay)getDisplay()).getHeight()-getAbsoluteRow();
        // Exceeding the display height is only logged; no rows are dropped.
        if(cchDisplayLayoutHeight>cAvailableDisplayRows) {
            log.warn("Container exceeds display height."+
                    " cchDisplayLayoutHeight="+Integer.toString(cchDisplayLayoutHeight)+
                    ", cAvailableDisplayRows="+Integer.toString(cAvailableDisplayRows));
        }
        fNeedLayout = false;
        // Cells were repositioned, so the whole grid must be redrawn.
        setRefreshRequired(true);
    }
    
    /**
     * 
     * Use the specified content provider to refresh the content of under-
     * lying static text elements
     * 
     * */
    public void refreshContent() {
        // Copies provider text into the cells. Cells beyond the provider's row count, or beyond
        // that row's column count, are blanked. Provider cells outside the grid are ignored.
        int cDisplayRows = lstlsttxtGrid.size();
        int cDisplayCols = lstlsttxtGrid.get(0).size();
        int iMaxContentRow = 
            provider!=null ? provider.getNumberOfRows() : 0;
        int iMaxContentCol;
        for(int idxRow = 0; idxRow < cDisplayRows; ++idxRow) {
            iMaxContentCol = 
                provider!=null ? provider.getNumberOfColumns(idxRow) : 0;
            for(int idxCol = 0; idxCol < cDisplayCols; ++idxCol) {
                if(idxRow<iMaxContentRow && idxCol<iMaxContentCol) {
                    setTextAt(provider.getTextAt(idxCol, idxRow), idxCol, idxRow);
                } else {
                    setTextAt(null, idxCol, idxRow);
                }
            }
        }    
        fNeedFreshContent = false;
    }
	

	private static final Logger log = Logger.getLogger(CTextGrid.class);
}
