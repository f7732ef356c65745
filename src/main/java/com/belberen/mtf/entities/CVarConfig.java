/*
 * Holds one form variable's display settings (visibility, enabled flag, display width, field type
 * and a placeholder flag) plus a map of control properties. The constructor parses that map once
 * from a '|'-separated string of key=value pairs. Afterwards properties can be read by key, or
 * added and overwritten through setCtrlPropValue. CMcsFormConfig builds one instance per row of
 * its variable configuration query.
 */
package com.belberen.mtf.entities;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.exceptions.XInvalidArg;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Configuration of a form variable: visibility, enabled flag, display width,
 * field type and control properties.
 */
public class CVarConfig
{

    /**
     * Starts as false in the constructor and changes only through setPlaceHolder.
     */
    private boolean _placeHolder;
    private boolean _visFlg;
    private boolean _enaFlg;
    private int _dspWid;
    private String _fldTyp;
    /**
     * Holds only non-null, non-empty keys and values, because both the constructor and
     * setCtrlPropValue filter out anything else.
     */
    private Map<String, String> _mapCtrlProp;
    
    private static final Logger log = Logger.getLogger(CVarConfig.class);
    
    /**
     *  Constructor. The control properties are given as "key=value" pairs separated by '|'.
     */
    public CVarConfig(boolean visFlg, boolean enaFlg, int dspWid, String ctrlProp, String fldTyp)
    {
        _visFlg = visFlg;
        _enaFlg = enaFlg;
        _dspWid = dspWid;
        _fldTyp = fldTyp;
        _placeHolder = false;
        _mapCtrlProp = new HashMap<String, String>();
        
        if ((ctrlProp != null) && (ctrlProp.isEmpty() == false))
        {
            String[] lstCtrlProps;
            
            // Any exception other than MtfInterruptedException stops parsing and is only logged.
            // Pairs already stored stay in the map, and the object is still created.
            try
            {
                final String vertica_bar = "\\|";
               
                // The escape is required because a bare "|" is regex alternation, which matches
                // the empty string and would split between every character.
                lstCtrlProps = ctrlProp.split(vertica_bar);
                
                for (int i = 0; i < lstCtrlProps.length; i++)
                {
                   // Empty segments and segments without '=' are skipped. For example,
                   // "width=10||bold" stores only width.
                   if ((lstCtrlProps[i].isEmpty() == false) && (lstCtrlProps[i].contains("=")))
                   {
                       // Only the part between the first and second '=' becomes the value, so
                       // "a=b=c" stores a as b. "=x" is dropped for its empty key. "a=" is also
                       // dropped, because split removes the trailing empty string and leaves value
                       // null.
                       String[] property = lstCtrlProps[i].split("\\=");
                       
                       String key = property[0];
                       String value = property.length > 1 ? property[1] : null;
                       
                       if (key != null && value != null && !key.isEmpty() && !value.isEmpty()) 
                       {
                    	   _mapCtrlProp.put(key, value);
                       }                	
                   }
                }
            }
            catch (MtfInterruptedException e)
            {            	
            	// Rethrown before the generic handler below, so this exception type propagates
            	// instead of being logged and swallowed.
            	throw e;
            }
            catch (Exception e)
            {
                // If the exception was thrown we cannot really recover from this,
                // because returning empty string for ctrlProp might mean that it
                // was empty and we still cannot say that it was successful
                log.error("An unexpected error occurred while attempting to parse/set a variable configuration control property.", e);
            }
        }
    }
    
    public boolean isVisFlg()
    {
        return _visFlg;
    }
    
    public void setVisFlg(boolean visFlg)
    {
        this._visFlg = visFlg;
    }
    
    
    public boolean isEnaFlg()
    {
        return _enaFlg;
    }

    public void setEnaFlg(boolean enaFlg)
    {
        this._enaFlg = enaFlg;
    }

    public int getDspWid()
    {
        return _dspWid;
    }
    
    public void setDspWid(int dspWid)
    {
        this._dspWid = dspWid;
    }
    

    /**
     * Returns null when the property was never parsed or set.
     */
    public String getCtrlPropValue(String property)
    {
        return _mapCtrlProp.get(property);
    }


    /**
     * Replaces any existing value for the key. Throws XInvalidArg instead of storing a null or
     * empty key or value.
     */
    public void setCtrlPropValue(String property, String value)
    {
        if ((property == null) || (value == null) ||
            (property.isEmpty() == true) || (value.isEmpty() == true))
        {
            throw new XInvalidArg("Invalid Arg(s) passed in! Cannot set the control property for the passed in arguments.");
        }
        
        _mapCtrlProp.put(property, value);
    }

    /**
     * @return the fldTyp
     */
    public String getFldTyp() {
        return _fldTyp;
    }


    /**
     * @param fldTyp the fldTyp to set
     */
    public void setFldTyp(String fldTyp) {
        this._fldTyp = fldTyp;
    }
    
    public boolean isPlaceHolder(){
        return _placeHolder;
    }
    
    public void setPlaceHolder(boolean flag){
        this._placeHolder = flag;
    }
}
