/*
 * Mutable holder for four configuration strings, set together by the constructor and changeable
 * one at a time through setters; getters return the stored values as they are, so unset fields
 * come back as null, and toString lists all four in one bracketed line.
 */
package com.belberen.mtf.entities;

public class CDynVarConfig
{
    private String _dynCfgId;
    private String _inpMod;
    private String _lesCmdId;
    private String _syntax;
    
    public CDynVarConfig(String _dynCfgId, String _inpMod, String _lesCmdId, String _syntax)
    {
        this._dynCfgId = _dynCfgId;
        this._inpMod = _inpMod;
        this._lesCmdId = _lesCmdId;
        this._syntax = _syntax;
    }

    public String getDynCfgId()
    {
        return _dynCfgId;
    }

    public void setDynCfgId(String _dynCfgId)
    {
        this._dynCfgId = _dynCfgId;
    }

    public String getInpMod()
    {
        return _inpMod;
    }

    public void setInpMod(String _inpMod)
    {
        this._inpMod = _inpMod;
    }

    public String getLesCmdId()
    {
        return _lesCmdId;
    }

    public void setLesCmdId(String _lesCmdId)
    {
        this._lesCmdId = _lesCmdId;
    }

    public String getSyntax()
    {
        return _syntax;
    }

    public void setSyntax(String _syntax)
    {
        this._syntax = _syntax;
    }
    
    public String toString()
    {
        // Null fields print as the word null, because string concatenation converts a null
        // reference that way.
        String strReturn = "[dynCfgId= " + this._dynCfgId + ", inpMod= " + this._inpMod + ", lesCmdId= " + this._lesCmdId + ", syntax= " + this._syntax + "]";
        return strReturn;
    }
}
