package com.belberen.mtf.foundation.resources;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * Static utilities for working with resources.
 */
public final class SResourceUtils
    {
    /** 
     * Separator used to separate values in a list resource. 
     */
    private static final String STR_RESOURCE_LIST_SEPARATOR = ",";
    
    /** 
     * Separator used to separate key-value pairs in a map resource. 
     */
    private static final String STR_RESOURCE_MAP_KEYVAL_SEPARATOR = "->";        
        
    /**
     * Fetch the string resource associated with the given key from the given
     * resource bundle.
     * 
     * @param _strResourceKey The resource key
     * @param _resbundle      The resource bundle
     * 
     * @return The trimmed value of the given key in the given bundle
     * 
     * @throws XMissingObject Thrown if the given key is not found in the given 
     *                        resource bundle.
     *                        
     * @throws XInvalidArg    Thrown if given resource bundle is null
     */
    static public String fetchStringResource(
        String _strResourceKey, 
        ResourceBundle _resbundle)
        throws XMissingObject
        {
        // Checked before the lookup so a null bundle is reported as XInvalidArg rather than
        // failing inside getString.
        if (_resbundle == null)
            {
            throw new XInvalidArg("Resource bundle may not be null");
            }
        
        String strResourceValue = null;
        
        try
            {
            // getString throws ClassCastException for a non-String value; that is not caught here
            // and reaches the caller unwrapped.
            strResourceValue = _resbundle.getString(_strResourceKey);
            }
        catch (MissingResourceException exmissing)
            {
            throw new XMissingObject(
                exmissing,
                "Value for resource with key {0} not found", 
                _strResourceKey);
            }
            
        // getString has already thrown if the value was absent, so strResourceValue is non-null
        // here.
        return strResourceValue.trim();                
        }
    
    /**
     * Fetch the list resource associated with the given key from the given
     * resource bundle.
     * 
     * @param _strResourceKey The resource key
     * @param _resbundle      The resource bundle
     * 
     * @return The value of the given key in the given bundle or an empty
     *         list if the given key is associated with an empty list
     * 
     * @throws XMissingObject Thrown if the given key is not found in the given 
     *                        resource bundle or if the given key is found but
     *                        is associated with a null value.
     *                        
     * @throws XInvalidArg    Thrown if given resource bundle is null
     */
    static public List<String> fetchListResource(
        String _strResourceKey, 
        ResourceBundle _resbundle) 
        throws XMissingObject
        {        
        // The list keeps the entries in the order they appear in the resource.
        List<String> lststr = new LinkedList<>();

        // An empty value yields no entries and so an empty list, and adjacent commas count as one
        // separator. For example "red, green ,blue" gives [red, green, blue].
        String[] astrEntries =
            StringUtils.splitByWholeSeparator(
                fetchStringResource(_strResourceKey, _resbundle), 
                STR_RESOURCE_LIST_SEPARATOR);
        
        for (int istrEntry = 0; istrEntry < astrEntries.length; istrEntry++)
            {
            // Each entry is trimmed on its own, so spaces around the commas are dropped.
            lststr.add(StringUtils.trim(astrEntries[istrEntry]));
            }
        
        return lststr;                    
        }
    
    /**
     * Fetch the map resource associated with the given key from the given
     * resource bundle.
     * 
     * @param _strResourceKey The resource key
     * @param _resbundle      The resource bundle
     * 
     * @return The value of the given key in the given bundle or an empty
     *         map if the given key is associated with an empty map. If a
     *         given key maps to a null value (i.e., does not explicitly
     *         map to a value) then it will be mapped to null in the 
     *         returned map.
     * 
     * @throws XMissingObject Thrown if the given key is not found in the given 
     *                        resource bundle or if the given key is found but
     *                        is associated with a null value.
     *                        
     * @throws XInvalidArg    Thrown if given resource bundle is null
     */
    static public Map<String,String> fetchMapResource(
        String _strResourceKey, 
        ResourceBundle _resbundle)
        throws XMissingObject
        {
        List<String> lststrKeyValuePairs = 
            fetchListResource(_strResourceKey, _resbundle);
        
        Map<String,String> map = new HashMap<>();

        Iterator<String> istrKeyValuePair = lststrKeyValuePairs.iterator();
                        
        while (istrKeyValuePair.hasNext())                                
            { 
            // The limit of 2 splits only at the first "->", so the value may itself contain "->".
            // For example "a -> b->c" gives key "a" and value "b->c".
            String[] astrKeyValue = 
                StringUtils.splitByWholeSeparator(
                    (String)istrKeyValuePair.next(), 
                    STR_RESOURCE_MAP_KEYVAL_SEPARATOR,
                    2);
            
            // An entry that trims to an empty string splits into nothing and is skipped.
            if (astrKeyValue.length == 0)
                continue;
            
            String strKey = astrKeyValue[0];
            
            // Both "key" and "key->" put the key with a null value, so containsKey stays true.
            if (astrKeyValue.length > 1 && 
                astrKeyValue[1].length() > 0)
                {
                String strValue = astrKeyValue[1];
                // For a key that appears more than once, the last entry wins.
                map.put(strKey.trim(), strValue.trim());
                }
            else
                {
                map.put(strKey.trim(), null);
                }
            }
        
        return map;        
        }
    
    /**
     * Only static members are used, so no instance is ever created.
     */
    private SResourceUtils()            
        {        
        }            
    }
