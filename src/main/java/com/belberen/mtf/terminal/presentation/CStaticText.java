package com.belberen.mtf.terminal.presentation;

import com.belberen.mtf.CMtfUtil;
import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IStaticText;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Implementation of the IStaticText interface for use in a
 * Terminal Driver environment
 * 
 * 
 */
public class CStaticText extends AWidget implements IStaticText {
	/**
	 * IContainer constructor
	 * @param _strWidgetId Widget identifier
	 * @param _container container holding the widget
	 * @throws XInvalidArg Thrown if the widget cannot be created
	 */
	public CStaticText(String _strWidgetId, IContainer _container) throws XInvalidArg {
		// Runs while labelWidth and nJustification are still 0, so the setText below is neither
		// truncated nor padded.
		super(_strWidgetId, _container.getDisplay(),_container);		
		setAlignment(0);
		
		// By default, make the label contents match the identifier
		setText(getIdentifier());		
		
		// Grab our terminal type
		String strTerminalType = ((CDisplay)getDisplay()).getConnection().getTerminalType();		
		

		// If we've got a hint, use it
		try {
			// XMissingObject means no value was configured and is ignored; interrupts are rethrown
			// so the generic catch cannot swallow them.
			setHint(getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,"hint"));
		}
		catch(XMissingObject exmissing) { }	
		catch(MtfInterruptedException e) { throw e;	}
		catch(Exception ex) {
			log.warn("Unable to set widget hint for [" + getIdentifier() + "]", ex); //$NON-NLS-1$ //$NON-NLS-2$
		}		
		
