/*
 * Holds a variable's default in separate typed slots (text, integer, float, date/time and
 * command), with _defType naming the slot that applies and _enaFlg saying whether the default is
 * enabled. CMcsFormConfig builds one per variable whose default index is 0 to 4 and fills every
 * slot from the query row. Slots that don't match _defType can therefore still hold null, zero or
 * leftover values.
 */
package com.belberen.mtf.entities;

import com.belberen.mtf.MtfConstants;

import java.util.Date;

public class CVarDef
{
    /**
     * The true initializer never takes effect, since the only constructor always assigns this
     * field.
     */
    private boolean _enaFlg = true;
    private String _charVal;
    private int _intVal;
    private float _fltVal;
    private Date _dtVal;
    private String _defCmd;
    
    /**
     * Tells readers which value field is meaningful: STRING, INTEGER, FLOAT, DATETIME or COMMAND,
     * mapped from indexes 0 to 4.
     */
    private MtfConstants.EVarDefType _defType;
    
    
    /**
     * Constructor.
     * 
     *
     * @param enaFlg true if the default value is enabled, otherwise, false
     * @param charVal
     * @param intVal
     * @param fltVal
     * @param dtVal
     * @param defCmd
     * @param defType (Default Value Type - EVarDefType)
     */
    public CVarDef(boolean enaFlg, String charVal, int intVal, float fltVal, Date dtVal, String defCmd, MtfConstants.EVarDefType defType)
    {
        _enaFlg = enaFlg; 
        _charVal = charVal;
        _intVal = intVal;
        _fltVal = fltVal;
        _dtVal = dtVal;
        _defCmd = defCmd;
        _defType = defType;
    }

    
    public void setEnaFlg(boolean enaFlg) {
        _enaFlg = enaFlg;
    }


    public boolean isEnaFlg() {
        return _enaFlg;
    }


    public void setCharVal(String charVal) {
        _charVal = charVal;
    }


    public String getCharVal() {
        return _charVal;
    }


    public void setIntVal(int intVal) {
        _intVal = intVal;
    }


    public int getIntVal() {
        return _intVal;
    }


    public void setFltVal(float fltVal) {
        _fltVal = fltVal;
    }


    public float getFltVal() {
        return _fltVal;
    }


    public void setDtVal(Date dtVal) {
        _dtVal = dtVal;
    }


    public Date getDtVal() {
        return _dtVal;
    }


    public void setDefCmd(String defCmd) {
        _defCmd = defCmd;
    }


    public String getDefCmd() {
        return _defCmd;
    }


    public void setDefType(MtfConstants.EVarDefType defType) {
        _defType = defType;
    }

    
    public MtfConstants.EVarDefType getDefType() {
        return _defType;
    }
}
