// Stand-in for the telnetd fork's common terminal base under Vt100, XTerm and Ansi: translates what
// follows an ESC into a key code. The project's CVT100, CXterm and CVT220 override it.
package net.wimpi.telnetd.io.terminal;

import net.wimpi.telnetd.io.BasicTerminalIO;

public abstract class BasicTerminal
{
  /** The sequence is incomplete: call again with one byte more. */
  public static final int BYTEMISSING = 1201;
  /** The sequence is complete but means no key here. */
  public static final int UNRECOGNIZED = 1202;

  /**
   * Translates the bytes after the ESC: cursor keys ("[A".."[D", or "OA".."OD" in application
   * mode) give BasicTerminalIO.UP..LEFT; other "[" or "O" sequences are read up to their final
   * byte and are UNRECOGNIZED.
   */
  public int translateEscapeSequence(int[] buffer)
  {
    try {
      if (buffer[0] == '[' || buffer[0] == 'O') {
        int i = 1;
        while (buffer[i] >= '0' && buffer[i] <= '?') {
          i++; // parameter bytes
        }
        if (i == 1) {
          switch (buffer[1]) {
          case 'A':
            return BasicTerminalIO.UP;
          case 'B':
            return BasicTerminalIO.DOWN;
          case 'C':
            return BasicTerminalIO.RIGHT;
          case 'D':
            return BasicTerminalIO.LEFT;
          }
        }
      }
      return UNRECOGNIZED;
    } catch (ArrayIndexOutOfBoundsException ex) {
      return BYTEMISSING;
    }
  }

  /** How many bytes after the ESC are read before the first translation. */
  public int getAtomicSequenceLength()
  {
    return 1;
  }
}
