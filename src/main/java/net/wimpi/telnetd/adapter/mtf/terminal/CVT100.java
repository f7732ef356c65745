package net.wimpi.telnetd.adapter.mtf.terminal;

import net.wimpi.telnetd.io.terminal.Vt100;

/**
 * This is an extended VT100.
 */
public class CVT100 extends Vt100 {
	/*
	 * (non-Javadoc)
	 * 
	 * @see net.wimpi.telnetd.io.terminal.Vt100#translateEscapeSequence(int[])
	 */
	@Override
	public int translateEscapeSequence(int[] buffer) {
		// Indexing a buffer shorter than two ints throws, and that is answered with 1201, the
		// incomplete-sequence value.
		try {
			if (buffer[0] == 0x4f) {
				switch (buffer[1]) {
				case 0x50:
					return 16777217; // F1
				case 0x51:
					return 16777221; // F2
				case 0x52:
					return 16777225; // F3
				case 0x53:
					return 16777229; // F4
				case 0x54:
					return 16777233; // F5
				case 0x55:
					return 16777237; // F6
				case 0x56:
					return 16777241; // F7
				case 0x57:
					return 16777245; // F8
				case 0x58:
					return 16777249; // F9
				case 0x59:
					return 16777253; // F10
				case 0x5a:
					return 16777257; // F11
				case 0x5b:
					return 16777261; // F12
				}
			} else if ((buffer[0] == 0x5b) && (buffer[1] == 0x5a)) {
				// SHIFT_TAB is <ESC>[Z
				return -2147483639;
			}
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			// sequence incomplete
			return 1201;
		}
		// Anything unmatched, including 0x4f with any other second byte, goes to the Vt100
		// translation.
		return super.translateEscapeSequence(buffer);
	}
}
