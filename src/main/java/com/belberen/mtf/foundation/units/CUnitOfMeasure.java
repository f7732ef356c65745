package com.belberen.mtf.foundation.units;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.foundation.collections.SUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A representation of a unit of measure that can accompany a quantity of 
 * something. A UOM has the important characteristic of belonging to a category and 
 * also exposes a ratio field that indicates how many SI units one can find in one 
 * instance of the unit of measure.
 * 
 * 
 */

public class CUnitOfMeasure implements IUnitOfMeasure, Externalizable 
{
    /** category of unit (weight, length, time, etc.) */
    private int intCategory;
    
    /** Abbreviation for the unit */
    private String strAbbreviation;
    
    /** Ratio between the unit and the SI unit of the same category */
    private double dblRatio;

    /** Name of unit */
    private String strName;
    
    /** Maintain a cache of all Unit of Measures that we create */
    private static Map<String,IUnitOfMeasure> mapNamesToUnits;

    /**
     * This constructor is needed for serialization and safety.
     */
    public CUnitOfMeasure()
    {
    }

    /**
     * Constructor.
     * @param _strName                    name of unit
     * @param _intCategory                category of commodity
     * @param _strAbbreviation            abbreviation for unit
     * @param _dblSIRatio                ratio to SI unit of category
     * @throws XInvalidArg                if category is not a legal category or not a 
     *                                    legal ratio value for unit
     */
    private CUnitOfMeasure(String _strName, int _intCategory, String _strAbbreviation, double _dblSIRatio)
                throws XInvalidArg
    {
        strName = _strName;
        strAbbreviation = _strAbbreviation;
        
        // The category must lie within 0..5, from CATEGORY_COUNT to CATEGORY_OTHER.
        if (_intCategory < INT_CATEGORY_MIN || _intCategory > INT_CATEGORY_MAX) {
            throw new XInvalidArg("Not a legal Unit of Measure Category {0} for {1}", _intCategory, this.getName() );
        }
        intCategory = _intCategory;
        
        // A negative ratio is always rejected. Zero is allowed only for categories OTHER and
        // COUNT.
        if (_dblSIRatio < 0.0) {
            throw new XInvalidArg("SI Ration must be >= 0");
        }
        if (_dblSIRatio == 0.0) {
            if (this.getCategory() != CATEGORY_OTHER && this.getCategory() != CATEGORY_COUNT) {
                throw new XInvalidArg("SI Ratio can only be 0 for units whose category has no SI value ");
            }
        }
        dblRatio = _dblSIRatio;
        // Each unit registers itself under its lowercased name, replacing any earlier unit with
        // the same name. The map must therefore exist before the first constructor call.
        mapNamesToUnits.put(_strName.toLowerCase(), this);

    }

    // from IUnitOfMeasure
    public String getAbbreviation()
    {
        return strAbbreviation;
    }
    
    public int getCategory()
    {
        return intCategory;
    }
    
    public double getSIRatio()
    {
        return dblRatio;
    }
    
    public String getName()
    {
        return strName;
    }
    
    public String toString()
    {
        return this.strName;
    }
    
    /**
     * Return a UOM object given one of it's textual names
     * @param _strName                    name to look for
     * @return                            corresponding UOM or null if none can be found
     */
    public static IUnitOfMeasure getUnitByName(String _strName)
    {
        // Lookup ignores case. An unknown name returns null, and a null name throws
        // NullPointerException.
        CUnitOfMeasure uom = (CUnitOfMeasure) mapNamesToUnits.get(_strName.toLowerCase());
        return uom;
    }
    
    /**
     * Return all objects in repository that belong to category _intCategory
     * @param _intCategory                 category of UOMs to find
     * @return                             All Units of the given category that are known to the system
     */
    public static Set getUnitsByCategory(int _intCategory) 
    {
        Set<CUnitOfMeasure> setResults = SUtil.newSet();
        Iterator iter = mapNamesToUnits.values().iterator();
        
        while (iter.hasNext()) {
            CUnitOfMeasure unit = (CUnitOfMeasure) iter.next();
            
            if (unit.getCategory() == _intCategory) {
                setResults.add(unit);
            }
        }
        return setResults;
    }

    /**
     * Return all objects in repository
     * @return                             All known UOMs known to the system
     */
    public static Set<IUnitOfMeasure> getAllUnits() 
    {
        return SUtil.newSet(mapNamesToUnits.values());
    }
    
    private final static Logger log = Logger.getLogger(CUnitOfMeasure.class);



    
    // Standard UOM objects
    
    // Weight units
    public static IUnitOfMeasure UNIT_POUND;
    public static IUnitOfMeasure UNIT_KG;
    public static IUnitOfMeasure UNIT_TON;
    public static IUnitOfMeasure UNIT_TONNE;


    // Volume units
    public static IUnitOfMeasure UNIT_LITRE;
    
    // distance units
    public static IUnitOfMeasure UNIT_FOOT;
    public static IUnitOfMeasure UNIT_METER;
    public static IUnitOfMeasure UNIT_KM;
    public static IUnitOfMeasure UNIT_MILE;
    public static IUnitOfMeasure UNIT_ARBITRARY_DISTANCE;
    
