/*
 * Maps raw input sequences from an ANSI/VT220-style terminal to integer key codes, and hands
 * anything it does not recognize to the inherited Ansi translation. translateEscapeSequence first
 * counts the ESC bytes and collects the remaining characters into a string. It then dispatches on
 * the first non-ESC character: a bare digit, a '[' sequence for arrows, shift-tab and
 * tilde-terminated codes, or an 'O' sequence for F1 to F10. Incomplete input yields 1201, the
 * value the existing comments tie to incomplete or timed-out sequences. Any exception thrown while
 * matching is logged through computePrintableEscapeSequence before the superclass is consulted,
 * and the class holds no state besides a static logger.
 */
package net.wimpi.telnetd.adapter.mtf.terminal;

import net.wimpi.telnetd.io.terminal.Ansi;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This is an extended ANSI/VT220.
 */
public class CVT220 extends Ansi {
	/*
	 * (non-Javadoc)
	 * 
	 * @see net.wimpi.telnetd.io.terminal.Ansi#translateEscapeSequence(int[])
	 */
	@Override
	public int translateEscapeSequence(final int[] charBuffer) {
		// Collects every non-ESC element as a char, so the buffer ESC '[' '1' '1' '~' ends up as
		// "[11~"; the '[' kept at index 0 is why the later substring calls start at 1.
		final StringBuffer sbufEscapeSequence = new StringBuffer(charBuffer.length);
		// Counts ESC (0x1b) elements anywhere in the buffer; the logged key names treat 0 as
		// plain, 1 as GOLD and 2 as SUPER, and levels above 2 match none of the modifier-aware
		// cases below.
		int iKeyMode = 0;

		for (int i = 0; i < charBuffer.length; i++) {
			if (charBuffer[i] == 0x1b) {
				iKeyMode++;
			} else {
				char ch = (char) charBuffer[i];
				sbufEscapeSequence.append(ch);
			}
		}

		try {
			// An empty buffer, or one made only of ESC bytes, has nothing to match, so it returns
			// 1201; this check also keeps the charAt(0) and charBuffer[iKeyMode] reads below in
			// range.
			if (charBuffer.length == iKeyMode) {
				return 1201;
			}

			// keypad commands
			if (iKeyMode == 0) {
				// With no ESC at all, a leading digit selects an application function key: '1'
				// through '9' give APP_F1 to APP_F9 and '0' gives APP_F10. Only the first
				// character is examined, and any other character falls through to the '[' and 'O'
				// checks.
				char compChar = sbufEscapeSequence.charAt(0);

				switch (compChar) {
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

			// arrow keys
			if (charBuffer[iKeyMode] == 0x5b) {
				// charBuffer[iKeyMode] is the element just past the ESC count, which is the first
				// non-ESC element when the ESC bytes lead the buffer; a lone '[' there returns
				// 1201 instead of reading past the end.
				if (charBuffer.length == iKeyMode + 1) {
					return 1201;
				}

				// The element right after '[' picks the key: 'Z' gives shift-tab and 'A' to 'D'
				// give the four arrows, while anything else is parsed as a numeric code ending in
				// '~'.
				switch (charBuffer[iKeyMode + 1]) {
				case 'Z':
					log.trace("Escape sequence translated to IExtendedKey.SHIFT_TAB=-2147483639");
					return -2147483639;
				case 'A':
					log.trace("Escape sequence translated to ExtendedKey.UP_KEY=33554437");
					return 33554437;
				case 'B':
					log.trace("Escape sequence translated to IExtendedKey.DOWN_KEY=33554438");
					return 33554438;
				case 'C':
					log.trace("Escape sequence translated to IExtendedKey.RIGHT_KEY=33554440");
					return 33554440;
				case 'D':
					log.trace("Escape sequence translated to IExtendedKey.LEFT_KEY=33554439");
					return 33554439;

				default:
					// this might also be a function key, check next thing to
					// see if a '~' appears
					int idxSquiggle = StringUtils.indexOf(sbufEscapeSequence.substring(1), '~');
					// The search skips the first collected character, the '[' itself, so
					// idxSquiggle is relative to the text after it: for "[11~" it runs over "11~"
					// and finds '~' at 2. If no '~' is present yet, the method returns 1201.
					if (idxSquiggle != -1) {
						// Because idxSquiggle is relative to position 1, idxSquiggle + 1 is the
						// '~' position in the full string, so this takes exactly the characters
						// between '[' and '~': "[11~" gives substring(1, 3) = "11".
						String strCode = sbufEscapeSequence.substring(1, idxSquiggle + 1);

						if (strCode.equals("33")) {
							log.trace("Escape sequence translated to IExtendedKey.CANCEL_KEY=33554432");
							return 33554432;
						} else if (strCode.equals("2")) {
							log.trace("Escape sequence translated to ExtendedKey.INSERT_KEY=33554441");
							return 33554441;
						} else if (strCode.equals("3")) {
							log.trace("Escape sequence translated to IExtendedKey.DELETE_KEY=33554442");
							return 33554442;
						} else if (strCode.equals("1")) {
							log.trace("Escape sequence translated to IExtendedKey.HOME_KEY=33554433");
							return 33554433;
						} else if (strCode.equals("4")) {
							log.trace("Escape sequence translated to IExtendedKey.END_KEY=33554434");
							return 33554434;
						} else if (strCode.equals("5")) {
							log.trace("Escape sequence translated to IExtendedKey.PRIOR_KEY=33554435");
							return 33554435;
						} else if (strCode.equals("6")) {
							log.trace("Escape sequence translated to IExtendedKey.NEXT_KEY=33554436");
							return 33554436;
						} else if (strCode.equals("11")) {
							// Codes 11 through 21 depend on the modifier level: iKeyMode 0, 1 or 2
							// picks the plain, GOLD or SUPER value, so ESC [ 1 1 ~ with one ESC
							// gives 16777218. Any other level reaches the break, which leaves the
							// outer switch and sends the buffer to the superclass.
							switch (iKeyMode) {
							case 0:
								log.trace("Escape sequence translated to IExtendedKey.F1_KEY=16777217");
								return 16777217;
							case 1:
								log.trace("Escape sequence translated to IExtendedKey.GOLD_F1_KEY=16777218");
								return 16777218;
							case 2:
								log.trace("Escape sequence translated to IExtendedKey.SUPER_F1_KEY=16777219");
								return 16777219;
							}
							break;
						} else if (strCode.equals("12")) {
							switch (iKeyMode) {
							case 0:
								log.trace("Escape sequence translated to IExtendedKey.F2_KEY=16777221");
								return 16777221;
							case 1:
								log.trace("Escape sequence translated to IExtendedKey.GOLD_F2_KEY=16777222");
								return 16777222;
							case 2:
								log.trace("Escape sequence translated to IExtendedKey.SUPER_F2_KEY=16777223");
								return 16777223;
							}
							break;
						} else if (strCode.equals("13")) {
							switch (iKeyMode) {
							case 0:
								log.trace("Escape sequence translated to IExtendedKey.F3_KEY=16777225");
								return 16777225;
							case 1:
								log.trace("Escape sequence translated to IExtendedKey.GOLD_F3_KEY=16777226");
								return 16777226;
							case 2:
								log.trace("Escape sequence translated to IExtendedKey.SUPER_F3_KEY=16777227");
								return 16777227;
							}
							break;
						} else if (strCode.equals("14")) {
							switch (iKeyMode) {
							case 0:
								log.trace("Escape sequence translated to IExtendedKey.F4_KEY=16777229");
								return 16777229;
							case 1:
								log.trace("Escape sequence translated to IExtendedKey.GOLD_F4_KEY=16777230");
								return 16777230;
							case 2:
								log.trace("Escape sequence translated to IExtendedKey.SUPER_F4_KEY=16777231");
								return 16777231;
							}
							break;
						} else if (strCode.equals("15")) {
							switch (iKeyMode) {
							case 0:
								log.trace("Escape sequence translated to IExtendedKey.F5_KEY=16777233");
								return 16777233;
							case 1:
								log.trace("Escape sequence translated to IExtendedKey.GOLD_F5_KEY=16777234");
								return 16777234;
							case 2:
								log.trace("Escape sequence translated to IExtendedKey.SUPER_F5_KEY=16777235");
								return 16777235;
							}
							break;
						} else if (strCode.equals("17")) {
							switch (iKeyMode) {
							case 0:
								log.trace("Escape sequence translated to IExtendedKey.F6_KEY=16777237");
								return 16777237;
							case 1:
								log.trace("Escape sequence translated to IExtendedKey.GOLD_F6_KEY=16777238");
								return 16777238;
							case 2:
								log.trace("Escape sequence translated to IExtendedKey.SUPER_F6_KEY=16777239");
								return 16777239;
							}
							break;
						} else if (strCode.equals("18")) {
							switch (iKeyMode) {
							case 0:
								log.trace("Escape sequence translated to IExtendedKey.F7_KEY=16777241");
								return 16777241;
							case 1:
								log.trace("Escape sequence translated to IExtendedKey.GOLD_F7_KEY=16777242");
								return 16777242;
							case 2:
								log.trace("Escape sequence translated to IExtendedKey.SUPER_F7_KEY=16777243");
								return 16777243;
							}
							break;
						} else if (strCode.equals("19")) {
							switch (iKeyMode) {
							case 0:
								log.trace("Escape sequence translated to IExtendedKey.F8_KEY=16777245");
								return 16777245;
							case 1:
								log.trace("Escape sequence translated to IExtendedKey.GOLD_F8_KEY=16777246");
								return 16777246;
							case 2:
								log.trace("Escape sequence translated to IExtendedKey.SUPER_F8_KEY=16777247");
								return 16777247;
							}
							break;
						} else if (strCode.equals("20")) {
							switch (iKeyMode) {
							case 0:
								log.trace("Escape sequence translated to IExtendedKey.F9_KEY=16777249");
								return 16777249;
							case 1:
								log.trace("Escape sequence translated to IExtendedKey.GOLD_F9_KEY=16777250");
								return 16777250;
							case 2:
								log.trace("Escape sequence translated to IExtendedKey.SUPER_F9_KEY=16777251");
								return 16777251;
							}
							break;
						} else if (strCode.equals("21")) {
							switch (iKeyMode) {
							case 0:
								log.trace("Escape sequence translated to IExtendedKey.F10_KEY=16777253");
								return 16777253;
							case 1:
								log.trace("Escape sequence translated to IExtendedKey.GOLD_F10_KEY=16777254");
								return 16777254;
							case 2:
								log.trace("Escape sequence translated to IExtendedKey.SUPER_F10_KEY=16777255");
								return 16777255;
							}
							break;
						} else if (strCode.equals("23")) {
							// Codes 23 and 24 ignore iKeyMode, so every ESC count maps to the same
							// F11 or F12 value; a code not listed in this chain drops out of the
							// switch to the superclass.
							log.trace("Escape sequence translated to IExtendedKey.F11_KEY=16777257");
							return 16777257;
						} else if (strCode.equals("24")) {
							log.trace("Escape sequence translated to IExtendedKey.F12_KEY=16777261");
							return 16777261;
						}
					} else {
						// timeout translation
						return 1201;
					}
				}
			} else if (charBuffer[iKeyMode] == 0x4f) {
				// The 'O' branch guards its lookahead the same way as the '[' branch: a buffer
				// that ends right after 'O' returns 1201.
				if (charBuffer.length == iKeyMode + 1) {
					return 1201;
				}

				// The byte after 'O', 0x50 through 0x59, selects F1 through F10 in order. As with
				// the tilde codes, iKeyMode 0, 1 or 2 picks the plain, GOLD or SUPER value, and
				// other bytes or levels break out to the superclass.
				switch (charBuffer[iKeyMode + 1]) {
				case 0x50:
					switch (iKeyMode) {
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F1_KEY=16777217");
						return 16777217;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F1_KEY=16777218");
						return 16777218;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F1_KEY=16777219");
						return 16777219;
					}
					break;
				case 0x51:
					switch (iKeyMode) {
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F2_KEY=16777221");
						return 16777221;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F2_KEY=16777222");
						return 16777222;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F2_KEY=16777223");
						return 16777223;
					}
					break;
				case 0x52:
					switch (iKeyMode) {
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F3_KEY=16777225");
						return 16777225;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F3_KEY=16777226");
						return 16777226;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F3_KEY=16777227");
						return 16777227;
					}
					break;
				case 0x53:
					switch (iKeyMode) {
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F4_KEY=16777229");
						return 16777229;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F4_KEY=16777230");
						return 16777230;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F4_KEY=16777231");
						return 16777231;
					}
					break;
				case 0x54:
					switch (iKeyMode) {
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F5_KEY=16777233");
						return 16777233;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F5_KEY=16777234");
						return 16777234;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F5_KEY=16777235");
						return 16777235;
					}
					break;
				case 0x55:
					switch (iKeyMode) {
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F6_KEY=16777237");
						return 16777237;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F6_KEY=16777238");
						return 16777238;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F6_KEY=16777239");
						return 16777239;
					}
					break;
				case 0x56:
					switch (iKeyMode) {
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F7_KEY=16777241");
						return 16777241;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F7_KEY=16777242");
						return 16777242;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F7_KEY=16777243");
						return 16777243;
					}
					break;
				case 0x57:
					switch (iKeyMode) {
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F8_KEY=16777245");
						return 16777245;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F8_KEY=16777246");
						return 16777246;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F8_KEY=16777247");
						return 16777247;
					}
					break;
				case 0x58:
					switch (iKeyMode) {
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F9_KEY=16777249");
						return 16777249;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F9_KEY=16777250");
						return 16777250;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F9_KEY=16777251");
						return 16777251;
					}
					break;
				case 0x59:
					switch (iKeyMode) {
					case 0:
						log.trace("Escape sequence translated to IExtendedKey.F10_KEY=16777253");
						return 16777253;
					case 1:
						log.trace("Escape sequence translated to IExtendedKey.GOLD_F10_KEY=16777254");
						return 16777254;
					case 2:
						log.trace("Escape sequence translated to IExtendedKey.SUPER_F10_KEY=16777255");
						return 16777255;
					}
					break;
				}
			}
		} catch (Exception e) {
			// An exception here is only logged, with ESC bytes dropped and control characters in
			// caret form. Translation then continues in the superclass instead of the exception
			// propagating to the caller.
			log.warn("Failed to translate escape sequence \"" + computePrintableEscapeSequence(charBuffer) + "\"");
		}

		// Reached by every unmatched case: other leading characters, unknown tilde codes, modifier
		// levels above 2, unknown bytes after 'O', and caught exceptions.
		return super.translateEscapeSequence(charBuffer);
	}

	/**
	 * Computes a String representation of the escape sequence...for logging
	 * only.
	 * 
	 * @param charBuffer
	 * @return
	 */
	private String computePrintableEscapeSequence(final int[] charBuffer) {
		// A capacity of two per element covers one character and its separator; a caret pair needs
		// three, and the StringBuffer simply grows when that happens.
		final StringBuffer sbufPrettyEscapeSequence = new StringBuffer(charBuffer.length * 2);

		for (int i = 0; i < charBuffer.length; i++) {
			// ESC bytes are skipped, but the loop index still advances, so a space goes before
			// every kept element except one at index 0; a buffer that starts with ESC therefore
			// produces a leading space.
			if (charBuffer[i] == 0x1b) {
				// ignore these
				continue;
			}

			char ch = (char) charBuffer[i];
			if (i > 0) {
				sbufPrettyEscapeSequence.append(' ');
			}

			// ISO control characters are shown in caret notation by adding the code to '@' (0x40),
			// so 0x01 prints as ^A and 0x1a as ^Z.
			if (Character.isISOControl(ch)) {
				sbufPrettyEscapeSequence.append('^');
				sbufPrettyEscapeSequence.append((char) ('@' + ch));
			} else {
				sbufPrettyEscapeSequence.append(ch);
			}
		}

		return sbufPrettyEscapeSequence.toString();
	}

	/**
	 * Shared by all instances: successful translations are logged at trace level, and caught
	 * failures are logged at warn level.
	 */
	private static final Logger log = Logger.getLogger(CVT220.class);
}
