package com.belberen.mtf.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The reordering that a right-to-left entry field paints with and reads its value back through.
 */
public class BidiUtilsTest {

    @Test
    public void trailingSpacesOfALastLtrRunStayOnItsRightAndComeBack() {
        String logical = "\u05d0 ab  ";
        char[] visual = BidiUtils.reorderLogicalToVisual(logical);
        assertEquals("\u05d0 ba  ", new String(visual));
        assertEquals(logical, BidiUtils.reorderVisualToLogical(visual));
    }
}
