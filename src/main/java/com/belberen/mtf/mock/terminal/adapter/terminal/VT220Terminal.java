/*
 * Turns the characters that follow an ESC from a VT220-style keyboard into the integer key codes
 * this program uses. BasicTerminal.translateRead spots the ESC, then handleEscapeSequence reads
 * one more character at a time from the shared input stream and passes the whole prefix read so
 * far to translateEscapeSequence here. That method answers with a key code, with BYTEMISSING to
 * ask for one more character, or with UNRECOGNIZED to stop reading. Extra ESC characters in the
 * prefix raise a key mode of 0, 1 or 2, which picks the plain, GOLD or SUPER form of a function
 * key as named in the trace messages. The accepted shapes are ESC digit, ESC [ letter, ESC [ code
 * ~ and ESC O letter.
 */
package com.belberen.mtf.mock.terminal.adapter.terminal;

import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A basic implementation of the capabilities needed to support the functions 
 * required of a VT220 terminal.
 */
public class VT220Terminal extends BasicTerminal 
{
	/**
	 * Constructor requires a completed inputStream
	 * 
	 * @param inputStream
	 */
	public VT220Terminal(InputStreamReader inputStream)
	{
		// The stream is kept in the inherited _inputStream field, which handleEscapeSequence reads
		// from each time this class reports BYTEMISSING.
		super(inputStream);
	}
	
