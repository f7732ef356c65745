package com.belberen.mtf;

import com.belberen.mtf.exceptions.XInvalidArg;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * CConstantClassInspector is a class that can be used to inspect constant classes -
 * i.e. classes that contain final/constant fields.  Final fields names will be
 * used as keys in a HashMap for a specified Constant class.  Any field requested
 * from the constant class will be searched through all constant classes until
 * a match is found.
 * 
 */
public final class CConstantClassInspector
{
	/**
	 * Wraps one constant class and caches each static field value after the first reflective read.
	 * A field whose value is null is never cached, so it is looked up again on every call.
	 */
	private class ConstClass
	{
		private Class<?> _class;
		private HashMap<String, Object> _valueMap;
		public ConstClass (Class<?> c)
		{
			_class = c;
			_valueMap = new HashMap<String, Object>();
		}
		public Object getValue (String fieldName)
		{
			try
			{
				Object value = _valueMap.get(fieldName);
				if (value == null)
				{
					// Only fields declared on this class itself are found, not inherited ones. A
					// missing field or an instance field ends in the generic catch and yields
					// null.
					Field f = _class.getDeclaredField(fieldName);
					value = f.get(null);
					_valueMap.put(fieldName, value);
				}
				return value;
			}
			catch (IllegalAccessException e)
			{	
				log.error (String.format("Unable to access constant field: %s", fieldName), e);
			}
			catch (MtfInterruptedException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				//Ignore the exception.
			}
			return null;
		}
	}
	private static final Logger log = Logger.getLogger(CConstantClassInspector.class);
	private ArrayList<ConstClass> _constClassList;
	private static final CConstantClassInspector _INSTANCE = new CConstantClassInspector();
	/**
	 * The constructor is private to enforce singleton behavior.  Use the getInstance() method
	 * to get a handle to the CConstantClassInspector.
	 */
	private CConstantClassInspector ()
	{
		_constClassList = new ArrayList<ConstClass>();
	}
	/**
	 * Returns the instance of the CConstantClassInspector.
	 * @return the instance of the CConstantClassInspector.
	 */
	public static CConstantClassInspector getInstance ()
	{
		return _INSTANCE;
	}
	/**
	 * Sets a comma-delimited list of constant classes to inspect.
	 * @param list
	 */
	public void setConstantClassList (String list)
	{
		// The list is cleared before parsing, so a null argument leaves no classes to search.
		_constClassList.clear();
		if (list == null) return;

		StringTokenizer fileTokens = new StringTokenizer(list, ",");
		String classPath = null;
		while (fileTokens.hasMoreTokens())
		{
			try
			{
				// Tokens are not trimmed. Entries must be written without spaces around the
				// commas, or the class load fails and is only logged.
				classPath = fileTokens.nextToken();
				Class<?> cls = Class.forName(classPath);
				_constClassList.add(new ConstClass(cls));
			}
			catch (MtfInterruptedException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				log.error (String.format("Unable to load constant class: %s", classPath), e);
			}
		}
	}
	/**
	 * Gets the value for the specified field in any one of the constant classes.
	 * @param strField
	 * @return The object mapped to the specified string field.
	 */
	public Object getValue (String strField)
	{
		if (strField == null || strField.length() == 0)
		{
			throw new XInvalidArg ("Field cannot be null or blank!");
		}

		// Look for a string in all supported constant classes
		for (ConstClass constCls : _constClassList)
		{
			Object value = constCls.getValue (strField);
			if (value != null) return value;
		}
		return null;
	}
}
