// Stand-in for the telnetd fork's ConnectionManager: one per PortListener. It turns accepted
// sockets into Connections, knows the listener's login shell and the terminal classes, and runs a
// watchdog that drops closed connections and sends IDLE/TIMEDOUT. Not a Thread, so that
// PortListener's stop() is its own.
//
// Settings read (<L> = listener name):
//   <L>.loginshell=<S>, shell.<S>.class   a Shell class with a static createShell()
//   terminals=<T>,...; term.<T>.class; term.<T>.aliases   a terminal class per negotiated type
//       (names and aliases match case-blind; the alias "default" takes every other type)
//   <L>.time_to_warning, <L>.time_to_timedout (ms without input until IDLE, then until TIMEDOUT;
//       0 or absent: never), <L>.housekeepinginterval (ms, default 1000)
package net.wimpi.telnetd.net;

import java.lang.reflect.Method;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import net.wimpi.telnetd.BootException;
import net.wimpi.telnetd.io.terminal.BasicTerminal;
import net.wimpi.telnetd.io.terminal.Vt100;
import net.wimpi.telnetd.shell.Shell;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionManager implements Runnable
{
  private final String m_Name;
  private final Method m_ShellFactory;
  private final Map<String, Class<?>> m_Terminals;
  private final Class<?> m_DefaultTerminal;
  private final long m_Warning, m_TimedOut, m_Housekeeping;
  private final List<Connection> m_Connections = new CopyOnWriteArrayList<Connection>();
  private volatile Thread m_Thread;

  private ConnectionManager(String name, Method shellFactory, Map<String, Class<?>> terminals,
      Class<?> defaultTerminal, long warning, long timedOut, long housekeeping)
  {
    m_Name = name;
    m_ShellFactory = shellFactory;
    m_Terminals = terminals;
    m_DefaultTerminal = defaultTerminal;
    m_Warning = warning;
    m_TimedOut = timedOut;
    m_Housekeeping = housekeeping;
  }

  public static ConnectionManager createConnectionManager(String name, Properties settings)
      throws BootException
  {
    try {
      String shell = settings.getProperty(name + ".loginshell");
      Method factory = Class.forName(settings.getProperty("shell." + shell + ".class"))
          .getMethod("createShell");

      Map<String, Class<?>> terminals = new HashMap<String, Class<?>>();
      Class<?> defaultTerminal = Vt100.class;
      for (String term : settings.getProperty("terminals").split(",")) {
        term = term.trim();
        Class<?> cls = Class.forName(settings.getProperty("term." + term + ".class"));
        terminals.put(term.toLowerCase(), cls);
        for (String alias : settings.getProperty("term." + term + ".aliases", "").split(",")) {
          alias = alias.trim().toLowerCase();
          if (alias.equals("default")) {
            defaultTerminal = cls;
          } else {
            terminals.put(alias, cls);
          }
        }
      }

      return new ConnectionManager(name, factory, terminals, defaultTerminal,
          Long.parseLong(settings.getProperty(name + ".time_to_warning", "0")),
          Long.parseLong(settings.getProperty(name + ".time_to_timedout", "0")),
          Long.parseLong(settings.getProperty(name + ".housekeepinginterval", "1000")));
    } catch (Exception ex) {
      throw new BootException("Failure while creating ConnectionManager for listener [" + name
          + "]:\n" + ex);
    }
  }

  /** Starts the watchdog thread. */
  public void start()
  {
    m_Thread = new Thread(this, "ConnectionManager " + m_Name);
    m_Thread.setDaemon(true);
    m_Thread.start();
  }

  /** Stops the watchdog thread. */
  public void stop()
  {
    Thread t = m_Thread;
    m_Thread = null;
    if (t != null) {
      t.interrupt();
    }
  }

  /** Closes every open connection. */
  public void shutdown()
  {
    for (Connection c : m_Connections) {
      c.close();
    }
    m_Connections.clear();
  }

  public void makeConnection(Socket s)
  {
    Connection c = new Connection(this, s);
    m_Connections.add(c);
    c.start();
  }

  @Override
  public void run()
  {
    while (m_Thread == Thread.currentThread()) {
      try {
        Thread.sleep(m_Housekeeping);
      } catch (InterruptedException ex) {
        return;
      }
      for (Connection c : m_Connections) {
        if (c.isActive()) {
          c.checkIdle(m_Warning, m_TimedOut);
        } else {
          m_Connections.remove(c);
        }
      }
    }
  }

  Shell createShell() throws Exception
  {
    return (Shell) m_ShellFactory.invoke(null);
  }

  /** A new instance of the terminal class for the negotiated terminal type. */
  BasicTerminal getTerminal(String type) throws Exception
  {
    Class<?> cls = type == null ? null : m_Terminals.get(type.toLowerCase());
    if (cls == null) {
      cls = m_DefaultTerminal;
    }
    log.debug("Terminal type [" + type + "] is served by " + cls.getName());
    return (BasicTerminal) cls.getDeclaredConstructor().newInstance();
  }

  private static final Log log = LogFactory.getLog(ConnectionManager.class);
}
