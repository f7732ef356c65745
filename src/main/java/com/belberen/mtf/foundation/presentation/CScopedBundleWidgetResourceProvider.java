package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.exceptions.XMissingObject;
import com.belberen.mtf.foundation.resources.SResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Resolves widget resources through a stack of named scopes, each mapped to a properties bundle.
 * Bundles and resolved values are cached, and methods that touch this state are synchronized.
 */
public class CScopedBundleWidgetResourceProvider 
  implements IWidgetResourceProvider {
  
  /** Constructor **/
  public CScopedBundleWidgetResourceProvider(Locale _locale)
  throws XInvalidArg {
    if( _locale == null )
      throw new XInvalidArg("_locale may not be null");
    
    locale = _locale;
    // Current scope path, e.g. "::app::form"; empty at root.
    strbufScope = new StringBuffer();
    mapScope = new HashMap<String, String>();
    mapBundles = new HashMap<String, ResourceBundle>();
    mapResourceCache = new HashMap<String, Object>();
  } // constructor
  
  /**
   * Clears the scope path, scope mappings and both caches. The locale is kept.
   */
  public synchronized void reset() {
    strbufScope = new StringBuffer();
    mapScope = new HashMap<String, String>();
    mapBundles = new HashMap<String, ResourceBundle>();
    mapResourceCache = new HashMap<String, Object>();
  }
  
  // ------------------------------------------------------------------
  // IWidgetResourceProvider interface
  // ------------------------------------------------------------------
  
  /**
   * Fetch Widget resource.
   * Allows for Widget resource identifier to have sub elements.
   * Searches for the provided resource, dropping the resource keys one
   * by one from the end and trying each scope level in turn until a resource is found.
   * Useful for identifying "Instance"-specific values for any Widget. 
   *     
   * @param _strWidgetId The Widget identifier
   * @param _astrResourceKeys elements of for finer granularity of the WIDGET Id
   * @return The identified resource for the provided localization.
   * @throws XInvalidArg if the Widget or the resource identifier are null
   * @throws XMissingObject if the resource could not be found in any of the resource elements
   */
  @Override
  public synchronized String fetchString(String _strWidgetId, String... _astrResourceKeys) throws XInvalidArg
    , XMissingObject {
    // Argument check
    if( _strWidgetId == null || _strWidgetId.length() == 0 )
      throw new XInvalidArg("Widget identifier may not be null or empty");
    
    // Only normalized ids (starting with "::") can be resolved.
    if( !_strWidgetId.startsWith(STR_SCOPE_SEPARATOR) )
      throw new XMissingObject("Incompatible widget identifier, scope missing for widget id {0}.", _strWidgetId);

    if( _astrResourceKeys == null || _astrResourceKeys.length == 0 )
      throw new XInvalidArg("At least one Widget resource key must be provided");

    // Validate the key
    for( int i = 0; i < _astrResourceKeys.length; i++ ) {
      if( _astrResourceKeys[i] == null || _astrResourceKeys[i].length() == 0 )
        throw new XInvalidArg("Widget resource key may not be null or empty");
    }

    /* Iterative search through the various resource elements.
       For the various combined keys, walk through the various scope levels */
    for( int iResKey = _astrResourceKeys.length; iResKey >= 0; iResKey-- ) {
      StringBuffer strbuf = new StringBuffer(_strWidgetId);
      for( int i = 0; i < iResKey; i++ ) {
        strbuf.append('.');
        strbuf.append(_astrResourceKeys[i]);
      }
      
      String strResourceKey = strbuf.toString();
      // Splits at the last "::": "::app::form::w.label" gives scope "::app::form::" and id
      // "w.label".
      String strFullScope = strResourceKey.substring(0, strResourceKey.lastIndexOf(STR_SCOPE_SEPARATOR) + STR_SCOPE_SEPARATOR.length());
      String strResourceId = strResourceKey.substring(strResourceKey.lastIndexOf(STR_SCOPE_SEPARATOR) + STR_SCOPE_SEPARATOR.length());

      // Cached?
      if( mapResourceCache.containsKey(strResourceKey) ) {
      	log.trace("Retrieved cached resource [" + strResourceKey + "]");
        return (String)mapResourceCache.get(strResourceKey);
      }

      // Starts after the leading "::" so the outermost scope is tried first: "::app", then
      // "::app::form".
      int iScope = strFullScope.indexOf(STR_SCOPE_SEPARATOR, STR_SCOPE_SEPARATOR.length());
      while( iScope != -1 ) {
        String strScope = strFullScope.substring(0, iScope);
        // Each scope level on the path must have been pushed, or no bundle name is found for it.
        String strPropertiesBundle = mapScope.get(strScope);
        if( strPropertiesBundle == null )
          throw new XMissingObject("Resource Bundle for scope {0}", strScope);
        ResourceBundle resources = mapBundles.get(strPropertiesBundle);
        if( resources == null ) {
          try {
            // Reloads bundles dropped by setLocale.
            resources = ResourceBundle.getBundle(strPropertiesBundle, locale);
          } 
          catch( MissingResourceException ex ) {
            // A missing bundle ends the whole search instead of moving on to the next scope.
            throw new XMissingObject("Resource Bundle {0}", strPropertiesBundle);
          }

          mapBundles.put(strPropertiesBundle, resources);
        }
        
        try {
          String strResource = SResourceUtils.fetchStringResource(strResourceId, resources);
          mapResourceCache.put(strResourceKey, strResource);
          log.trace("Retrieved resource [" + strResourceKey + "]");
          return strResource;
        }
        catch( XMissingObject ex ) {
          // Try the next scope level
          iScope = strFullScope.indexOf(STR_SCOPE_SEPARATOR, iScope + STR_SCOPE_SEPARATOR.length());
        }
      } // while scopes to consider
    } // while resource keys to consider
    
    // If we reach here, we were unable to find the resource
    StringBuffer strbuf = new StringBuffer();
    for( int i = 0; i < _astrResourceKeys.length; i++ ) {
      strbuf.append('.');
      strbuf.append(_astrResourceKeys[i]);
    }
    // Lists every key given, e.g. "::app::w[.label.short]".
    throw new XMissingObject("Could not find resource {0}[{1}]", _strWidgetId, strbuf.toString());
  }
  

  @Override
  public int fetchInteger(String _strWidgetId, String... _astrResourceKeys) throws XInvalidArg
  , XMissingObject {
    // Everything is a string, convert to integer
    return Integer.parseInt(fetchString(_strWidgetId, _astrResourceKeys));
  }

  @Override
  public synchronized List fetchStrings(String _strWidgetId, String... _astrResourceKeys) throws XInvalidArg
  , XMissingObject {
    // Argument check
    if( _strWidgetId == null || _strWidgetId.length() == 0 )
      throw new XInvalidArg("Widget identifier may not be null or empty");

    if( !_strWidgetId.startsWith(STR_SCOPE_SEPARATOR) )
      throw new XMissingObject("Incompatible widget identifier, scope missing for widget id {0}.", _strWidgetId);

    if( _astrResourceKeys == null || _astrResourceKeys.length == 0 )
      throw new XInvalidArg("At least one Widget resource key must be provided");

    // Validate the key
    for( int i = 0; i < _astrResourceKeys.length; i++ ) {
      if( _astrResourceKeys[i] == null || _astrResourceKeys[i].length() == 0 )
        throw new XInvalidArg("Widget resource key may not be null or empty");
    }

    /* Iterative search through the various resource elements.
       For the various combined keys, walk through the various scope levels */
    for( int iResKey = _astrResourceKeys.length; iResKey >= 0; iResKey-- ) {
      StringBuffer strbuf = new StringBuffer(_strWidgetId);
      for( int i = 0; i < iResKey; i++ ) {
        strbuf.append('.');
        strbuf.append(_astrResourceKeys[i]);
      }

      String strResourceKey = strbuf.toString();
      String strFullScope = strResourceKey.substring(0, strResourceKey.lastIndexOf(STR_SCOPE_SEPARATOR) + STR_SCOPE_SEPARATOR.length());
      String strResourceId = strResourceKey.substring(strResourceKey.lastIndexOf(STR_SCOPE_SEPARATOR) + STR_SCOPE_SEPARATOR.length());
      // Lists are cached under their own key, apart from string values.
      String strListCacheKey = "[]" + strResourceKey;

      // Cached?
      if( mapResourceCache.containsKey(strListCacheKey) ) {
      	log.trace("Retrieved cached resource [" + strResourceKey + "]");
        return (List)mapResourceCache.get(strListCacheKey);
      }
      
      // Same scope walk as fetchString, but the value is read as a list.
      int iScope = strFullScope.indexOf(STR_SCOPE_SEPARATOR, STR_SCOPE_SEPARATOR.length());
      while( iScope != -1 ) {
        String strScope = strFullScope.substring(0, iScope);
        String strPropertiesBundle = mapScope.get(strScope);
        if( strPropertiesBundle == null )
          throw new XMissingObject("Resource Bundle for scope {0}", strScope);
        ResourceBundle resources = mapBundles.get(strPropertiesBundle);
        if( resources == null ) {
          try {
            resources = ResourceBundle.getBundle(strPropertiesBundle, locale);
          } 
          catch( MissingResourceException ex ) {
            throw new XMissingObject("Resource Bundle {0}", strPropertiesBundle);
          }

          mapBundles.put(strPropertiesBundle, resources);
        }

        try {
          List lstResource = SResourceUtils.fetchListResource(strResourceId, resources);
          // Cache the resource for next time we need to retrieve it
          log.trace("Retrieved resource [" + strResourceKey + "]");
          mapResourceCache.put(strListCacheKey, lstResource);
          return lstResource;
        }
        catch( XMissingObject ex ) {
          // Try the next scope level
          iScope = strFullScope.indexOf(STR_SCOPE_SEPARATOR, iScope + STR_SCOPE_SEPARATOR.length());
        }
      } // while scopes to consider
    } // while resource keys to consider

    // If we reach here, we were unable to find the resource
    StringBuffer strbuf = new StringBuffer();
    for( int i = 0; i < _astrResourceKeys.length; i++ ) {
      strbuf.append('.');
      strbuf.append(_astrResourceKeys[i]);
    }
    throw new XMissingObject("Could not find resource {0}[{1}]", _strWidgetId, strbuf.toString());
  }

  public synchronized void push(String _strScopeName, String _strScopeProperties) throws XMissingObject {
  	log.trace("pushing scope [" + _strScopeName + "] as properties [" + _strScopeProperties + "]");
    ResourceBundle resources = null;

    // Appends the name to the current path: scope "::app" plus "form" gives "::app::form".
    final String strNewScope = strbufScope + STR_SCOPE_SEPARATOR + _strScopeName;
    // The first mapping for a path wins. A later push of the same path with other properties keeps
    // the earlier bundle name.
    if( !mapScope.containsKey(strNewScope) ) {
      mapScope.put(strNewScope, _strScopeProperties);
    }

    if( !mapBundles.containsKey(_strScopeProperties) ) {
      try {
        // Loaded eagerly so a missing bundle fails at push time.
        resources = ResourceBundle.getBundle(_strScopeProperties, locale);
      } 
      catch( MissingResourceException ex ) {
        throw new XMissingObject("Resource Bundle {0}", _strScopeProperties);
      }

      mapBundles.put(_strScopeProperties, resources);
    	log.trace("loaded properties bundle [" + _strScopeProperties + "]");
    }
    else {
    	log.trace("retrieved properties bundle [" + _strScopeProperties + "] from cache");
    }
    // Done last, so a failed bundle load leaves the scope path unchanged.
    strbufScope.append(STR_SCOPE_SEPARATOR + _strScopeName);
  }

  public synchronized void pop() throws XInvalidState {
    if( strbufScope.length() > 0 ) {
      // Removes the last "::name" segment: "::app::form" becomes "::app". Popping at root throws.
      strbufScope.delete(strbufScope.toString().lastIndexOf(STR_SCOPE_SEPARATOR), strbufScope.length());
    }
    else
      throw new XInvalidState("No Resource Bundle to remove.");
  }
  
  /** It does not make sense to include the scope in the normalization, on the other hand, it makes
   *  things a lot cleaner if we may have a FQN that would not be dependent on the "current" context.
   *  As a result, normalization will apply the current scope if none is specified indicating a fully-
   *  qualified name.
   */
  @Override
  public synchronized String normalizeWidgetId(String _strWidgetId) {
    // Null point through
    if( _strWidgetId == null )
      return null;
    
    // Normalized Widget Id?
    if( isNormalized(_strWidgetId) ) {
      return _strWidgetId;
    }
    // Not a normalized Widget Id
    else {
      // Prefixes the current scope: "w" at scope "::app::form" gives "::app::form::w"; at root it
      // gives "::w".
      return strbufScope.toString() + STR_SCOPE_SEPARATOR + _strWidgetId;
    }
  }
  
  @Override
  public String denormalizeWidgetId(String _strWidgetId) {
    // Null point through
    if( _strWidgetId == null )
      return null;
    
    // Not normalized?
    if( !isNormalized(_strWidgetId) ) {
      return _strWidgetId;
    }
    // Currently normalized
    else {
      // Keeps the text after the last "::": "::app::form::w" gives "w".
      return StringUtils.substring(_strWidgetId, StringUtils.lastIndexOf(_strWidgetId, STR_SCOPE_SEPARATOR) + STR_SCOPE_SEPARATOR.length());
    }
  }
  
  @Override
  public boolean isNormalized(String _strWidgetId) {
    // A null argument throws NullPointerException. The normalize methods check for null first.
    return _strWidgetId.startsWith(STR_SCOPE_SEPARATOR);
  }
  
  /**
   * Changes the locale for this provider. This should not be used directly as it
   * is more of an internal API, but can be used 
   * @param _locale The new locale to set this provider to
   * @throws XInvalidArg If the locale is null
   */
  public synchronized void setLocale(Locale _locale) throws XInvalidArg {
    if( _locale == null ) {
      throw new XInvalidArg("locale may not be null");
    }
    
    // The same locale keeps the caches as they are.
    if( _locale.equals(this.locale) ) {
      return;
    }

    // Both caches hold locale-specific data, so they are cleared. The scope path and scope
    // mappings are kept.
    mapResourceCache.clear();
    mapBundles.clear();
    locale = _locale;
  }
  
  /**
   * Gets the locale for this provider. This should not normally be used directly as
   * this is more of an internal API, but can be used
   * @return The locale for this provider.
   */
  public synchronized Locale getLocale() {
    return this.locale;
  }
  
  // ------------------------------------------------------------------
  // Private Stuff
  // ------------------------------------------------------------------
  private Locale locale = null;
  private StringBuffer strbufScope = null;
  private Map<String, String> mapScope = null;
  private Map<String, ResourceBundle> mapBundles = null;
  private Map<String, Object> mapResourceCache = null;
  
  // Constants
  public static final String STR_SCOPE_SEPARATOR = "::";
  
  // Logging
  private static final Logger log = Logger.getLogger(CScopedBundleWidgetResourceProvider.class);

  
  @Override
  public ResourceBundle getResourceBundle()
  {
    // Always throws, because resources come from one bundle per scope.
    throw new XInvalidRequest("Scoped bundle WRP doesn't support a single resource bundle");
  }

  @Override
  public void setResourceBundle(ResourceBundle _resbunNLS)
  {
    throw new XInvalidRequest("Scoped bundle WRP doesn't support a single resource bundle");
  }
  

} // class CScopedBundleWidgetResourceProvider
