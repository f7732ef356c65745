// Stand-in for the telnetd fork's TelnetD: the daemon behind TelnetAdapter. createTelnetD makes and
// starts a PortListener for each name in the "listeners" setting (comma separated); connections
// are refused until setServing(true).
package net.wimpi.telnetd;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.wimpi.telnetd.net.PortListener;

public class TelnetD
{
  private static TelnetD c_Self;

  private final List<PortListener> m_Listeners;

  private TelnetD(List<PortListener> listeners)
  {
    m_Listeners = listeners;
  }

  /** The daemon, or null until createTelnetD and after shutdown. */
  public static synchronized TelnetD getReference()
  {
    return c_Self;
  }

  public static synchronized TelnetD createTelnetD(Properties settings) throws BootException
  {
    List<PortListener> listeners = new ArrayList<PortListener>();
    for (String name : settings.getProperty("listeners").split(",")) {
      PortListener pl = PortListener.createPortListener(name, settings);
      // run() binds the server socket and hands accepting to its pool, then ends; waiting for it
      // keeps the per-listener settings in Configuration apart
      pl.start();
      try {
        pl.join();
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
        throw new BootException("Interrupted while starting listener [" + name + "]");
      }
      listeners.add(pl);
    }
    c_Self = new TelnetD(listeners);
    return c_Self;
  }

  public void setServing(boolean b)
  {
    for (PortListener pl : m_Listeners) {
      pl.setListening(b);
    }
  }

  public void shutdown()
  {
    for (PortListener pl : m_Listeners) {
      pl.shutdown();
    }
    synchronized (TelnetD.class) {
      if (c_Self == this) {
        c_Self = null;
      }
    }
  }
}
