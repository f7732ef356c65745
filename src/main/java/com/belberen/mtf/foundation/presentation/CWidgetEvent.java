package com.belberen.mtf.foundation.presentation;

/**
 * Event object used to provide details about a change in state/behavior of a 
 * widget.
 */
public class CWidgetEvent {
    /**
     * The code is set at construction and can be replaced later. The details start as null and may
     * hold any object.
     */
    private String _code;
    private Object _details;
    
    public CWidgetEvent(String code) {
        _code = code;
        _details = null;
    }
    
    public void setCode(String code) {
        _code = code;
    }
    
    public String getCode() {
        return _code;
    }
    
    public void setDetails(Object details) {
        _details = details;
    }
    
    public Object getDetails() {
        return _details;
    }
}
