/*
 * Turns a recording string into an ordered list of audio bites and writes that list out as SAX
 * events: a "play" element holding one empty "bite" element per bite. Since the constructor is
 * private, fromString is the only way to get an instance, and it returns null rather than an empty
 * recording. Each bite carries text to be spoken and, optionally, a file name.
 */
package com.belberen.mtf.foundation.presentation;

import com.belberen.mtf.exceptions.XFailedRequest;

import java.util.LinkedList;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public final class CRecording {
	private CRecording() {
		
	}
	
	/**
	 * Appends at the end, so the bites keep the order in which fromString found them in the source
	 * string.
	 */
	private void add(CAudioBite _bite) {
		lstAudioBites.add(_bite);
	}
	
	/**
	 * Emits the element names as "prefix:name" qualified names built from _ns, under the namespace
	 * _uri, and wraps any SAXException in an XFailedRequest.
	 */
	public void toXml(TransformerHandler _xfrm, String _uri, String _ns) throws XFailedRequest {
		try {
	    	AttributesImpl attr = new AttributesImpl();

	    	_xfrm.startElement(_uri, ELEMENT_PLAY, _ns + ":" + ELEMENT_PLAY, attr);
	    	
	    	for( CAudioBite bite : lstAudioBites ) {
	    		bite.toXml(_xfrm, _uri, _ns);
	    	}
	    	
	    	_xfrm.endElement(_uri, ELEMENT_PLAY, _ns + ":" + ELEMENT_PLAY);
		}
		catch( SAXException ex ) {
			throw new XFailedRequest(ex, "Failed to emit {0}", ClassUtils.getShortClassName(getClass()));
		}
	}
	
	@Override
	public String toString() {
		return lstAudioBites.toString();
	}
	
	/**
	 * Parses a recording: text inside brackets is spoken as is, text outside
	 * brackets may take the form "file|tts".
	 * Returns null if the recording holds no audio bites.
	 */
	public static CRecording fromString(String _strRecording) {
		CRecording rec = new CRecording();
		int iStart = 0;
		int iEnd = 0;
		boolean fInBracket = false;
		// _strRecording must not be null, since length() is called on it here. An empty string
		// skips the loop and makes the method return null.
		while( iStart < _strRecording.length() ) {
			// Outside brackets the scan looks for the next '[', inside it looks for ']'. An
			// unclosed '[' leaves the rest of the string treated as bracketed text. For example,
			// "a.wav|Hi [Bob] bye" gives the chunks "a.wav|Hi " (file "a.wav", TTS "Hi"), then
			// "Bob", then " bye" (TTS "bye").
			iEnd = _strRecording.indexOf(fInBracket ? ']' : '[', iStart);
			boolean fChunkInBracket = fInBracket;
			if( iEnd == -1 ) {
				iEnd = _strRecording.length();
			}
			else {
				fInBracket = !fInBracket;
			}
			String strChunk = _strRecording.substring(iStart, iEnd);
			
			if( !fChunkInBracket ) {
				int iBar = strChunk.indexOf('|');
				if( iBar == -1 ) {
					String strTTS = StringUtils.strip(strChunk);
					if( strTTS.length() > 0 ) {
						rec.add(new CAudioBite(strTTS));
					}
				}
				else {
					// Text after the first bar is the TTS and text before it is the file. If the
					// file part is blank, "|Hello" still yields a TTS-only bite.
					String strTTS = StringUtils.strip(strChunk.substring(iBar + 1));
					String strFile = StringUtils.strip(strChunk.substring(0, iBar));
					if( strFile.length() > 0 ) {
						rec.add(new CAudioBite(strFile, strTTS));
					}
					else if( strTTS.length() > 0 ) {
						rec.add(new CAudioBite(strTTS));
					}
				}
			}
			else {
				String strTTS = StringUtils.strip(strChunk);
				if( strTTS.length() > 0 ) {
					rec.add(new CAudioBite(strTTS));
				}
			}
			
			// Skipping one character steps past the bracket that ended the chunk. After the last
			// chunk, iStart goes past the length and the loop ends.
			iStart = iEnd + 1;
		}
		
		return rec.lstAudioBites.isEmpty() ? null : rec;
	}
	
	private List<CAudioBite> lstAudioBites = new LinkedList<CAudioBite>();
	
	private static class CAudioBite {
		private String strTTS;
		private String strFileName;
		public CAudioBite(String _strTTS) {
			this(null, _strTTS);
		}
		
		public CAudioBite(String _strFileName, String _strTTS) {
			strFileName = _strFileName;
			strTTS = _strTTS;
		}
		
		public void toXml(TransformerHandler _xfrm, String _uri, String _ns) throws XFailedRequest {
			try {
		    	AttributesImpl attr = new AttributesImpl();
		    	
		    	// The tts attribute is always written, while the file attribute is written only
		    	// for bites that came from a "file|tts" chunk.
		    	attr.addAttribute(_uri, ATTRIBUTE_BITE_TTS, _ns + ":" + ATTRIBUTE_BITE_TTS, "cdata", strTTS);
		    	if( strFileName != null ) {
		    		attr.addAttribute(_uri, ATTRIBUTE_BITE_FILE, _ns + ":" + ATTRIBUTE_BITE_FILE, "cdata", strFileName);
		    	}

		    	_xfrm.startElement(_uri, ELEMENT_BITE, _ns + ":" + ELEMENT_BITE, attr);
		    	_xfrm.endElement(_uri, ELEMENT_BITE, _ns + ":" + ELEMENT_BITE);
			}
			catch( SAXException ex ) {
				throw new XFailedRequest(ex, "Failed to emit {0}", ClassUtils.getShortClassName(getClass()));
			}			
		}
		
		@Override
		public String toString() {
			return "(TTS=" + strTTS + (strFileName != null ? ",File=" + strFileName : "") + ")";
		}
		
		public static final String ELEMENT_BITE = "bite";
	    public static final String ATTRIBUTE_BITE_TTS = "tts";
	    public static final String ATTRIBUTE_BITE_FILE = "file";		
	}
	
	public static final String ELEMENT_PLAY = "play";

}