    // time units
    public static IUnitOfMeasure UNIT_SECOND;
    public static IUnitOfMeasure UNIT_MINUTE;
    public static IUnitOfMeasure UNIT_HOUR;
    public static IUnitOfMeasure UNIT_DAY;
    public static IUnitOfMeasure UNIT_WEEK;
    
    
    // other units
    public static IUnitOfMeasure UNIT_COUNT;
    public static IUnitOfMeasure UNIT_UNKNOWN;
    public static IUnitOfMeasure UNIT_CASE;
    public static IUnitOfMeasure UNIT_PALLET;
    
    static 
    {
        try  {
            // This must run before any constructor below. Static code runs in textual order, so
            // log, declared above, is already set when the catch uses it.
            mapNamesToUnits = Collections.synchronizedMap(new HashMap<String,IUnitOfMeasure>());
            
            // A ratio is the number of SI units in one of this unit: kg for weight, meter for
            // length, cubic meter for volume and second for time. Examples: a litre is 0.001, an
            // hour is 60 * 60 = 3600, a week is 604800.
            UNIT_COUNT =                 new CUnitOfMeasure("count",            CATEGORY_COUNT,     "units",   1.0);
            
            UNIT_POUND =                 new CUnitOfMeasure("pound",            CATEGORY_WEIGHT,     "lb",        0.45359237);
            UNIT_KG =                     new CUnitOfMeasure("kilogramme",    CATEGORY_WEIGHT,   "kg",        1.0);
            UNIT_TON =                      new CUnitOfMeasure("ton",            CATEGORY_WEIGHT,     "ton",        907.18474);
            UNIT_TONNE =                 new CUnitOfMeasure("metric tonne",    CATEGORY_WEIGHT,    "tonne",     1000.0);

            UNIT_FOOT =                    new CUnitOfMeasure("feet",            CATEGORY_LENGTH,     "'",         0.3048);
            UNIT_METER =                new CUnitOfMeasure("meter",            CATEGORY_LENGTH,    "m",         1.0);
            UNIT_KM =                    new CUnitOfMeasure("kilometer",        CATEGORY_LENGTH,    "km",     1000.0);
            UNIT_MILE =                    new CUnitOfMeasure("mile",            CATEGORY_LENGTH,    "mile(s)",  1609.344);
            UNIT_ARBITRARY_DISTANCE =    new CUnitOfMeasure("unknown distance units", CATEGORY_LENGTH, "", 1000000);

            UNIT_LITRE =                new CUnitOfMeasure("litre",            CATEGORY_VOLUME,    "l",     1.0 / 1000.0);
            
            UNIT_SECOND =                new CUnitOfMeasure("second",        CATEGORY_TIME,     "s",         1.0);
            UNIT_MINUTE =                new CUnitOfMeasure("minute",        CATEGORY_TIME,     "min(s)",             60.0);
            UNIT_HOUR =                 new CUnitOfMeasure("hour",            CATEGORY_TIME,     "hour(s)",             60.0 * 60.0);
            UNIT_DAY =                     new CUnitOfMeasure("day",            CATEGORY_TIME,     "day(s)",             60.0 * 60.0 * 24.0);
            UNIT_WEEK =                 new CUnitOfMeasure("week",            CATEGORY_TIME,     "week(s)",             60.0 * 60.0 * 24.0 * 7.0);

            // These OTHER units all have ratio 1.0, but getCompatibleValue never converts between
            // two different OTHER units.
            UNIT_CASE =                    new CUnitOfMeasure("cases",            CATEGORY_OTHER,    "cases",         1.0);
            UNIT_PALLET =                new CUnitOfMeasure("pallets",        CATEGORY_OTHER,    "pallets",         1.0);        
            UNIT_UNKNOWN =                new CUnitOfMeasure("unknown",        CATEGORY_OTHER,    "",             1.0);

        } catch (XInvalidArg ex) {
            // A failure stops the block at that unit, leaving it and every later constant null
            // while the class still loads.
            log.error("Exception while creating standard units of measure!", ex);
        }
    }

    /** Serial version UID. */
    public static final long serialVersionUID = 8827310580146886547L;


    
    // from Externalizable
    public void readExternal(ObjectInput _in)
            throws IOException, ClassNotFoundException
    {
        // Only the name travels through serialization. readResolve swaps the read instance for the
        // registered unit of that name, or null if none is registered, which restores category,
        // ratio and abbreviation.
        strName = _in.readUTF();
    }
    
    
    public void writeExternal(ObjectOutput _out)
    throws IOException
    {
        _out.writeUTF(strName);
    }
    
    public Object readResolve() throws ObjectStreamException
    {
        return getUnitByName(strName);
    }
    
    
    public boolean equals(Object _objUOM)
    {
        
        if ((_objUOM == null) || !(_objUOM instanceof IUnitOfMeasure))    {
            return false;
        }
        
        // Equality is by name only and case-sensitive, while the registry ignores case. Any other
        // IUnitOfMeasure implementation throws ClassCastException here.
        CUnitOfMeasure uom = (CUnitOfMeasure) _objUOM;
        return (getName().equals(uom.getName()));        
    }
    
    public int hashCode() {
        // The hash is taken from the name, so it agrees with equals.
        return getName().hashCode();
    }


    
}
