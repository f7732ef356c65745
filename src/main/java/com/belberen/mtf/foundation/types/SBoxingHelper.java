package com.belberen.mtf.foundation.types;

/**
 * Utility class to help working with autoboxing in Java.
 * 
 */
public class SBoxingHelper
{
    
    // Check if we can set an object of a particular type to null
    public static boolean isNullValueSupported(Class _cls)
    {
        // A primitive class is assignable only from itself, so this tests for exactly these eight
        // primitives. Every other class returns true, including the wrapper classes.
        if (boolean.class.isAssignableFrom(_cls)
                || int.class.isAssignableFrom(_cls)
                || long.class.isAssignableFrom(_cls)
                || double.class.isAssignableFrom(_cls)
                || float.class.isAssignableFrom(_cls)
                || char.class.isAssignableFrom(_cls)
                || short.class.isAssignableFrom(_cls)
                || byte.class.isAssignableFrom(_cls)) {
            return false;
        } else {
            return true;
        }
    }
    
    
    // Convenience method to convert a class.  Will leave the class alone if 
    // this is already a boxed type, will convert to wrapper class otherwise.
    public static Class normalizeType(Class _clsPossiblyUnboxed)
    {
        Class clsNormalized = _clsPossiblyUnboxed;
        
        // This covers five primitives: boolean, int, long, double and float. Any other class, boxed or
        // primitive, is returned unchanged.
        if (boolean.class.isAssignableFrom(clsNormalized)) {
            clsNormalized = Boolean.class;
        } else if (int.class.isAssignableFrom(clsNormalized)) {
            clsNormalized = Integer.class;
        } else if (long.class.isAssignableFrom(clsNormalized)) {
            clsNormalized = Long.class;
        } else if (double.class.isAssignableFrom(clsNormalized)) {
            clsNormalized = Double.class;
        } else if (float.class.isAssignableFrom(clsNormalized)) {
            clsNormalized = Float.class;
        }
        
        return clsNormalized;
    }
    
}
