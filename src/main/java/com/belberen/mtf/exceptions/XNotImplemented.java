package com.belberen.mtf.exceptions;

/**
 * A runtime exception for those areas of the code which are a work in progress
 * or purposely not implemented.
 * 
 *
 */
public class XNotImplemented extends XRuntimeException {
    private static final long serialVersionUID = 3544388123665774392L;


    /**
     * Default CTOR
     */
    public XNotImplemented() {
    	// Fixed default text. It still passes through MessageFormat, though there are no
    	// placeholders to fill.
    	this("Unimplemented Functionality");
    }
    
    public XNotImplemented(final String _strMessage) {
        super(_strMessage);
    }
    
}
