/*
 * Static helpers that turn values into text meant to be spoken aloud: a clock time in 12-hour
 * form, a word spelled letter by letter with radio alphabet names, and a phrase looked up in a
 * locale-specific resource bundle used as a dictionary. The class cannot be instantiated and keeps
 * no state except a fixed letter map.
 */
package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.foundation.resources.SResourceUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public final class CSpoken {
  
  private CSpoken() {
    
  }
  
  /** Renders the time of day as text to be spoken */
  public static String getTimeOfDay(Date _tmDate) {
    if( _tmDate == null ) {
      return "";
    }
    
    final StringBuffer strbuf = new StringBuffer(100);
    // Calendar.getInstance uses the default time zone and locale, so the spoken hour follows the
    // machine's zone.
    final Calendar calSay = Calendar.getInstance();
    calSay.setTime(_tmDate);
    final int intHour = calSay.get(Calendar.HOUR);
    final int intMin = calSay.get(Calendar.MINUTE);
    final int intAmPm = calSay.get(Calendar.AM_PM);
    
    // Calendar.HOUR runs from 0 to 11, so midnight and noon are said as 12. For 14:05 the result
    // is "2  oh 5 p m", and for 9:00 it is "9  oh  clock a m".
    strbuf.append(Integer.toString(intHour == 0 ? 12 : intHour) + " ");
    if( intMin < 10 ) {
      strbuf.append(" oh ");
    }
    if( intMin == 0 ) {
      strbuf.append(" clock");
    }
    else {
      strbuf.append(Integer.toString(intMin));
    }
    // An AM_PM value of 0 is Calendar.AM.
    strbuf.append(intAmPm == 0 ? " a m" : " p m");
    
    return strbuf.toString();
  }
  
  
  /** Spells out a word, using the radio alphabet for letters */
  public static String spell(String _word) {
    StringBuffer strbuf = new StringBuffer(_word.length() * 2);
    
    for( int i = 0; i < _word.length(); i++ ) {
      // Lowercasing first lets 'A' and 'a' both map to "alpha". Characters with no entry, such as
      // digits, are kept as they are, so "Ab1" gives "alpha bravo 1 ", with a trailing space after
      // every character.
      char ch = Character.toLowerCase(_word.charAt(i));
      
      String strRadioChar = _MAP_RADIO_ALPHABET.get(ch);
      if( strRadioChar != null ) {
        strbuf.append(strRadioChar);
      }
      else {
        strbuf.append(ch);
      }
      
      strbuf.append(' ');
    }
    
    return strbuf.toString();
  }
  
  /** Looks up a translation of the text in the given dictionary bundle; null if none is found */
  public static String lookup(String _strDictionary, Locale _locale, String _strText) {
    try {
      // The key is the text stripped, lowercased and with spaces turned into underscores, so "
      // Good Morning " looks up "good_morning". A missing bundle or key throws, and the catch
      // below turns that into null.
      final String strTranslation = SResourceUtils.fetchStringResource(StringUtils.replace(StringUtils.lowerCase(StringUtils.strip(_strText)), " ", "_"), ResourceBundle.getBundle(_strDictionary, _locale));
      if( strTranslation != null && log.isTraceEnabled() ) {
        log.trace("Translated [" + _strText + "] to [" + strTranslation + "] using dictionary [" + _strDictionary + "] for [" + _locale.getDisplayName() + "]");
      }
      return strTranslation;
    }
    catch( Exception ex ) {
      return null;
    }
  }
  
  private static final Map<Character, String> _MAP_RADIO_ALPHABET = new HashMap<Character, String>();
  static {
    _MAP_RADIO_ALPHABET.put('a', "alpha");
    _MAP_RADIO_ALPHABET.put('b', "bravo");
    _MAP_RADIO_ALPHABET.put('c', "charlie");
    _MAP_RADIO_ALPHABET.put('d', "delta");
    _MAP_RADIO_ALPHABET.put('e', "echo");
    _MAP_RADIO_ALPHABET.put('f', "foxtrot");
    _MAP_RADIO_ALPHABET.put('g', "golf");
    _MAP_RADIO_ALPHABET.put('h', "hotel");
    _MAP_RADIO_ALPHABET.put('i', "india");
    _MAP_RADIO_ALPHABET.put('j', "juliet");
    _MAP_RADIO_ALPHABET.put('k', "kilo");
    _MAP_RADIO_ALPHABET.put('l', "lima");
    _MAP_RADIO_ALPHABET.put('m', "mike");
    _MAP_RADIO_ALPHABET.put('n', "november");
    _MAP_RADIO_ALPHABET.put('o', "oscar");
    _MAP_RADIO_ALPHABET.put('p', "papa");
    _MAP_RADIO_ALPHABET.put('q', "quebec");
    _MAP_RADIO_ALPHABET.put('r', "romeo");
    _MAP_RADIO_ALPHABET.put('s', "sierra");
    _MAP_RADIO_ALPHABET.put('t', "tango");
    _MAP_RADIO_ALPHABET.put('u', "uniform");
    _MAP_RADIO_ALPHABET.put('v', "victor");
    _MAP_RADIO_ALPHABET.put('w', "whiskey");
    _MAP_RADIO_ALPHABET.put('x', "xray");
    _MAP_RADIO_ALPHABET.put('y', "yankee");
    _MAP_RADIO_ALPHABET.put('z', "zulu");
  }
  
  private static final Logger log = Logger.getLogger(CSpoken.class);

}
