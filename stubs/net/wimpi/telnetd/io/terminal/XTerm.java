// Stand-in for the telnetd fork's XTerm terminal (xterm keys), the base of the project's CXterm.
package net.wimpi.telnetd.io.terminal;

public class XTerm extends BasicTerminal
{
  /** xterm's own F1-F4 ("OP".."OS") give the codes that CXterm gives "[11~".."[14~". */
  @Override
  public int translateEscapeSequence(int[] buffer)
  {
    if (buffer.length > 1 && buffer[0] == 'O' && buffer[1] >= 'P' && buffer[1] <= 'S') {
      return 16777217 + 4 * (buffer[1] - 'P');
    }
    return super.translateEscapeSequence(buffer);
  }
}
