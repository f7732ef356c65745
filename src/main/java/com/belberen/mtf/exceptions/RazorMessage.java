package com.belberen.mtf.exceptions;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encapsulates a text-based message with substitution parameters,
 * each parameter wrapped in square brackets.
 * 
 *
 */
class RazorMessage implements Serializable {
    /*
     * STATIC member fields
     */
	
	
	/**
	 * @param _baseFormat
	 * @return a new RazorMessage with the appropriate wrappings
	 */
	public static RazorMessage makeMessage(final String _baseFormat) {
		// Only {n} placeholders are replaced; single quotes and other braces stay as written.
		return new RazorMessage(_baseFormat,NO_PARAMS);
	}
	
	/**
	 * @param _baseFormat
	 * @param _parameter
	 * @return a new RazorMessage with the appropriate wrapping
	 */
	public static RazorMessage makeMessage(final String _baseFormat,
			                               final Object _parameter) {

		// A null parameter becomes an empty string and shows as []. The array overload shows
		// [<NULL>] instead.
		final String[] params = {_parameter == null ? "" : _parameter.toString()};
		return new RazorMessage(_baseFormat, params);
	}
	
	/**
	 * @param _baseFormat
	 * @param _parameters
	 * @return a new RazorMessage with the appropriate wrappings around substitution parameters
	 */
	@SuppressWarnings("unchecked")
	public static RazorMessage makeMessage(final String _baseFormat, 
			                               final List _parameters) {
		
		final int numParams = _parameters.size();
		final String[] strParams = new String[numParams];
		for(int i=0; i < numParams; i++) {
			// A null element in the list throws NullPointerException here.
			strParams[i] = _parameters.get(i).toString();
		}
		
		return new RazorMessage(_baseFormat, strParams);
	}
	
	/**
	 * @param _baseFormat
	 * @param _parameters
	 * @return a new RazorMessage with the appropriate wrappings around substitution parameters
	 */
	public static RazorMessage makeMessage(final String _baseFormat, 
			                               final Object[] _parameters) {
		
		final int numParams = _parameters.length;
		final String[] strParams = new String[numParams];
		for(int i=0; i < numParams; i++) {
			strParams[i] = _parameters[i] == null ? "<NULL>" : _parameters[i].toString();
		}
		
		return new RazorMessage(_baseFormat, strParams);
	}
	
    /**
     * @return The formatted message, with the parameters
     * substituted into the base format.
     */
    public String toString() {
        // Example: "Form {0} missing" with parameter A1 gives "Form [A1] missing". A {1} with no
        // second parameter is left as written.
        final Matcher m = PLACEHOLDER.matcher(baseFormat);
        final StringBuffer out = new StringBuffer();
        while (m.find()) {
            final int idx = Integer.parseInt(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(idx < parameters.length ? parameters[idx] : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * @return The untranslated formatted message.
     * This should be used where messages must
     * be in a language other than the languages
     * which can be translated.
     */
    public String toStringUntranslated() {
        // Returns exactly what toString returns; no translation happens in this class.
        return toString();
    }

    /**
     * CTOR
     * @param baseFormat
     * @param parameters
     */
    protected RazorMessage(final String _baseFormat, 
    					   final String[] _parameters) {
        this.baseFormat = _baseFormat;
        // Brackets are added once, here. The stored parameters already include them, so toString
        // must not add more.
        this.parameters = new String[_parameters.length];
        for (int i = 0; i< _parameters.length; i++) {
            this.parameters[i] = "[" + _parameters[i] + "]";
        }
    }
    
    /**
     * No parameters for razor building messages
     */
    private static final String[] NO_PARAMS = new String[0];

    /** A {n} placeholder, n the parameter index. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d{1,9})\\}");
    
    /**
     * Untranslated base String
     */
    private final String baseFormat;
    
    /**
     * Substitution variable parameters
     */
    private final String[] parameters;
    
    /**
     * Auto-generated serial number
     */
    private static final long serialVersionUID = 3256446923417202995L;
}
