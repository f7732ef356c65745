// Stand-in for the telnetd fork's Shell: what a listener's login shell (e.g. LoginShell, made by
// its static createShell()) implements; run is called once the terminal is negotiated.
package net.wimpi.telnetd.shell;

import net.wimpi.telnetd.net.Connection;
import net.wimpi.telnetd.net.ConnectionListener;

public interface Shell extends ConnectionListener
{
  void run(Connection con);
}
