package com.belberen.mtf.terminal.shells;

import com.belberen.mtf.MtfInterruptedException;
import com.belberen.mtf.contract.terminal.ITerminalConnection;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.contract.terminal.event.ConnectionListener;
import com.belberen.mtf.daemon.SDaemonBootstrapper;
import com.belberen.mtf.entities.workstations.CWorkstation;
import com.belberen.mtf.entities.workstations.IWorkstation;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.session.CFrameworkSession;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.terminal.connection.CMtfTerminalConnection;
import com.belberen.mtf.terminal.executive.CTerminalExecutive;
import com.belberen.mtf.terminal.sessions.CTerminalSession;
import com.belberen.mtf.terminal.sessions.ITerminalSession;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Represents a terminal shell implementation used by the MTF daemon. This class
 * implements the 'com.belberen.mtf.contract.terminal.event.ConnectionListener' interface,
 * thereby intercepting new terminal connection request events.
 * 
 */
public class CTerminalShell 
       implements
       		 ConnectionListener
{
	@Override
	public void newConnection(ITerminalConnection termConnection) 
	{
		try
		{
		    // Create a new MTF terminal connection object and assign it
		    // to the termConnection object.
		    CMtfTerminalConnection conn =
		            new CMtfTerminalConnection(termConnection);
		    termConnection.setIAppTerminalConnection(conn);
		    
		    log.info("Detected client connection request from [HOST: "
		            + conn.getHostAddress() + ":" + conn.getPort() + "]");
		    CTerminalExecutive executive =
		            (CTerminalExecutive)SDaemonBootstrapper.getInstance()
		            .getExecutive("Terminal");

			// Need to get the terminal ID from the answerback
			String terminalId = getTerminalId(conn, executive);
			
			if (terminalId == null || terminalId.trim().length() <= 0)
			{
				log.error("<INVALID TERMINAL ID> Could not determine the"
						+ " value of terminal ID for connection"
						+ " [HOSTNAME: " + conn.getHostName()
						+ " (" + conn.getHostAddress() + "):"
						+ conn.getPort() + "]"
						+ ". Ending this client connection...");
				throw new XFailedRequest("Failed to startup the client"
						+ " connection"
						+ " [HOSTNAME: " + conn.getHostName() + " (" + conn.getHostAddress() + "):" + conn.getPort() + "]"
								);
			}
			
			conn.setTerminalGeometry(executive.getDisplayWidth(terminalId),executive.getDisplayHeight(terminalId));
			

			//Get more information regarding the terminal.
			conn.setDeviceCode(executive.getDeviceCode(terminalId));
			conn.setLocaleId(executive.getLocaleId(terminalId));
			conn.setTerminalType(executive.getTerminalType(terminalId));
			conn.setTerminalId(terminalId);
			conn.setConnectionName(conn.getDeviceCode());
			
			
	        log.info("Terminal accepted connection [" + conn.getConnectionName()
	                + "] from [TERMINAL ID: " + conn.getTerminalId()
	                + "] [DEVICE CODE: " + conn.getDeviceCode()
	                + "] [HOSTNAME: " + conn.getHostName() + " ("
	                + conn.getHostAddress() + "):"
	                + conn.getPort() + "]");
	
			log.info("Detected terminal locale as [" + conn.getLocaleId() + "]");
			log.info("Detected terminal type as ["
			        + conn.getNegotiatedTerminalType() + "]");
			log.info("Detected terminal dimensions as "
			        + conn.getTerminalColumns() + " columns (display width) "
					+ conn.getTerminalRows() + " rows (display height)");
			log.info("Looking up workstation associated with the"
					+ " [DEVICE CODE: " + conn.getDeviceCode() + "] "
					+ "[TERMINAL ID: " + conn.getTerminalId() + "]");
			IWorkstation ws = new CWorkstation(conn.getConnectionName(),
			        conn.getTerminalId(),
			        conn.getDeviceCode(),
			        conn.getHostName());
                
            log.info("Trying to find the existing terminal session for [DEVICE CODE: "
					+ ws.getDeviceCode() + "] "
					+ "[TERMINAL ID: " + ws.getTerminalId() + "]");

            ITerminalSession termSession = executive.locateRegisteredTerminalSession(ws);

            if (termSession != null)
            {
                log.info("Attempting to attach terminal connection to existing"
                        + " terminal session for DEVICE CODE [" + ws.getDeviceCode() + "]");
                termSession = termSession.switchConnectionTo(conn);
            }
			
			if (termSession == null)
			{
				log.info("An existing terminal session was not found for [DEVICE CODE: "
						+ ws.getDeviceCode() + "] "
						+ "[TERMINAL ID: " + ws.getTerminalId() + "]");
				log.info("Creating a new terminal session for [DEVICE CODE: "
						+ ws.getDeviceCode() + "] "
						+ "[TERMINAL ID: " + ws.getTerminalId() + "]");

				termSession = new CTerminalSession(conn, ws);
	            termSession.startup();
			}
		}
		catch (Throwable ex)
		{
			log.error("Failure during shell session", ex);
		}
 	}
	
	
	/**
	 * 
	 * @param conn
	 * @param executive
	 * @return The terminal id of the requesting connection.
	 */
	private String getTerminalId(CMtfTerminalConnection conn, CTerminalExecutive executive) 
	{
		// vendor-specific enquiry sequence
		String vendorEnqStr = executive.getVendorEnqStr();
		// regular expression parser character pattern
		String vendorResponse = executive.getVendorResponse();	
		// maximum time to wait for the expected response to an enquiry
		int vendorRespTime = executive.getVendorRespTime();
		
		// Parse the escaped characters from the enquiry string 
		String enq = parseUTF(vendorEnqStr.trim());
		

		
		// Write the enquiry to the default shell driver
		ITerminalDriver termIO = conn.getITerminalDriver();
		termIO.write(enq);
		
		String terminalId;

		// Read the response
		String answerback = readTerminalId(conn, vendorRespTime);
		
		if (answerback == null) 
		{
			terminalId = promptUserForTerminalId(conn, executive);
		}
		else 
		{
			// A trailing <CR> character can cause matching to fail, so it
			// is removed.
			if (answerback.endsWith("\r")) 
			{
				answerback = StringUtils.removeEnd(answerback, "\r");
			}
			
			if (answerback.startsWith(""))
			{
			    answerback = StringUtils.removeStart(answerback, "");
			}

			log.info("Daamon has received terminal answerback ["
					+ answerback + "] from connection [HOST: "
					+ conn.getHostAddress() + ":" + conn.getPort() + "]");

			// Use the vendorResponse as a regular expression, checks its
			// validity (throws PatternSyntaxException if not valid).
			Pattern pattern = Pattern.compile(vendorResponse);
			// Obtain the "terminalId" from the Answerback
			Matcher matcher = pattern.matcher(answerback);
			
			// If match fails, we need to try recovering terminalId from other
			// sources
			if (matcher.find()) 
			{
				MatchResult mr = matcher.toMatchResult();
				terminalId = mr.group(1);
				
				if (!executive.isValidTerminalId(terminalId))
                {
                    log.error("<UNDEFINED TERMINAL ID> Received value of terminal ID ["
                            + terminalId
                            + "] is not defined in the rf_term_mst table. "
                            + "Prompting user connection [HOST: "
                            + conn.getHostAddress() + ":" + conn.getPort()
                            + "] to enter a valid terminal ID.");
                    terminalId = promptUserForTerminalId(conn, executive);
                }
			}
			else 
			{
				// Can only hope that the entire Answerback is the ID.
				answerback = answerback.toUpperCase();
				
				// Prompt the user if the answerback isn't a terminal ID
				// defined in the rf_term_mst table.
				if (executive.isValidTerminalId(answerback))
                {
                    terminalId = answerback;
                }
				else
				{
					terminalId = promptUserForTerminalId(conn, executive);
				}
			}
		}

		return terminalId;
	}
	
	/**
	 * Reads the answerback until end of line or timeout.
	 * 
	 * @param conn
	 * @param _waitTime
	 * @return The answerback, or null if nothing was received.
	 */
	private String readTerminalId(CMtfTerminalConnection conn, long _waitTime)
	{
		int i = 0;
		StringBuilder terminalId = new StringBuilder();
		long start = System.currentTimeMillis();
		long end = 0;
	
		ITerminalDriver termIO = conn.getITerminalDriver();

		// Continue to read bytes from the stream until the end of line
		// is encountered.
		while (conn.isActive()) 
		{
			i = termIO.readByteNonBlocking();

			if (i == 10 || i == 13)
				break;

			if ((end - start) > _waitTime) 
			{
				log.error("<ANSWERBACK TIMEOUT> terminal did not respond"
						+ " within specified time [TIMEOUT: " + _waitTime + "]"
						+ " buffer contained [" + terminalId.toString().trim()
						+ "]");
				// timeout
				break;
			}

			if (i > 0)
			{
				terminalId.append((char)i);
			}

			end = System.currentTimeMillis();
		}

		if (terminalId.toString().trim().isEmpty()) 
		{
			return null;
		}

		return terminalId.toString();
	}

	/**
	 * Parse a String of terminal code and return it for processing by the terminal
	 * 
	 * @param input A String of terminal codes.
	 * @return      A String where the terminal codes have been converted to 
	 *              the appropriate Unicode characters.
	 */
	private String parseUTF(String input)
	{
		StringBuilder parsedUTF = new StringBuilder();
		
		Pattern pattern = Pattern.compile("\\\\[0-7]+");
		Matcher matcher = pattern.matcher(input);
		int beginIndex = 0;
		while (matcher.find())
		{
			String utf = matcher.group();
			int startIndex = matcher.start();
			int endIndex = matcher.end();
			
			parsedUTF.append(input.substring(beginIndex, startIndex));
			parsedUTF.append((char)Integer.valueOf(utf.substring(1), 8).intValue());
			beginIndex = endIndex;
		}
		
		parsedUTF.append(input.substring(beginIndex));
		
		String result = parsedUTF.toString();
		result = result.replace("\\\\", "\\");
		
		return result;
	}
	
	/**
	 * Paints the form prompting for the terminal ID.
	 * 
	 * @param conn
	 * @param executive
	 * @param _lblTermId
	 * @param _startColPos
	 */
	private void paintPromptTermIdForm(CMtfTerminalConnection conn, CTerminalExecutive executive,
	        String _lblTermId, int _startColPos)
	{
		ITerminalDriver termIO = conn.getITerminalDriver();
		termIO.flush();
		termIO.eraseScreen();
		
		// Attempt to print the form and field name on the DEBUG row and column.
		try
		{
            int debugRow = executive.getDebugRow();
            int debugCol = executive.getDebugCol();
            if (debugRow > 0 && debugCol > 0)
            {
                // Now paint the form and field name.
                termIO.setCursor(debugRow, debugCol + 2);
                termIO.write("Form: PROMPT_TERM_ID");

                // Now paint the field name.
                termIO.setCursor(debugRow, debugCol + 30);
                termIO.write("Field: term_id");
            }
		}
        catch (MtfInterruptedException e)
        {
            throw e;
        }
		catch (Exception e)
		{
			log.error("<QA AUTO TESTING> *** An error has occurred while attempting"
					+ " to paint form and field name on PROMPT_TERM_ID form. ***", e);
		}

		termIO.setCursor(0, 0);
		termIO.storeCursor();
		termIO.write(_lblTermId + "\n");
		for (int l = 0; l < 20; l++)
		{
			termIO.write("_");
		}
		// set cursor to the start of the input line
		termIO.setCursor(2, _startColPos);
	}

	/**
	 * Prompt the terminal user to enter the terminal ID.
	 * 
	 * @param conn
     * @param executive
     * @return The terminal ID
	 */
	private String promptUserForTerminalId(CMtfTerminalConnection conn,
	        CTerminalExecutive executive)
	{
        log.info("<PROMPT TERMINAL ID> *** Could not determine the value of"
                + " terminal ID based on the answerback."
                + " The user will be prompted to enter the terminal ID... ***");

		String terminalId = null;
		String idBuffer = "";
		String lblTerminalId = null;
		String mocaHostConn = null;
		IFrameworkSession fs = null;

		int iKeyEntry = 0;

		ITerminalDriver termIO = conn.getITerminalDriver();

		try
		{
			mocaHostConn = executive.getMocaConnString();

			fs = new CFrameworkSession();
			
			log.info("Detected MOCA connection request to [" + mocaHostConn + "]");
			fs.createConnection(mocaHostConn);
			
			log.info("Connected to [" + mocaHostConn + "] "
					+ "MOCA application server");

			lblTerminalId = fs.getMlsCatalogEntry("lblTerminalId");

			int cursorColPos = 1;
			paintPromptTermIdForm(conn, executive, lblTerminalId, cursorColPos);

			char charKeyEntry;

			// Maximum terminal ID length
			int maxTermIdLength = 20;
			
			while (conn.isActive())
			{
				// Check for interrupted thread
				if (Thread.interrupted())
				{
					throw new MtfInterruptedException();
				}
				// Read a byte from the terminal I/O stream.
				iKeyEntry = termIO.readByte();

				// Convert the entered character to upper case
				charKeyEntry = Character.toUpperCase((char) iKeyEntry);

				// If enter is selected, check whether the entered ID is a
				// valid terminal ID.
				if (iKeyEntry == 10)
				{
					if (!executive.isValidTerminalId(idBuffer))
					{
						String errMsg = fs.getMlsCatalogEntry("errInvalidTerminalId")
								+ " - " + fs.getMlsCatalogEntry("hlpPressEnter");

						// unset any existing underline attributes and blank out
						// any
						// highlighted characters after the invalid error
						// message.
						termIO.setUnderlined(false);
						termIO.setCursor(3, 0);
						for (int i = 0; i < errMsg.length() + 1; i++)
						{
							termIO.write("_");
						}

						// repaint error message
						termIO.setCursor(4, 0);
						termIO.write(errMsg);
						
						// wait for a key press, then repaint the form
						iKeyEntry = termIO.readByte();
						idBuffer = "";
						paintPromptTermIdForm(conn, executive, lblTerminalId, cursorColPos);
					}
					else
					{
						terminalId = idBuffer;
						return terminalId;
					}
				}
				else if (iKeyEntry == 8 || !Character.isISOControl(charKeyEntry))
				{
					// Set the display underline mode to true.
					termIO.setUnderlined(true);

					// Did the user press backspace?
					if (iKeyEntry == 8)
					{
						// Remove last character from the ID buffer
						idBuffer = StringUtils.mid(idBuffer, 0,
								idBuffer.length() - 1);
						termIO.setCursor(2, cursorColPos);
						termIO.write(idBuffer + " ");
						// move cursor one position to the left
						termIO.moveLeft(1);
					}
					else
					{
						// Make sure we don't write more characters than
						// allowed.
						if (idBuffer.length() < maxTermIdLength)
						{
							// Append the new char to the ID buffer.
							termIO.write(Character.toString(charKeyEntry));
							idBuffer += charKeyEntry;
							if (idBuffer.length() == maxTermIdLength)
							{
								// keep the cursor on the last input position
								termIO.setCursor(2, cursorColPos + maxTermIdLength - 1);
							}
						}
						else
						{
							// Too many characters, repaint the buffer
							termIO.setCursor(2, cursorColPos);
							termIO.write(idBuffer);
							termIO.moveLeft(1);
							// reset buffer to 20 characters
							idBuffer = idBuffer.substring(0, maxTermIdLength);
							// unset underline attribute
							termIO.setUnderlined(false);
						}
					}
				}
			}

		}
        catch (MtfInterruptedException e)
        {
            throw e;
        }
		catch (Exception e)
		{
			log.error("Error occured when prompting the  user for terminal id - " + e.getMessage());

		}
		finally
		{
			fs = null;
			termIO.flush();
			termIO.setUnderlined(false);
			termIO.eraseScreen();
		}
		return terminalId;
	}

	private static final Logger log = Logger.getLogger(CTerminalShell.class);
}
