package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.IContainer;

import java.util.Iterator;

/**
 * Static text that can render each line with an inverse background.
 */
public class CTitleText extends CStaticText {
	
    private static final long serialVersionUID = 5545093586145100471L;
    
	private boolean fInverse = false;
	
	/**
	 * @param _strWidgetId Identifier of this text
	 * @param _container Parent container
	 * @throws XInvalidArg
	 */
	public CTitleText(String _strWidgetId, IContainer _container) throws XInvalidArg {
		super(_strWidgetId, _container); 
	}
	
	/**
	 * @return  True if background rendering is inverse
	 */
	public boolean isInverse() {
		return fInverse;
	}

	/**
	 * @param _fInverse True indicates background rendering will be inverse (black on white)
	 */
	public void setInverse(boolean _fInverse) {
		fInverse = _fInverse;
		// Inverse rendering changes only colours, not layout, so only a redraw is requested.
		setRefreshRequired(true);
	}
	
	@Override
	public void refresh() {
        if(!isRefreshRequired()) {
            return;
        }
		// the number of lines, dimensions, etc. can change if the 
		// layout has become stale, e.g., a text change
		if(isLayoutStale()) {
			performLayout();
		}
		((CDisplay) getDisplay()).lockTerminal();
		try {
			ITerminalDriver tio = ((CDisplay) getDisplay()).getTerminal();
			tio.storeCursor();
            Iterator<CStaticText.CTextRowContent> itrc = getRowContentList().iterator();
			while(itrc.hasNext()) {
				CStaticText.CTextRowContent trc = itrc.next();
				// Inverse is switched on and reset for each row so it does not spill onto text
				// written outside this widget.
				if(fInverse) {
					tio.inverseBackground();
				}
				int row = getAbsoluteRow() + trc.offRelativeRow;
				int col = getAbsoluteColumn() + trc.offRelativeColumn;
				tio.setCursor(row, col);
				tio.write(trc.strRowText);
                // Records what was drawn at this absolute position.
                captureRenderedText(row, col, trc.strRowText);
				if(fInverse) {
					tio.resetBackground();
				}
				// be sure italic, bold are also disabled
				tio.setItalic(false);
				tio.setBold(false);
			}
			tio.restoreCursor();
			tio.flush();
		} finally {
			((CDisplay) getDisplay()).unlockTerminal();
		}
        setRefreshRequired(false);
	}
}
