// Stand-in for the telnetd fork's TerminalResizeListener: told by a SecureSocket when the client's
// window changes size (SecureSocket.setTerminalResizeListener).
package net.wimpi.telnetd.io.terminal;

public interface TerminalResizeListener
{
  void terminalResized(int columns, int rows);
}
