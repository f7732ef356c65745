// Stand-in for the telnetd fork's ConnectionEvent: what a Connection passes to its listeners.
package net.wimpi.telnetd.net;

import java.util.EventObject;

public class ConnectionEvent extends EventObject
{
  private static final long serialVersionUID = 1L;

  public ConnectionEvent(Connection source)
  {
    super(source);
  }
}
