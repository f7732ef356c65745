package com.belberen.mtf.foundation.units;

import com.belberen.mtf.exceptions.XInvalidArg;

import java.io.Serializable;

/**
 * The interface used to model an amount of something, typically positive.
 * 
 * NOTE: To add quantity types to our type system where quantity is not negative, revisit
 *       interface method add() 
 *
 * 
 */

public interface IQuantity extends Serializable,Comparable<IQuantity>
{
    
    /** Property name to use to access "value" property */
    public static final String PROPERTY_VALUE = "value";

    
    /**
     * Retrieve the amount of value represented by this object.
     * @return the value associated with this object.
     */
    public double getValue();
    
    /**
     * Retrieves the unit of measure associated with this quantity.
     * @return the UOM or null if there is no UOM
     */
    public IUnitOfMeasure getUnitOfMeasure();
    
    /**
     * Returns a new value of the instance of the same class as the instance on which 
     * the method is called and with the sum of the value of this object with the 
     * value of the _qtyOther argument.
     * 
     * @param _qtyOther    the other quantity to sum
     * @return             IQuantity
     * @throws             XInvalidArg If passed in quantity is not compatable (for instance different weight measures)
     */
    IQuantity add(IQuantity _qtyOther)
    throws XInvalidArg;

    /**
     * Returns a new value of the instance of the same class as the instance on which 
     * the method is called and with the difference of the value of this object with the 
     * value of the _qtyOther argument.
     * 
     * @param _qtyOther   the other quantity to subtract
     * @return            IQuantity with _qtyOther subtracted
     * @throws XInvalidArg If passed in quantity is not compatable (for instance different weight measures)
     */
    IQuantity subtract(IQuantity _qtyOther)
    throws XInvalidArg;
    
    /**
     * Convenience method that a quantity can use to determine if it is negative. 
     * Negative quantities typically represent demands
     * @return   boolean indicating if the object represents a negative quantity 
     */
    public boolean isNegative();
    
}
