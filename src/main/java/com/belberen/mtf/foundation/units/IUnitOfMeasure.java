package com.belberen.mtf.foundation.units;

import java.io.Serializable;

/**
 * A representation of a unit of measure that can accompany a quantity of 
 * something.
 * 
 * 
 */

public interface IUnitOfMeasure extends Serializable 
{
    
    // Static fields for UOM categories ----------------------

        /** index of category of commodities */
        public static final int CATEGORY_COUNT      = 0;
        
        /** index of category of time */
        public static final int CATEGORY_TIME      = 1;
        
        /** index of category of length */
        public static final int CATEGORY_LENGTH    = 2;
        
        /** index of category of volume */
        public static final int CATEGORY_VOLUME    = 3;
        
        /** index of category of weight & mass */
        public static final int CATEGORY_WEIGHT    = 4;
        
        /** index for entities that do not fit into other categories */
        public static final int CATEGORY_OTHER    = 5;
        
        /**
        * the smallest legal value for a category. This is usually equal
        * to the smallest found value CATEGORY_xyz attribute.
        */
        public static final int INT_CATEGORY_MIN    = CATEGORY_COUNT;

        /**
        * the largest legal value for a category. This is usually equal to
        * the largest found value CATEGORY_xyz attribute. 
        */
        public static final int INT_CATEGORY_MAX    = CATEGORY_OTHER;

    
    // end Static fields for UOM categories -------------------

    /**
     * Return the user name of this unit (e.g. "meter")
     */
    public String getName();
    
    /**
     * Return the abbreviated UOM name that is usually added after a 
     * quantity e.g. the "kg" in "10,5 kg".
     */
    public String getAbbreviation();
    
    /**
     * Retrieve the category of this measuring unit (time, volume, weight, etc...)
     */
    public int getCategory();

    /**
     * Retrieve the value of this quantities unit of measurement as a portion of 
     * the SI unit of its respective category.
     * @return UOM value in number of SI units (e.g. how many kgs in a pound) or 
     * 0 if there is no corresponding SI unit
     */
    public double getSIRatio();

}