	/**
	 * Translate the provided character buffer into an extended key
	 * code that will be returned from read. 
	 *
	 * @result A IExtendedKey.* value or UNRECOGNIZED or BYTEMISSING
	 */
	protected int translateEscapeSequence(int[] charBuffer)
	{
		// Holds every non-ESC character of the buffer in order, so for [ESC, '[', 'A'] it holds
		// "[A"; its index 0 is the first character after any leading ESCs.
		StringBuffer sbufEscapeSequence = new StringBuffer(charBuffer.length);
		// Counts ESC entries; the checks below use it as the index of the first non-ESC entry,
		// which holds when the ESCs lead the buffer, and its value 0, 1 or 2 picks the plain, GOLD
		// or SUPER key code.
		int iKeyMode = 0;
		
		//
		// First, build up the characters for the sequence.
		//

		for (int i = 0; i < charBuffer.length; ++i)
		{
			if (charBuffer[i] == ESC)
			{
				// Each ESC adds one to the key mode and is left out of the string, so [ESC, '[',
				// 'A'] gives key mode 1 and the string "[A".
				++iKeyMode;
			}
			else
			{
				// Entries are narrowed to char only for the string; the branch checks below read
				// charBuffer directly, while the string serves the digit test and the '~' search.
				char ch = (char)charBuffer[i];
				sbufEscapeSequence.append(ch);
			}
		}

		// Any runtime exception from the indexing below, such as an out-of-range index, is caught,
		// logged at warn level with a printable form of the buffer, and turned into UNRECOGNIZED.
		try
		{
			//
			// All of the chars are keyMode chars.  Bail
			//
			if (charBuffer.length == iKeyMode)
			{
				// For example [ESC] alone has length 1 and key mode 1; BYTEMISSING makes
				// handleEscapeSequence read one more character and call again with a two-entry
				// buffer.
				return BYTEMISSING;
			}

			//
			// Check for the F0-F9 sequences
			//
			if (iKeyMode == 0)
			{
				// Only reached with no extra ESC, so index 0 is the first character after the
				// consumed ESC; a digit there completes the sequence on its own, while any other
				// character falls through to the '[' and 'O' checks.
				char compChar = sbufEscapeSequence.charAt(0);

				// Digits map to values 4 apart, from 16777220 for '1' to 16777252 for '9', and '0'
				// comes last with 16777256.
				switch (compChar)
				{
				case '1':
					log.trace("Escape sequence translated to IExtendedKey.APP_F1_KEY=16777220");
					return 16777220;
				case '2':
					log.trace("Escape sequence translated to IExtendedKey.APP_F2_KEY=16777224");
					return 16777224;
				case '3':
					log.trace("Escape sequence translated to IExtendedKey.APP_F3_KEY=16777228");
					return 16777228;
				case '4':
					log.trace("Escape sequence translated to IExtendedKey.APP_F4_KEY=16777232");
					return 16777232;
				case '5':
					log.trace("Escape sequence translated to IExtendedKey.APP_F5_KEY=16777236");
					return 16777236;
				case '6':
					log.trace("Escape sequence translated to IExtendedKey.APP_F6_KEY=16777240");
					return 16777240;
				case '7':
					log.trace("Escape sequence translated to IExtendedKey.APP_F7_KEY=16777244");
					return 16777244;
				case '8':
					log.trace("Escape sequence translated to IExtendedKey.APP_F8_KEY=16777248");
					return 16777248;
				case '9':
					log.trace("Escape sequence translated to IExtendedKey.APP_F9_KEY=16777252");
					return 16777252;
				case '0':
					log.trace("Escape sequence translated to IExtendedKey.APP_F10_KEY=16777256");
					return 16777256;
				}
			}

			
			//Check for Sequences starting with '['
			if (charBuffer[iKeyMode] == LSB)
			{
				//We have an ESC[ sequence with nothing else
				if (charBuffer.length == iKeyMode + 1)
				{
					// A lone '[' could still begin an arrow key or a numeric code, so one more
					// character is requested.
					return BYTEMISSING;
				}
				
				// The character right after '[' picks the branch: A, B, C, D and Z finish the
				// sequence at two characters, while anything else starts a numeric code that must
				// end in '~'.
				switch (charBuffer[iKeyMode + 1])
				{
					case A:
						log.trace("Escape sequence translated to ExtendedKey.UP_KEY=33554437");
						return 33554437;
					case B:
						log.trace("Escape sequence translated to IExtendedKey.DOWN_KEY=33554438");
						return 33554438;
					case C:
						log.trace("Escape sequence translated to IExtendedKey.RIGHT_KEY=33554440");
						return 33554440;
					case D:
						log.trace("Escape sequence translated to IExtendedKey.LEFT_KEY=33554439");
						return 33554439;
					case 'Z':
						log.trace("Escape sequence translated to IExtendedKey.SHIFT_TAB=-2147483639");
						return -2147483639;
					default:
						{	
							//Look for the '~' that ends an ESC[ <code> ~ sequence
							int idxSquiggle = StringUtils.indexOf(sbufEscapeSequence.substring(1), '~');

							//Without a '~' the sequence is not complete yet
							if (idxSquiggle != -1)
							{
								// Takes the text between '[' and '~'. Tracing "[11~": substring(1)
								// is "11~", '~' sits at index 2 there, and substring(1, 3) gives
								// "11"; the + 1 makes up for searching a string shifted by one.
								String strCode = sbufEscapeSequence.substring(1, idxSquiggle + 1);

								// Codes 33 and 1 to 6 give one key each with no key mode split, so
								// ESC ESC [ 2 ~ returns the same 33554441 as ESC [ 2 ~.
								if (strCode.equals("33"))
								{
									log.trace("Escape sequence translated to IExtendedKey.CANCEL_KEY=33554432");
									return 33554432;
								}
								if (strCode.equals("2"))
								{
									log.trace("Escape sequence translated to ExtendedKey.INSERT_KEY=33554441");
									return 33554441;
								}
								if (strCode.equals("3"))
								{
									log.trace("Escape sequence translated to IExtendedKey.DELETE_KEY=33554442");
									return 33554442;
								}
								if (strCode.equals("1"))
								{
									log.trace("Escape sequence translated to IExtendedKey.HOME_KEY=33554433");
									return 33554433;
								}
								if (strCode.equals("4"))
								{
									log.trace("Escape sequence translated to IExtendedKey.END_KEY=33554434");
									return 33554434;
								}
								if (strCode.equals("5"))
								{
									log.trace("Escape sequence translated to IExtendedKey.PRIOR_KEY=33554435");
									return 33554435;
								}
								if (strCode.equals("6"))
								{
									log.trace("Escape sequence translated to IExtendedKey.NEXT_KEY=33554436");
									return 33554436;
								}

								 
								if (strCode.equals("11"))
								{
									// Codes 11 to 21, skipping 16, depend on the key mode: "[11~"
									// gives 16777217, one extra ESC gives 16777218, two give
									// 16777219, and three or more give UNRECOGNIZED.
									switch (iKeyMode)
									{
									case 0:
										log.trace("Escape sequence translated to IExtendedKey.F1_KEY=16777217");
										return 16777217;
									case 1:
										log.trace("Escape sequence translated to IExtendedKey.GOLD_F1_KEY=16777218");
										return 16777218;
									case 2:
										log.trace("Escape sequence translated to IExtendedKey.SUPER_F1_KEY=16777219");
										return 16777219;
									default:
										return UNRECOGNIZED;
									}
								}
								if (strCode.equals("12"))
								{
									switch (iKeyMode)
									{
									case 0:
										log.trace("Escape sequence translated to IExtendedKey.F2_KEY=16777221");
										return 16777221;
									case 1:
										log.trace("Escape sequence translated to IExtendedKey.GOLD_F2_KEY=16777222");
										return 16777222;
									case 2:
										log.trace("Escape sequence translated to IExtendedKey.SUPER_F2_KEY=16777223");
										return 16777223;
									default:
										return UNRECOGNIZED;
									}
								}
								if (strCode.equals("13"))
								{
									switch (iKeyMode)
									{
									case 0:
										log.trace("Escape sequence translated to IExtendedKey.F3_KEY=16777225");
										return 16777225;
									case 1:
										log.trace("Escape sequence translated to IExtendedKey.GOLD_F3_KEY=16777226");
										return 16777226;
									case 2:
										log.trace("Escape sequence translated to IExtendedKey.SUPER_F3_KEY=16777227");
										return 16777227;
									default:
										return UNRECOGNIZED;
									}
								}
								if (strCode.equals("14"))
								{
									switch (iKeyMode)
									{
									case 0:
										log.trace("Escape sequence translated to IExtendedKey.F4_KEY=16777229");
										return 16777229;
									case 1:
										log.trace("Escape sequence translated to IExtendedKey.GOLD_F4_KEY=16777230");
										return 16777230;
									case 2:
										log.trace("Escape sequence translated to IExtendedKey.SUPER_F4_KEY=16777231");
										return 16777231;
									default:
										return UNRECOGNIZED;
									}
								}
								if (strCode.equals("15"))
								{
									switch (iKeyMode)
									{
									case 0:
										log.trace("Escape sequence translated to IExtendedKey.F5_KEY=16777233");
										return 16777233;
									case 1:
										log.trace("Escape sequence translated to IExtendedKey.GOLD_F5_KEY=16777234");
										return 16777234;
									case 2:
										log.trace("Escape sequence translated to IExtendedKey.SUPER_F5_KEY=16777235");
										return 16777235;
									default:
										return UNRECOGNIZED;
									}
								}
								if (strCode.equals("17"))
								{
									switch (iKeyMode)
									{
									case 0:
										log.trace("Escape sequence translated to IExtendedKey.F6_KEY=16777237");
										return 16777237;
									case 1:
										log.trace("Escape sequence translated to IExtendedKey.GOLD_F6_KEY=16777238");
										return 16777238;
									case 2:
										log.trace("Escape sequence translated to IExtendedKey.SUPER_F6_KEY=16777239");
										return 16777239;
									default:
										return UNRECOGNIZED;
									}
								}
								if (strCode.equals("18"))
								{
									switch (iKeyMode)
									{
									case 0:
										log.trace("Escape sequence translated to IExtendedKey.F7_KEY=16777241");
										return 16777241;
									case 1:
										log.trace("Escape sequence translated to IExtendedKey.GOLD_F7_KEY=16777242");
										return 16777242;
									case 2:
										log.trace("Escape sequence translated to IExtendedKey.SUPER_F7_KEY=16777243");
										return 16777243;
									default:
										return UNRECOGNIZED;
									}
								}
								if (strCode.equals("19"))
								{
									switch (iKeyMode)
									{
									case 0:
										log.trace("Escape sequence translated to IExtendedKey.F8_KEY=16777245");
										return 16777245;
									case 1:
										log.trace("Escape sequence translated to IExtendedKey.GOLD_F8_KEY=16777246");
										return 16777246;
									case 2:
										log.trace("Escape sequence translated to IExtendedKey.SUPER_F8_KEY=16777247");
										return 16777247;
									default:
										return UNRECOGNIZED;
									}
								}
								
								if (strCode.equals("20"))
								{
									switch (iKeyMode)
									{
									case 0:
										log.trace("Escape sequence translated to IExtendedKey.F9_KEY=16777249");
										return 16777249;
									case 1:
										log.trace("Escape sequence translated to IExtendedKey.GOLD_F9_KEY=16777250");
										return 16777250;
									case 2:
										log.trace("Escape sequence translated to IExtendedKey.SUPER_F9_KEY=16777251");
										return 16777251;
									default:
										return UNRECOGNIZED;
									}
								}
								
								if (strCode.equals("21"))
								{
									switch (iKeyMode)
									{
									case 0:
										log.trace("Escape sequence translated to IExtendedKey.F10_KEY=16777253");
										return 16777253;
									case 1:
										log.trace("Escape sequence translated to IExtendedKey.GOLD_F10_KEY=16777254");
										return 16777254;
									case 2:
										log.trace("Escape sequence translated to IExtendedKey.SUPER_F10_KEY=16777255");
										return 16777255;
									default:
										return UNRECOGNIZED;
								}
							}
								
								
								// Codes 23 and 24 ignore the key mode, like the single-key codes
								// above.
								if (strCode.equals("23"))
								{
									log.trace("Escape sequence translated to IExtendedKey.F11_KEY=16777257");
									return 16777257;
								}
									if (strCode.equals("24"))
								{
									log.trace("Escape sequence translated to IExtendedKey.F12_KEY=16777261");
									return 16777261;
								}
								// A '~' was found but the code matched nothing, for example
								// "[99~"; UNRECOGNIZED ends the read loop in handleEscapeSequence
								// instead of asking for more.
								return UNRECOGNIZED;
							}
							
							// No '~' yet, as with "[1" or "[11", so another character is
							// requested; the code grows one read at a time until the '~' arrives.
							return BYTEMISSING;
						}
				}
				
				
			}
			//Check for Sequences starting with 'O'		
			if (charBuffer[iKeyMode] != 'O')
			{
				// The prefix starts with neither '[' nor 'O' and did not match the digit check, so
				// no known shape can follow; for example ESC then 'x' ends here.
				return UNRECOGNIZED;
			}

			if (charBuffer.length == iKeyMode + 1)
			{
				// A lone 'O' still needs its final letter, so one more character is read.
				return BYTEMISSING;
			}

			// The letters P to Y give the same codes as the numeric forms 11 to 21 in the '['
			// branch, so ESC O P and ESC [ 1 1 ~ both return 16777217.
			switch (charBuffer[iKeyMode + 1])
			{
				case 'P':
					// The key mode picks the variant as in the '[' branch: ESC ESC O P leaves
					// [ESC, 'O', 'P'] in the buffer, key mode 1, and returns 16777218.
					switch (iKeyMode)
					{
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F1_KEY=16777217");
						return 16777217;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F1_KEY=16777218");
						return 16777218;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F1_KEY=16777219");
						return 16777219;
					default:
						return UNRECOGNIZED;
					}
				case 'Q':
					switch (iKeyMode)
					{
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F2_KEY=16777221");
						return 16777221;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F2_KEY=16777222");
						return 16777222;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F2_KEY=16777223");
						return 16777223;
					default:
						return UNRECOGNIZED;
					}
				case 'R':
					switch (iKeyMode)
					{
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F3_KEY=16777225");
						return 16777225;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F3_KEY=16777226");
						return 16777226;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F3_KEY=16777227");
						return 16777227;
					default:
						return UNRECOGNIZED;
					}
				case 'S':
					switch (iKeyMode)
					{
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F4_KEY=16777229");
						return 16777229;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F4_KEY=16777230");
						return 16777230;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F4_KEY=16777231");
						return 16777231;
					default:
						return UNRECOGNIZED;
					}
				case 'T':
					switch (iKeyMode)
					{
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F5_KEY=16777233");
						return 16777233;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F5_KEY=16777234");
						return 16777234;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F5_KEY=16777235");
						return 16777235;
					default:
						return UNRECOGNIZED;
					}
					case 'U':
						switch (iKeyMode)
					{
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F6_KEY=16777237");
						return 16777237;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F6_KEY=16777238");
						return 16777238;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F6_KEY=16777239");
						return 16777239;
					default:
						return UNRECOGNIZED;
					}
				case 'V':
					switch (iKeyMode)
					{
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F7_KEY=16777241");
						return 16777241;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F7_KEY=16777242");
						return 16777242;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F7_KEY=16777243");
						return 16777243;
					default:
						return UNRECOGNIZED;
					}
				case 'W':
					switch (iKeyMode)
					{
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F8_KEY=16777245");
						return 16777245;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F8_KEY=16777246");
						return 16777246;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F8_KEY=16777247");
						return 16777247;
					default:
						return UNRECOGNIZED;
					}
				case 'X':
					switch (iKeyMode)
					{
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F9_KEY=16777249");
						return 16777249;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F9_KEY=16777250");
						return 16777250;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F9_KEY=16777251");
						return 16777251;
					default:
						return UNRECOGNIZED;
					}
				case 'Y':
					switch (iKeyMode)
					{
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F10_KEY=16777253");
						return 16777253;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F10_KEY=16777254");
						return 16777254;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F10_KEY=16777255");
						return 16777255;
					default:
						return UNRECOGNIZED;
					}
				// Any other letter after 'O' ends the sequence as UNRECOGNIZED.
				default:
					return UNRECOGNIZED;
			}// Switch charBuffer[iKeyMode + 1],
		
		}
		catch (Exception ex)
		{
			// The printable form shows control characters in caret notation so they can be read in
			// the log.
			log.warn("Failed to translate escape sequence \"" +
				computePrintableEscapeSequence(charBuffer) + "\"");
		}

		// Only reached through the catch block; each path inside the try returns on its own.
		return UNRECOGNIZED;
	}
	
