// Stand-in for the telnetd fork's ConnectionListener: the events a Connection sends to
// TerminalConnection and to the running shell.
package net.wimpi.telnetd.net;

public interface ConnectionListener
{
  /** No input for <listener>.time_to_warning ms. */
  void connectionIdle(ConnectionEvent ce);

  /** No input for a further <listener>.time_to_timedout ms. */
  void connectionTimedOut(ConnectionEvent ce);

  /** The client sent telnet IP (interrupt process). */
  void connectionLogoutRequest(ConnectionEvent ce);

  /** The link failed or the client went away. */
  void connectionBroken(ConnectionEvent ce);

  /** The client sent telnet BRK. */
  void connectionSentBreak(ConnectionEvent ce);
}
