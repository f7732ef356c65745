package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IStaticText;

import org.apache.commons.lang.StringUtils;

/**
 * @exclude
 */
public class CTextGridElement extends AWidget implements IStaticText {
	
	/**
	 * Never null, because setText maps null to "".
	 */
	private String strText = "";
	private int nAlignment;
    private int nJustification;
    /**
     * Stays 0 until the grid's layout sets it.
     */
    private int cchAllowedDisplayWidth = 0;
    /**
     * The width drawn last time. A shorter new text is right padded to this width so leftover
     * characters are overwritten, e.g. from 8 back to "abc" pads 3 chars out to 8.
     */
    private int cchLastRenderedWidth = 0;
    
    private static final long serialVersionUID = 1066378298286192626L;
		
	/**
	 * @param _strWidgetId Identifier of this element
	 * @param _display Display the element is rendered on
	 */
	public CTextGridElement(String _strWidgetId, IDisplay _display) {
		super(_strWidgetId, _display, null);
	}

	/**
	 * The height of the {@link CTextGridElement} is fixed 
	 * at one, while the width depends on the bounding box 
	 * allowed for the entire grid. 
	 */
	@Override
	public int getHeight() {
		return 1;
	}
	
    @Override
    public int getWidth() {
        return cchAllowedDisplayWidth;
    }

    /**
     * Package-private so that only the grid layout sizes cells.
     */
    void setWidth(int _cchAllowedDisplayWidth) {
        cchAllowedDisplayWidth = _cchAllowedDisplayWidth;
        // Mark this element for refresh since size changed
        setRefreshRequired(true);
    }

    /**
	 * Renders the current element. Since the width 
	 * of the element varies, remember width from last 
	 * rendering, and right pad for different widths
	 * per page update. 
	 */
	@Override
	public void refresh() {
        // Do nothing if refresh flag is not set
        if(!isRefreshRequired()) {
            return;
        }
		((CDisplay) getDisplay()).lockTerminal();
		try {
			ITerminalDriver tio = ((CDisplay) getDisplay()).getTerminal();
			tio.storeCursor();

            int cchAllowedWidth = getWidth();
		    int cchTextLength = getLength();
			// The offset is the slack between the allowed width and the text. Alignment 1 keeps
			// all of it and 2 keeps half. For example, width 10 and text length 4 give 6, or 3
			// when halved.
			int cchOffset = 
                (cchAllowedWidth>cchTextLength) ? cchAllowedWidth-cchTextLength : 0;
			switch(getAlignment()) {
			case 1:
				// Keep the full offset
				break;
			case 2:
				cchOffset=cchOffset/2;
				break;
			default:
				// No offset
				cchOffset = 0;
			}
			tio.setCursor(getAbsoluteRow(), getAbsoluteColumn());
			// If available column width is less than text width, 
			// show as much as possible
            int cchRenderWidth = Math.min(cchAllowedWidth, cchTextLength) + cchOffset;
            String strToRender = 
                StringUtils.rightPad(
                    StringUtils.leftPad(
                        strText.substring(0, cchRenderWidth-cchOffset),
                        cchRenderWidth,' '),
                    cchLastRenderedWidth,' ');
			tio.write(strToRender);
			// Update last rendered width
			cchLastRenderedWidth = cchRenderWidth;
			tio.restoreCursor();
			tio.flush();
		} finally {
			((CDisplay) getDisplay()).unlockTerminal();
		}
       // If rendering throws, this line is skipped and the flag stays set, so the next refresh
       // tries again.
       setRefreshRequired(false);
	}
	
	@Override
	public int getAlignment() {
		return nAlignment;
	}

	@Override
	public void setAlignment(int _nAlignment) {
		switch(_nAlignment) {
		// Only 0, 1 and 2 are accepted.
		case 0: case 1: case 2:
			nAlignment = _nAlignment;
			break;
		default:
			throw new XInvalidArg("Invalid alignment value: " + 
					Integer.toString(_nAlignment) + " for [" + getIdentifier() + "]");
		}
	}
	
	@Override
	public int getJustification() {
		return nJustification;
	}

	@Override
	public void setJustification(int _nJustification) throws XInvalidArg {
		if(_nJustification != 0 && 
			_nJustification != 1 &&
			_nJustification != 2) {
				throw new XInvalidArg("Invalid justification value: " + 
						Integer.toString(_nJustification) + " for [" + getIdentifier() + "]");
		}
		nJustification = _nJustification;
		// A justification change forces a new layout before the next render.
		setLayoutStale(true);		
	}

	@Override
	public int getLength() {
        if(strText==null) {
            return 0;
        } else {
            return strText.length();
        }
	}

	@Override
	public String getText() {
		return strText;
	}

	@Override
	public void setText(String _strText) {
	    strText=( _strText != null) ? _strText : "";
        // Any setText marks the cell for redraw, even if the text is unchanged.
        setRefreshRequired(true);
	}
	
    @Override
    public boolean isInteractive() {
        return false;
    }
}