		// Set the widget's alignment, if required
		try {
			String strAlignment = 
				getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,"align");
			// Case-sensitive: "left" is 0, "right" is 1, "centre" or "center" is 2, any other
			// value is 0. With no value, the 0 set above stays.
			if(strAlignment != null) {
				if(strAlignment.equals("left")) {
					setAlignment(0);
				}
				else if(strAlignment.equals("right")) {
					setAlignment(1);
				}
				else if(strAlignment.equals("centre")
						|| strAlignment.equals("center")) {
					setAlignment(2);
				}
				else {
					// Default mapping is LEFT
					setAlignment(0);
				}				
			}
		}
		catch(XMissingObject exmissing) { }		
		catch(MtfInterruptedException e) { throw e;	}		
		catch(Exception ex) {
			log.warn("Unable to set widget alignment for [" + getIdentifier() + "]", ex); //$NON-NLS-1$ //$NON-NLS-2$
		}		

		// Set the label justification, if required.  If not set, let it default
		this.nJustification = 0;
		String strJustify=null;
		strJustify = getWidgetResourceValue(_strWidgetId, "justify", strTerminalType);
		
	    if (strJustify != null && strJustify.length() > 0) {
	        // Case-insensitive, unlike alignment; only "right" (1) and "center" (2) are
	        // recognised, anything else is 0.
	        if (strJustify.equalsIgnoreCase("right")) { //$NON-NLS-1$
	        	this.nJustification = 1;
	            log.trace("Label Justification set to [right] for widget [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
	        } else if (strJustify.equalsIgnoreCase("center")) { //$NON-NLS-1$
	        	this.nJustification = 2;
	            log.trace("Label Justification set to [center] for widget [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
	        } else { // Anything else is left
	        	this.nJustification = 0;
	            log.trace("Label Justification set to [left] for widget [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
	        }
	    }
	    else {
            log.trace("Label Justification set to [left] for widget [" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
	    }	    

	    // Set the MLS ID, if required.  If not set, default to Widget ID
		this.strMlsId = "";
	    try {
			this.strMlsId = 
				getDisplay().getWidgetResourceProvider().fetchString(_strWidgetId,"mlsId");
		}
		catch(XMissingObject exmissing) { }	
		catch(MtfInterruptedException e) { throw e;	}
		catch(Exception ex) {
		}
		
		// An empty MLS ID falls back to the widget identifier.
		if (strMlsId.isEmpty()) {
			this.strMlsId = _strWidgetId;
		}
	    
        log.trace("MLS ID set to [" + this.strMlsId + "] for widget " + "[" + _strWidgetId + "]");
        
		// Set the label Width, if required.
		this.labelWidth = 0;
		String strLabelWidth = "";
		strLabelWidth = getWidgetResourceValue(_strWidgetId, "labelWidth", strTerminalType);		
	    if (strLabelWidth != null && strLabelWidth.length() != 0) {
	    	// isNumeric accepts digits only, so "-1" goes to the constant lookup; a digit string
	    	// beyond int range makes parseInt throw.
	    	if(StringUtils.isNumeric(strLabelWidth)) {
				// A value in which we can make heads or tails
	    		this.labelWidth = Integer.parseInt(strLabelWidth);
			}
			else {
				// Assume it's a reference to one of the widget-defined constants
				this.labelWidth = getNumericConstantValue(strLabelWidth);
			}
	    }
	    // cchWidth starts at the configured width; performLayout only ever widens it.
	    this.cchWidth = this.labelWidth;
	    log.trace("Label Width set to [" + this.cchWidth + "] for widget " + "[" + _strWidgetId + "]"); //$NON-NLS-1$ //$NON-NLS-2$

	    // Set the label height, if required.  labelHeight falls back to 1
	    // unless the resources give a positive value
		String strHgt = "";
		strHgt = getWidgetResourceValue(_strWidgetId, "height", strTerminalType);		
	    if (strHgt != null && strHgt.length() != 0) {
	    	if(StringUtils.isNumeric(strHgt)) {
				// A value in which we can make heads or tails
	    		this.labelHeight = Integer.parseInt(strHgt);
			}
			else {
				// Assume it's a reference to one of the widget-defined constants
				this.labelHeight = getNumericConstantValue(strHgt);
			}
	    }
	    // A height of 0 or below, or none given, becomes a single row.
	    if (this.labelHeight <= 0) this.labelHeight = 1;
        log.trace("Height set to [" + this.labelHeight + "] for widget " + _strWidgetId + "."); //$NON-NLS-1$ //$NON-NLS-2$
        
	    // Must exist before any getWidth() or refresh(), since performLayout clears it.
	    this.lstTrcContents = new LinkedList<CTextRowContent>();
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		if(!isRefreshRequired()) {
			return;
		}		
		
		if(isLayoutStale()) {
			// Layout runs before the terminal is locked.
			performLayout();
		}			
		
		((CDisplay)getDisplay()).lockTerminal();
		try {
			ITerminalDriver tio = ((CDisplay)getDisplay()).getTerminal();
			
			tio.storeCursor();	
			
			Iterator<CTextRowContent> itrc = getRowContentList().iterator();
			while(itrc.hasNext()) {
				CTextRowContent trc = itrc.next();
				int row = getAbsoluteRow() + trc.offRelativeRow;
				int col = getAbsoluteColumn() + trc.offRelativeColumn;
				tio.setCursor(row, col);
				tio.write(trc.strRowText);
				captureRenderedText(row, col, trc.strRowText);
			}
			
			tio.restoreCursor();
			
			tio.flush();
		}
		finally {
			((CDisplay)getDisplay()).unlockTerminal();
		}

		setRefreshRequired(false);		
	}

	//
	// IStaticText
	//

	/**
	 * {@inheritDoc}
	 */
	public boolean isInteractive() {
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getWidth() {
		if(isLayoutStale()) {
			performLayout();
		}			
		
		return this.cchWidth;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getHeight() {
		return this.labelHeight;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getAlignment() {
		return this.nAlignment;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setAlignment(int _nAlignment) throws XInvalidArg {
		// Range check
		switch(_nAlignment) {
		case 0:
		case 1:
		case 2:
			this.nAlignment = _nAlignment;
			setLayoutStale(true);
			break;
		default:
			throw new XInvalidArg("Invalid alignment value: " + Integer.toString(_nAlignment) + " for [" + getIdentifier() + "]");
		}		
	}
	
	/**
	 * {@inheritDoc}
	 */	
	public int getJustification() {
		return this.nJustification;
	}
	
	/** 
	 * {@inheritDoc}
	 */	
	public void setJustification(int _nJustification) throws XInvalidArg {
		// Range check
		if ((_nJustification != 0) &&
				(_nJustification != 1) &&
				(_nJustification != 2)) {
			throw new XInvalidArg("Invalid justification value: " + Integer.toString(_nJustification) + " for [" + getIdentifier() + "]");
	    } else {
	    	this.nJustification = _nJustification;
	        setLayoutStale(true);
	    }  	
	}
	
	//
	// IStaticText & ITextWidget
	//

	/**
	 * {@inheritDoc}
	 */
	public String getText() {
		return this.strText;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setText(String _strText) {
		if(_strText == null) {			
			_strText = ""; //$NON-NLS-1$
		}
		int doubleWideCount = CMtfUtil.getDoubleWideCharCount(_strText);
	    // Width counts a double-wide character as two columns, so "AWWB", with W double-wide,
	    // takes 6 columns.
	    if (this.labelWidth > 0 && (_strText.length() + doubleWideCount) > this.labelWidth) {
	    		if (doubleWideCount > 0) {
					StringBuffer buffer = new StringBuffer();
					int strIndex = 0;
					// i counts columns. A double-wide character takes two and is kept only if two
					// remain, otherwise dropped. Width 5 turns "AWWB" into "AWW".
					for (int i = 0; i < this.labelWidth; i++) {
						if (CMtfUtil.isDoubleWideChar(_strText.charAt(strIndex))
								&& (this.labelWidth - i) > 1) {
							buffer.append(_strText.charAt(strIndex));
							i++;
						} else if (!CMtfUtil.isDoubleWideChar(_strText.charAt(strIndex))) {
							buffer.append(_strText.charAt(strIndex));	
						}
						strIndex++;
					}
					this.strText = buffer.toString();
					doubleWideCount = CMtfUtil.getDoubleWideCharCount(this.strText);	//Recalc for after truncation.
				} else {
					// No double-wide characters, so columns equal characters: width 4 turns
					// "ABCDEF" into "ABCD".
					this.strText = _strText.substring(0, this.labelWidth - doubleWideCount);
				}
	    } else {
	    	this.strText = _strText;
	    }
	    // Characters that fill labelWidth columns: width 6 with one double-wide character gives 5.
	    // Only meaningful when labelWidth > 0, which both padding cases check.
	    int logicalWidth = this.labelWidth - doubleWideCount;
	    
        // Padding happens here, so setJustification() affects only text set after it.
        switch (this.nJustification) {
            case 1:
                if(labelWidth > 0 && logicalWidth > this.strText.length()) {
                    this.strText = StringUtils.leftPad(this.strText, logicalWidth, " "); //$NON-NLS-1$
                    // Once set, this stays true for the widget, so later text is laid out
                    // untrimmed as well.
                    fPreservePaddedSpaces = true;
                }
                break;
            case 2:
                if(this.labelWidth > 0 && logicalWidth > this.strText.length()) {
                    this.strText = StringUtils.center(this.strText, logicalWidth, " "); //$NON-NLS-1$
                    fPreservePaddedSpaces = true;
                }            	
                break;
            default:
            	// Left justification needs no padding
            	break;
        }		
		setLayoutStale(true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getLength() {
		// A width of 0 means none was configured or laid out.
		if(this.cchWidth == 0) {
		// If the width was not set, return the text length instead
			return getText().length();
		}
		return this.cchWidth;
	}
	
	/**
	 * Lay out the text / row content
	 */	
	protected void performLayout() {
		
		this.lstTrcContents.clear();
		
		// If the text is null, there's nothing to do
		if(getText() == null) {
			setLayoutStale(false);
			return;
		}
		
		// Split the text into lines for wrapping
		//
		// Allow \n as a literal newline 
		String[] astrLines = StringUtils.split(StringUtils.replace(getText(), "\\n", "\n"),'\n'); //$NON-NLS-1$ //$NON-NLS-2$
		// Columns from the widget to the right edge, inclusive: display width 20 at column 5 gives
		// 16.
		int cchArenaWidth = ((CDisplay)getDisplay()).getWidth() - getAbsoluteColumn() + 1;
		
		// Perform wrapping
		int offRelativeRow = 0;
		for(int istrLine=0;istrLine<astrLines.length;istrLine++) {
			
			String strLine = null;
			if(fPreservePaddedSpaces) {
				// No trimming, keep the justification padding as is
				strLine = astrLines[istrLine];
			}
			else {
				strLine = StringUtils.trim(astrLines[istrLine]);
			}
			
			BreakIterator bt = BreakIterator.getLineInstance();
			bt.setText(strLine);
			
			int cchRemaining = strLine.length();
			int offRowContent = 0;
			int nChopPoint = 0;
			
			// Every source line yields getHeight() rows; rows after the text runs out can be
			// empty.
			for(int row = 0; row< getHeight(); row++) {
				int offRelativeColumn = 0;
				// Advance to the first break point at or past the arena edge for this row.
				while(nChopPoint < cchArenaWidth + offRowContent && nChopPoint != BreakIterator.DONE){
					nChopPoint = bt.next();
				}
				if(nChopPoint == BreakIterator.DONE 
					|| cchRemaining == getDisplay().getWidth()
					|| (getAbsoluteColumn() - 1 + cchRemaining == getDisplay().getWidth())) {
					nChopPoint = bt.last();
				}
				else {
					// Step back to the previous break so the row ends within the arena; the whole
					// remainder is taken when no further break exists or the text reaches the
					// display edge.
					nChopPoint = bt.previous();
					if(nChopPoint <= offRowContent) {
						// No break fits within the arena, so cut the word at the arena edge
						nChopPoint = offRowContent + cchArenaWidth;
					}
				}
			
				String strRowContent = StringUtils.substring(strLine,offRowContent,nChopPoint);
				switch(this.nAlignment) {
				case 1:
					// Arena 16 and content 10 put right-aligned text at offset 6 and centred text
					// at 3.
					offRelativeColumn = cchArenaWidth - strRowContent.length();
					break;
				case 2:
					offRelativeColumn = (cchArenaWidth - strRowContent.length()) / 2;
					break;
				default:
					break;
				}
				this.lstTrcContents.add(
						new CTextRowContent(offRelativeRow++,offRelativeColumn,strRowContent));
				cchRemaining = cchRemaining - cchArenaWidth;
				int nRowWidth = offRelativeColumn + strRowContent.length();
				if(nRowWidth > this.cchWidth) {
					this.cchWidth = nRowWidth;
				}
				offRowContent = offRowContent + strRowContent.length();
			}
		}
		
		setLayoutStale(false);
	}
	
	protected List<CTextRowContent> getRowContentList() {
		// A copy, so refresh() iterates a stable list even if the layout is redone meanwhile.
		return new ArrayList<CTextRowContent>(this.lstTrcContents);
	}	
	
	/**
	 * One rendered row; offsets are relative to the widget's absolute position.
	 */
	protected class CTextRowContent {
		public CTextRowContent(int _offRelativeRow, int _offRelativeColumn, String _strText) {
			this.offRelativeRow = _offRelativeRow;
			this.offRelativeColumn = _offRelativeColumn;
			this.strRowText = _strText;
		}		
		
		public int offRelativeRow;
		public int offRelativeColumn;
		public String strRowText;		
	}
	
    /** Get the MLS ID of this display label
     * 
     * @return the MLS ID of this display label
     */
    public String getMlsId() {
    	return this.strMlsId;
    }
    
    /**
     * Allow the MLS ID to be set at runtime
	 * @param mls_id the MLS ID of this display label
     */
    public void setMlsId(final String mls_id) {
    	this.strMlsId = mls_id;
    }

    /**
     * Get the width as specified in the resource file
     * @return the label width, 0 if none was given
     */
    public int getLabelWidth() {
    	return this.labelWidth;
    }

    /**
	 * Text to be rendered
	 */
	private String strText;
	
	/**
	 * The current set of rows and their contents
	 */
	private List<CTextRowContent> lstTrcContents;

	/**
	 * The current horizontal alignment of the text
	 */
	private int nAlignment;
	
	/**
	 * Flag to preserve padded spaces during layout for justification purposes
	 */
	private boolean fPreservePaddedSpaces = false;	
	
	/**
	 * Current length/width of the widest line of text
	 */
	private int cchWidth;

	/**
	 * The MLS ID of this label
	 */
	private String strMlsId;

	/**
	 * The width of the label as given in the widget resources
	 */
	private int labelWidth;

	/**
	 * The current label height
	 */
	private int labelHeight;
	
	/**
	 * The current label justification
	 */
	private int nJustification;
	
	/**
	 * Logger
	 */
	private static final Logger log = Logger.getLogger(CStaticText.class);	
	
	/**
	 * serial version
	 */
	private static final long	serialVersionUID	= -2040464670980304479L;
}
