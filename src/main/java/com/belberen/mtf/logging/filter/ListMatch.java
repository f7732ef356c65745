/*
 * Pairs a package-name prefix with an integer action; checkFilterList returns the action of the
 * longest matching prefix.
 */
package com.belberen.mtf.logging.filter;

public class ListMatch {
    
    public ListMatch(String filter, Integer value) {
        this._filter = filter;
        this._value = value;
    }
    
    public String getFilter() {
        return _filter;
    }
    
    public Integer getValue() {
        return _value;
    }
    
    private String _filter;
    private Integer _value;
}
