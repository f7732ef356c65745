package com.belberen.mtf.behavior.record;

import com.belberen.mtf.foundation.presentation.IVirtualKey;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/*-----------------------------------------------
 * Writes recorded terminal events to a file.
 */
public class Recorder {
	
	@SuppressWarnings("unused")
	boolean _appendMode;
	
	BufferedWriter _out;
	static final Logger log = Logger.getLogger(Recorder.class);
	
	 public Recorder(String filename) {
		 // open the file for writing
		 try{
			 _out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename),
                     Charset.forName("UTF-8")));
			 log.trace("Recording requested to <<"+filename+">>");
		 } catch (IOException ioe){
			 log.error("Cannot open recording file <<"+filename+">>", ioe);
			 throw new IllegalArgumentException("Cannot open recording file " + filename, ioe);
		 }
	 }
	 

	public void closeFile(){
	 try{
		  log.trace("Requseted to Stop Recording");
		 _out.flush();
		 _out.close();
	 } catch(IOException ioe){
		 ioe.fillInStackTrace();
	 }
	}
	
	
	public void recordString(String text) {
		try{
			_out.write(text + "\n");
			// Flushing after every line means the file holds everything recorded so far, even if
			// closeFile is never called.
			_out.flush();
			log.trace("<<RECORDING>>"+text);
		}catch(IOException ioe){
			ioe.fillInStackTrace();
		}
	}

/*----------------------------------
 * This method will record a Play event
 * Without a virtual key the typed character is recorded as a key event
 * Otherwise the virtual key id is recorded, together with the state modifier mask if there is one
 * Y and N with a state modifier mask are recorded as key events
 */
	public void recordPlayEvent(String form, String field, char ch, IVirtualKey vk) {
		String eventType = "Unknown";
		String virtualKey = "null";
		String key = "";
		String mask = "";

		try{
			// throws NullPointerException when there is no virtual key
			@SuppressWarnings("unused")
			String kstate = vk.getVirtualKeyId();		
			eventType = "VK";
			virtualKey = vk.getVirtualKeyId();
			// A mask of 0 means no modifier is held; the mask field is then left empty in the
			// output line.
			if(   vk.getStateModifierMask() != 0 ){
				mask = "" + vk.getStateModifierMask();
				// Y and N with a modifier are written as key events: the id moves to the key field
				// and the virtual key field is emptied. For example, Y with mask 4 gives
				// "KE,Y,,4".
				if(virtualKey.equalsIgnoreCase("Y") ||
						virtualKey.equalsIgnoreCase("N")){
					eventType = "KE";
					key = vk.getVirtualKeyId();
					virtualKey = "";
				}
			}
					
		} catch(NullPointerException npe){
			// With no virtual key, the virtual key field keeps the literal text "null". For
			// example, a typed 'a' is written as "<PE>,form,field,KE,a,null,,<FV>".
			eventType = "KE";
			key = "" + ch; 
		}
		
		/*
		 * Format
		 * <PE>,form,field,eventType,key,virtualKey,mask,<FV>
		 */
		try{
			_out.write("<PE>,"+form+","+field+","+eventType+","+key+","+virtualKey+","+mask+",<FV>\n");
			_out.flush();
			log.trace("<<RECORDING>>["+key+"/"+virtualKey+"]\n");
		}catch(IOException ioe){
			ioe.fillInStackTrace();
		}
	}
}