	/**
	 * Take escape characters that stand for themselves and make
	 * a readable string
	 *
	 */
	private String computePrintableEscapeSequence(int[] charBuffer)
	{
		// Twice the buffer length is only a starting capacity; a control character takes a space,
		// a caret and a letter, and StringBuffer grows as needed.
		StringBuffer sbufPrettyEscapeSequence =
			new StringBuffer(charBuffer.length * 2);

		for (int i = 0; i < charBuffer.length; ++i)
		{
			if (charBuffer[i] == ESC)
			{
				// ESC entries are dropped, so key mode prefixes do not show in the logged text.
				continue;
			}

			char ch = (char)charBuffer[i];
			
			// The separator test uses the buffer index, so a skipped ESC at index 0 still leaves a
			// leading space, as in " [ A" for [ESC, '[', 'A'].
			if (i > 0)
			{
				sbufPrettyEscapeSequence.append(' ');
			}
			
			// Control characters use caret notation: XOR with 0x40 turns 0x01 into 'A' for "^A",
			// and DEL (127) into '?' for "^?".
			if (Character.isISOControl(ch))
			{
				sbufPrettyEscapeSequence.append('^');
				sbufPrettyEscapeSequence.append((char)(ch ^ 0x40));
			}
			else
			{
				sbufPrettyEscapeSequence.append(ch);
			}
		}
		return sbufPrettyEscapeSequence.toString();
	}
	
	
	/**
	 * One log4j logger for the class: trace records each key matched, and warn records each
	 * sequence whose translation threw.
	 */
	private static final Logger log = Logger.getLogger(VT220Terminal.class);
}
