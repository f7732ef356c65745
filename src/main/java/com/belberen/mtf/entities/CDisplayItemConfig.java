package com.belberen.mtf.entities;

/**
 * Holds the command strings, returned field names, aliases and bind field for one display item. It
 * has no setters, so values are fixed once constructed.
 */
public class CDisplayItemConfig
{
    private String _cmdTranslate; // Translation command
    private String _cmdResolve; // Resolution Command
    private String _cmdTranslateBase; // Base value command
    /**
     * Filter command, read through getFilterCommand.
     */
    private String _cmdFilter;
    
    private String _retBaseValueFld; // Base value returned field
    private String _retDisplayValueFld; // Display value returned field
    private String _aliasWhId; // WhId Alias
    private String _aliasPrtNum; // PrtNum Alias
    private String _aliasPrtClientId; // PrtClientId Alias
    private String _bindPrtClientId; // Part bound field
    
    /**
     * The parameter order differs from the field order: the three aliases come before the two
     * returned fields, and the bind field comes last. Positional callers must follow this list.
     * Nothing is validated, and null is stored as given.
     */
    public CDisplayItemConfig ( String _cmdTranslate,  String _cmdResolve,
                                String _cmdTranslateBase, String _cmdFilter, 
                                String _aliasWhId, String _aliasPrtNum, 
                                String _aliasPrtClientId, String _retBaseValueFld,
                                String _retDisplayValueFld, String _bindPrtClientId)
    {
        this._cmdTranslate = _cmdTranslate; 
        this._cmdResolve = _cmdResolve; 
        this._cmdTranslateBase = _cmdTranslateBase; 
        this._cmdFilter = _cmdFilter;
        this._aliasWhId = _aliasWhId; 
        this._aliasPrtNum = _aliasPrtNum; 
        this._aliasPrtClientId = _aliasPrtClientId;
        this._retBaseValueFld = _retBaseValueFld;
        this._retDisplayValueFld = _retDisplayValueFld;
        this._bindPrtClientId = _bindPrtClientId;
            
    }
    /**
     * gets Translation Command 
     * @return Translation Command or empty string if no command is set 
     */
    public String getTranslationCommand()
    {
        // Every getter here maps a null field to "", so callers never get null back from this
        // class.
        return ( this._cmdTranslate != null) ? this._cmdTranslate :  "";
    }
    
    /**
     * gets Resolution Command 
     * @return Resolution Command or empty string if no command is set 
     */
    public String getResolutionCommand()
    {
        return ( this._cmdResolve != null) ? this._cmdResolve :  "";
    }
    
    /**
     * gets Translate Base Command 
     * @return Translate Base Command or empty string if no command is set 
     */
    public String getTranslateBaseCommand()
    {
        return ( this._cmdTranslateBase != null) ? this._cmdTranslateBase :  "";
    }
    
    /**
     * gets Filter Command 
     * @return Filter Command or empty string if no command is set 
     */
    public String getFilterCommand()
    {
        return ( this._cmdFilter != null) ? this._cmdFilter  : "";
    }
    
    /**
     * gets Return field for base value command 
     * @return Return field for base value command or empty string if none is set 
     */
    public String getReturnFldBaseValue()
    {
        return ( this._retBaseValueFld != null) ? this._retBaseValueFld : "";
    }
    
    /**
     * gets Return field for display value command 
     * @return Return field for display value command or empty string if none is set 
     */
    public String getReturnFldDisplayValue()
    {
        return ( this._retDisplayValueFld != null) ? this._retDisplayValueFld : "";
    }    
    
    /**
     * gets Warehouse Id alias 
     * @return Warehouse Id alias or empty string if none is set 
     */
    public String getAliasForWhId()
    {
    	return ( this._aliasWhId != null) ? this._aliasWhId : "";
    }
    
    /**
     * gets Part Number alias 
     * @return Part Number alias or empty string if none is set 
     */
    public String getAliasForPrtNum()
    {
        return ( this._aliasPrtNum != null) ? this._aliasPrtNum : "";
    }
    
    /**
     * gets Part Client Id alias 
     * @return Part Client Id alias or empty string if none is set 
     */
    public String getAliasForPrtClientId()
    {
        return ( this._aliasPrtClientId != null) ? this._aliasPrtClientId : "";
    }
    
    /**
     * gets Bind Field for PrtClientId
     * @return Bind Field for PrtClientId or empty string if none is set 
     */
    public String getBindFieldForPrtClientId()
    {
    	return ( this._bindPrtClientId != null) ? this._bindPrtClientId : "";
    }
}
