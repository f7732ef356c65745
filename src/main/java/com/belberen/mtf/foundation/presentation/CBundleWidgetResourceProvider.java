package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.resources.SResourceUtils;

import java.util.List;
import java.util.ResourceBundle;

/**
 * A class that takes a resource bundle and maps the widgets fully qualified
 * resource identifiers with that bundles resources. The resource id space is
 * searched downwards, meaning lesser specific ids are tried if the more
 * specific ids could not be resolved. The widget identifier is followed by
 * the resource keys, each separated by a dot; keys are dropped from the end
 * one by one until only the widget identifier is left.
 */
public class CBundleWidgetResourceProvider implements IWidgetResourceProvider {


	/**
	 * Constructor
	 * 
	 * @param _resbundle the resource bundle to use as source for the resources
	 * @throws XInvalidArg if the resource bundle is null
	 */
	public CBundleWidgetResourceProvider(ResourceBundle _resbundle) throws XInvalidArg {
		super();

		if (_resbundle == null) {
			throw new XInvalidArg("Resource bundle may not be null");
		}
		
		resbundle_ = _resbundle;
	}
	
	/**
	 * Fetches a string resource for given widget identifier and resource keys
	 *  
	 * The look up is attempted with a successively less specific resource id
	 * 
	 * @param _strWidgetId the widget identifier to fetch a resource for
	 * @param _astrResourceKeys a vararg of resource keys
	 * @return the resulting resource
	 * @throws XInvalidArg if resource keys or widget identifier are null or an
	 * 		   empty string or no resource keys have been provided
	 * @throws XMissingObject if no object could be found neither for the fully
	 * 		   qualified identifier nor for less specific identifiers. 
	 */
	@Override
	public String fetchString(String _strWidgetId, String... _astrResourceKeys) 
		throws XInvalidArg, XMissingObject {
		
		// given id may not be null or empty
		if ((_strWidgetId == null) || (_strWidgetId.length() == 0)) {
			throw new XInvalidArg("Widget identifier may not be null or empty");
		}
		
		// at least one resource key must be provided
		if ((_astrResourceKeys == null) || (_astrResourceKeys.length == 0)) {
			throw new XInvalidArg("At least one Widget resource key must be provided");
		}
		
		// if one of the resource keys is null or empty this exception will be thrown
		for (int i=0; i<_astrResourceKeys.length; i++) {
			if ((_astrResourceKeys[i] == null) || (_astrResourceKeys[i].length() == 0)) {
				throw new XInvalidArg("Widget resource key may not be null or empty");
			}
		}

		// starting with looking for the fully qualified id
		int iResKey = _astrResourceKeys.length;
		
		// now try every successively less specific id
		while (iResKey >= 0) {
			// Each pass drops one key from the end. For widget "frm.fld" with keys "label" and
			// "short", the ids tried are "frm.fld.label.short", "frm.fld.label" and then
			// "frm.fld".
			StringBuffer strbuf = new StringBuffer(_strWidgetId);
			for (int i=0; i<iResKey; i++) {
				strbuf.append('.').append(_astrResourceKeys[i]);
			}
			
			// do the look up of the current id
			try {
				// Only XMissingObject leads to the next, less specific id. Any other exception
				// from the lookup ends the search at once.
				return SResourceUtils.fetchStringResource(strbuf.toString(), resbundle_);
			} 
			catch (XMissingObject exIgnore) {
				// ignore silently until we believe that we really tried
				// everything
			}
			
			// When iResKey reaches 0, the last attempt is the bare widget identifier. The loop
			// stops after that pass.
			iResKey--;
		}
		
		// we could not find the requested resource - throw up 
		StringBuffer strbuf = new StringBuffer();
		for (int i=0; i<_astrResourceKeys.length; i++) {
			strbuf.append('.').append(_astrResourceKeys[i]);
		}
		// The second argument lists every key prefixed with a dot, e.g. ".label.short", so the
		// message shows the most specific id that was requested.
		throw new XMissingObject("Could not find resource {0}[{1}]", _strWidgetId, strbuf.toString());
	}

