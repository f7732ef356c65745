package com.belberen.mtf.foundation.units;

/** 
 * A single solid quantity whose amount can be articulated as an 
 * non-negative double-precision floating point value. Typically 
 * must be one and the same type as the quantity with which it is 
 * compared.
 * 
 */

public interface ISolidQuantity extends IQuantity
{

}
