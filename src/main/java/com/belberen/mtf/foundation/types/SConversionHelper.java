package com.belberen.mtf.foundation.types;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.exceptions.XFailedRequest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Utility object to help in converting objects from one type to another.
 * 
 */
public class SConversionHelper 
{

    private static final String STR_FACTORY_METHOD_FROM_BOOLEAN = "createFromBoolean";
    private static final String STR_FACTORY_METHOD_FROM_STRING = "createFromString";
    private static final String STR_FACTORY_METHOD_FROM_NUMBER = "createFromNumber";
    private static final String STR_FACTORY_METHOD_FROM_INTEGER = "createFromInteger";
    private static final String STR_FACTORY_METHOD_FROM_LONG = "createFromLong";
    private static final String STR_FACTORY_METHOD_FROM_DOUBLE = "createFromDouble";
        
        
    /**
     * Utility method to try to construct an object of type _clsValueType 
     * from the boolean passed in.
     * 
     * 
     * @param _boolValue
     * @param _clsValueType
     * @return
     * @throws XFailedRequest
     */
    public static Object createFrom(Boolean _boolValue, Class _clsValueType) throws XFailedRequest
    {    
        // The desired type must be Boolean or a supertype of it. Otherwise it needs a public
        // Boolean constructor or a static createFromBoolean(Boolean).
        return adaptObject(_boolValue, Boolean.class, _clsValueType, STR_FACTORY_METHOD_FROM_BOOLEAN);
    }
    
    
    /**
     * Utility method to try to construct an object of type _clsValueType 
     * from the string passed in.
     * 
     * 
     * @param _strValue
     * @param _clsValueType
     * @return
     * @throws XFailedRequest
     */
    public static Object createFrom(String _strValue, Class _clsValueType) throws XFailedRequest
    {    
        return adaptObject(_strValue, String.class, _clsValueType, STR_FACTORY_METHOD_FROM_STRING);
    }
    
    
    /**
     * Utility method to try to construct an object passed in into type _clsValueType.
     *  
     * 
     * @param _numValue
     * @param _clsValueType
     * @return 
     * @throws XFailedRequest
     */
    public static Object createFrom(Number _numValue, Class _clsValueType) throws XFailedRequest
    {
        // Try to determine the precision to use for initializing the object
        if (Double.class.isAssignableFrom(_numValue.getClass())) {

            // The runtime class picks both the constructor parameter type and the factory name, so
            // a Double needs a Double constructor or createFromDouble(Double). Unlike the other
            // overloads, a null number throws NullPointerException here, before adaptObject's null
            // check.
            return adaptObject(_numValue, Double.class, _clsValueType, STR_FACTORY_METHOD_FROM_DOUBLE);
        } else if (Long.class.isAssignableFrom(_numValue.getClass())) {

            return adaptObject(_numValue, Long.class, _clsValueType, STR_FACTORY_METHOD_FROM_LONG);
        } else if (Integer.class.isAssignableFrom(_numValue.getClass())) {

            return adaptObject(_numValue, Integer.class, _clsValueType, STR_FACTORY_METHOD_FROM_INTEGER);
        } else {
            // Any other Number, such as Float or Short, is adapted as Number through a Number
            // constructor or createFromNumber.
            return adaptObject(_numValue, Number.class, _clsValueType, STR_FACTORY_METHOD_FROM_NUMBER);
        }

    }
    
    
    /**
     * Adapt an object from client data type to server type in such a way that
     * method invocations will succeed. The general strategy is to try a 
     * constructor taking the input type first and resort to a static factory 
     * method like CFoo.createFromString() otherwise
     * 
     * 
     * @param _objInput             object we want to convert to target type
     * @param _clsInputType         type of object that we want to convert
     * @param _clsDesiredType       desired type of output - any subtype of this type or this type is an acceptable output
     * @param _strAdapterFactoryMethodName              In case a factory method is needed on _clsDesiredType, name of static factory method that takes one argument of _clsInputType
     * @return                      new object of type _clsDesiredType
     * @throws XFailedRequest       If there is any failure to convert
     */
    @SuppressWarnings("unchecked")
    private static Object adaptObject(Object _objInput, Class<?> _clsInputType, Class<?> _clsDesiredType,
            String _strAdapterFactoryMethodName) throws XFailedRequest {
        // Stop right here in case input is null or the types already match
        if (_objInput == null) {
            // Null input yields null for every desired type.
            return null;
        } else if (_clsDesiredType.isAssignableFrom(_clsInputType)) {
            return _objInput;
        }

        // Special case: on-the-fly conversion from string to java.lang.Class
        if (_objInput instanceof String && _clsDesiredType == Class.class && _clsInputType == String.class) {
            try {
                return Class.forName((String) _objInput);
            } catch (Exception ex) {
                // A failed class lookup is only logged at debug level, and conversion continues on
                // the general path below.
                log.debug("Failed to obtain class for string", ex);
            }
        }

        try {
            if (_clsDesiredType.isEnum()) {
                // The trimmed text must match a constant name exactly, including case. An unknown
                // name becomes an XFailedRequest.
                return Enum.valueOf(_clsDesiredType.asSubclass(Enum.class), _objInput.toString().trim());
            } else if (Boolean.class.isAssignableFrom(_clsDesiredType) && String.class.isAssignableFrom(_clsInputType)) {
                String strInput = _objInput.toString();
                // Only these four spellings, ignoring case, give TRUE. Any other string falls
                // through to the Boolean(String) constructor, which is true only for "true", so
                // "no", "" and "x" all give FALSE.
                if (strInput.equalsIgnoreCase("true") || strInput.equalsIgnoreCase("y") || strInput.equalsIgnoreCase("yes") || strInput.equalsIgnoreCase("1")) {
                    return Boolean.TRUE;
                }
            }

            // Try to first look up whether we can find a valid constructor
            // and resort to a static factory method only if not
            try {
                Constructor consAdapter = null;
                // getConstructor matches the parameter type exactly. A public constructor taking a
                // supertype or a primitive of the input type is not found.
                consAdapter = _clsDesiredType.getConstructor(_clsInputType);
                return consAdapter.newInstance(_objInput);
            } catch (NoSuchMethodException ex) {
                Method mthdAdapter = null;
                try {
                    mthdAdapter = _clsDesiredType.getMethod(_strAdapterFactoryMethodName, _clsInputType);
                } catch (NoSuchMethodException ex2) {
                    if (_clsInputType == String.class) {
                        log.trace("Falling back to valueOf");
                        // The valueOf fallback applies only to String input.
                        mthdAdapter = _clsDesiredType.getMethod("valueOf", _clsInputType);
                    }
                }
                // The method is static, so the receiver is null. Exceptions thrown inside the
                // constructor or method arrive wrapped and are converted below.
                return mthdAdapter.invoke(null, _objInput);
            }
        } catch (MtfInterruptedException e) {
            // This catch must stay before catch Exception, or interruption would be reported as a
            // conversion failure.
            throw e;
        } catch (Exception ex) {
            log.warn("Failed to construct output of type [" + _clsDesiredType.getName() + "] from input value ["
                    + _objInput.toString() + "] of type [" + _clsInputType.getName() + "]");
            // All other failures, including reflection, parse and enum lookup errors, become
            // XFailedRequest with the cause attached.
            throw new XFailedRequest(ex, "Failed to construct output value of type {0} from input value {1} of type {2}.",
                    _clsDesiredType.getName(), _objInput.toString(), _clsInputType.getName());
        }
    }
    
    
    /**
     * Convenience method that will try to parse a number out of a 
     * string.  will return null if the argument is null 
     * 
     * 
     * @param _strValue
     * @return
     */
    public static Number convertStringToNumber(String _strValue)
    {
        if (_strValue == null) {
            return null;
        } else if (_strValue.length() == 0) {
            // Empty text counts as Integer 0, not as null.
            return 0;
        }
        
        // Ignore comma's and spaces
        _strValue = StringUtils.replace(_strValue, ",", "");
        // Commas are dropped, not read as decimal separators: "1,234" gives 1234 and "1,5" gives
        // 15. Text made only of commas and spaces becomes empty and, like empty text, gives
        // Integer 0.
        _strValue = StringUtils.replace(_strValue, " ", "");
        if (_strValue.length() == 0) {
            return 0;
        }
        
        
        char chLastLower = Character.toLowerCase(_strValue.charAt(_strValue.length() - 1));
        // "12L" gives Long 12, "1.5f" gives Double 1.5 (not Float), "2.0" gives Double and "42"
        // gives Integer. A whole number outside int range without an "L" suffix throws
        // NumberFormatException.
        if (chLastLower == 'l') {
            return Long.valueOf(_strValue.substring(0, _strValue.length() - 1));
        } else if (chLastLower == 'f') {
            return Double.valueOf(_strValue.substring(0, _strValue.length() - 1));
        } else if (_strValue.indexOf('.') != -1) {
            return Double.valueOf(_strValue);
        } else {
            return Integer.valueOf(_strValue);
        }
        
    }
    
    /** Log4J object instance for logging. */    
    private final static Logger log = Logger.getLogger(SConversionHelper.class);
}
