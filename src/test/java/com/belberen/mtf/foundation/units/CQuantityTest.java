package com.belberen.mtf.foundation.units;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Quantities of different units of one category: the other value is turned into this unit
 * through the SI ratios (how many SI units one unit holds).
 */
public class CQuantityTest {

    @Test
    public void addAndCompareConvertTheOtherUnitIntoThisOne() throws Exception {
        IQuantity kgPlusPound = new CQuantity(CUnitOfMeasure.UNIT_KG, 1).add(new CQuantity(CUnitOfMeasure.UNIT_POUND, 1));
        assertEquals(1.45359237, kgPlusPound.getValue(), 1e-9);
        assertEquals(120.0, new CQuantity(CUnitOfMeasure.UNIT_MINUTE, 0).add(new CQuantity(CUnitOfMeasure.UNIT_HOUR, 2)).getValue(), 1e-9);
        assertEquals(1, new CQuantity(CUnitOfMeasure.UNIT_MILE, 1).compareTo(new CQuantity(CUnitOfMeasure.UNIT_METER, 1600)));
    }
}