	/**
	 * Fetches an integer resource for given widget identifier and resource keys
	 *  
	 * The look up is attempted with a successively less specific resource id
	 * 
	 * @param _strWidgetId the widget identifier to fetch a resource for
	 * @param _astrResourceKeys a vararg of resource keys
	 * @return the resulting resource
	 * @throws XInvalidArg if resource keys or widget identifier are null or an
	 * 		   empty string or no resource keys have been provided
	 * @throws XMissingObject if no object could be found neither for the fully
	 * 		   qualified identifier nor for less specific identifiers. 
	 * @throws NumberFormatException If the string does not contain an 
	 * 			parsable integer.
	 */
	@Override
	public int fetchInteger(String _strWidgetId, String... _astrResourceKeys) 
			throws XInvalidArg, XMissingObject {
		
		// The integer is parsed from whichever id in the fallback chain matched first.
		// Integer.parseInt does not trim spaces, and its NumberFormatException is passed on
		// unchanged.
		return Integer.parseInt(fetchString(_strWidgetId, _astrResourceKeys));
	}	

	/**
	 * Fetches a list of strings resource for given widget identifier and resource keys
	 *  
	 * The look up is attempted with a successively less specific resource id
	 * 
	 * @param _strWidgetId the widget identifier to fetch a resource for
	 * @param _astrResourceKeys a vararg of resource keys
	 * @return the resulting resource
	 * @throws XInvalidArg if resource keys or widget identifier are null or an
	 * 		   empty string or no resource keys have been provided
	 * @throws XMissingObject if no object could be found neither for the fully
	 * 		   qualified identifier nor for less specific identifiers. 
	 */
	@Override
	public List fetchStrings(String _strWidgetId, String... _astrResourceKeys) 
		throws XInvalidArg, XMissingObject {
		
		// given id may not be null or empty
		if ((_strWidgetId == null) || (_strWidgetId.length() == 0)) {
			throw new XInvalidArg("Widget identifier may not be null or empty");
		}
		
		// at least one resource key must be provided
		if ((_astrResourceKeys == null) || (_astrResourceKeys.length == 0)) {
			throw new XInvalidArg("At least one Widget resource key must be provided");
		}
		
		// if one of the resource keys is null or empty this exception will be thrown
		for (int i=0; i<_astrResourceKeys.length; i++) {
			if ((_astrResourceKeys[i] == null) || (_astrResourceKeys[i].length() == 0)) {
				throw new XInvalidArg("Widget resource key may not be null or empty");
			}
		}

		// starting with looking for the fully qualified id
		int iResKey = _astrResourceKeys.length;
		
		// now try every successively less specific id
		while (iResKey >= 0) {
			StringBuffer strbuf = new StringBuffer(_strWidgetId);
			for (int i=0; i<iResKey; i++) {
				strbuf.append('.').append(_astrResourceKeys[i]);
			}
			
			// do the look up of the current id
			try {
				// This uses the same fallback order as fetchString, but looks up a list resource
				// at each id.
				return SResourceUtils.fetchListResource(strbuf.toString(), resbundle_);
			} 
			catch (XMissingObject exIgnore) {
				// ignore silently until we believe that we really tried
				// everything
			}
			
			iResKey--;
		}
		
		// we could not find the requested resource - throw up 
		StringBuffer strbuf = new StringBuffer();
		for (int i=0; i<_astrResourceKeys.length; i++) {
			strbuf.append('.').append(_astrResourceKeys[i]);
		}
		throw new XMissingObject("Could not find resource {0}[{1}]", _strWidgetId, strbuf.toString());
	}
	
	/**
	 * Bypass normalization. No normalization is done here.
	 */
	@Override
	public String normalizeWidgetId(String _strWidgetId) {
		return _strWidgetId;
	}
	
	/**
	 * Bypass de-normalization. No de-normalization is done here.
	 */
	@Override
	public String denormalizeWidgetId(String _strWidgetId) {
		return _strWidgetId;
	}
	
	/**
	 * This provider always returns false.
	 */
	@Override
	public boolean isNormalized(String _strWidgetId) {
		// This is false for every id, including ids that have already been passed through
		// normalizeWidgetId.
		return false;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Getters and Setters
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the resource bundle
	 * @return the resource bundle
	 */
	@Override
	public ResourceBundle getResourceBundle() {
		return resbundle_;
	}
	
	/**
	 * Replaces the resource bundle given at construction time of this
	 * <code>CBundleWidgetResourceProvider</code> instance.
	 * @param _resbunNLS the resource bundle to set
	 */
	@Override
	public void setResourceBundle(ResourceBundle _resbunNLS) {
		resbundle_ = _resbunNLS;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// State
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The serial version UID for this class
	 */
	private static final long serialVersionUID = -9218555999221790708L;
	
	/**
	 * The resource bundle
	 */
	private ResourceBundle resbundle_;
	
}
