package net.wimpi.telnetd.adapter.mtf.terminal;

import net.wimpi.telnetd.io.terminal.XTerm;

/**
 * This is an extended Xterm with support for additional keys.
 */
public class CXterm extends XTerm {
	@Override
	public int getAtomicSequenceLength() {
		// translateEscapeSequence reads up to buffer[3], so four bytes such as "[15~" form one
		// sequence.
		return 4;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see net.wimpi.telnetd.io.terminal.XTerm#translateEscapeSequence(int[])
	 */
	@Override
	public int translateEscapeSequence(final int[] buffer) {
		try {
			if (buffer[0] == 0x5b) {
				// "[Z" is tested before buffer[3] is read, so that two-byte sequence never reaches
				// the out-of-bounds path.
				if (buffer[1] == 0x5a) {
					return -2147483639; // SHIFT_TAB
				} else if (buffer[3] == 0x7e) { // '~'
					// Example: '[' '1' '5' '~' yields F5. Codes such as 16 or 22 match nothing and
					// go to XTerm.
					if (buffer[1] == 0x31) {
						switch (buffer[2]) {
						case 0x31:
							return 16777217; // F1
						case 0x32:
							return 16777221; // F2
						case 0x33:
							return 16777225; // F3
						case 0x34:
							return 16777229; // F4
						case 0x35:
							return 16777233; // F5
						case 0x37:
							return 16777237; // F6
						case 0x38:
							return 16777241; // F7
						case 0x39:
							return 16777245; // F8
						}
					} else if (buffer[1] == 0x32) {
						switch (buffer[2]) {
						case 0x30:
							return 16777249; // F9
						case 0x31:
							return 16777253; // F10
						case 0x33:
							return 16777257; // F11
						case 0x34:
							return 16777261; // F12
						}
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			// sequence incomplete
			return 1201;
		}
		return super.translateEscapeSequence(buffer);
	}
}
