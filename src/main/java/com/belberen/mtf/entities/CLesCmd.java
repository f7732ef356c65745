/*
 * Holds one command syntax string; the getter turns a null syntax into an empty string, while the
 * setter stores null as given.
 */
package com.belberen.mtf.entities;

public class CLesCmd
{
    public CLesCmd(String cmdSyntax)
    {
        this._syntax = cmdSyntax;
    }
    
    public String getCmdSyntax()
    {
        return ( this._syntax != null ) ? this._syntax : "";
    }
    
    public void setCmdSyntax(String key)
    {
        this._syntax = key;
    }
    
    private String _syntax;
}
