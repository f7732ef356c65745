// Stand-in for the telnetd fork's Connection: one client. Its thread negotiates the terminal and
// runs the listener's login shell. The connection stays open after the shell's run returns
// (LoginShell hands it to a session thread) until close() or a broken link.
package net.wimpi.telnetd.net;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.wimpi.telnetd.Configuration;
import net.wimpi.telnetd.io.BasicTerminalIO;
import net.wimpi.telnetd.io.TerminalIO;
import net.wimpi.telnetd.shell.Shell;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Connection extends Thread
{
  private static final AtomicInteger c_Count = new AtomicInteger();

  private final ConnectionManager m_Manager;
  private final Socket m_Socket;
  private final ConnectionData m_Data;
  private final List<ConnectionListener> m_Listeners = new CopyOnWriteArrayList<ConnectionListener>();
  private final AtomicBoolean m_Active = new AtomicBoolean(true);
  private TelnetIO m_TelnetIO;
  private TerminalIO m_TerminalIO;

  // watchdog state, see checkIdle
  private volatile long m_LastActivity = System.currentTimeMillis();
  private volatile boolean m_Warned;
  private volatile boolean m_TimedOut;

  Connection(ConnectionManager manager, Socket s)
  {
    super("Connection" + c_Count.incrementAndGet());
    setDaemon(true);
    m_Manager = manager;
    m_Socket = s;
    m_Data = new ConnectionData(s);
  }

  @Override
  public void run()
  {
    try {
      m_TelnetIO = new TelnetIO(this, m_Socket);
      m_TelnetIO.negotiate(Configuration.getNegotiationTimeout());
      m_TerminalIO = new TerminalIO(this, m_TelnetIO,
          m_Manager.getTerminal(m_Data.getNegotiatedTerminalType()));
      if (!isActive()) {
        return;
      }
      Shell shell = m_Manager.createShell();
      addConnectionListener(shell);
      shell.run(this);
      // returns with the connection still open
    } catch (Exception ex) {
      log.error("Connection " + getName() + " failed before its shell took it over", ex);
      close();
    }
  }

  public ConnectionData getConnectionData()
  {
    return m_Data;
  }

  public BasicTerminalIO getTerminalIO()
  {
    return m_TerminalIO;
  }

  public boolean isActive()
  {
    return m_Active.get();
  }

  public void addConnectionListener(ConnectionListener l)
  {
    m_Listeners.add(l);
  }

  public void removeConnectionListener(ConnectionListener l)
  {
    m_Listeners.remove(l);
  }

  /**
   * Closes the socket. Listeners are not told: whoever closes knows.
   */
  public void close()
  {
    if (m_Active.compareAndSet(true, false)) {
      closeSocket();
    }
  }

  /**
   * Called by TelnetIO when reading or writing fails: closes the socket and sends BROKEN once.
   */
  void linkBroken()
  {
    if (m_Active.compareAndSet(true, false)) {
      closeSocket();
      log.info("Connection " + getName() + " broken");
      for (ConnectionListener l : m_Listeners) {
        l.connectionBroken(new ConnectionEvent(this));
      }
    }
  }

  void logoutRequest()
  {
    for (ConnectionListener l : m_Listeners) {
      l.connectionLogoutRequest(new ConnectionEvent(this));
    }
  }

  void sentBreak()
  {
    for (ConnectionListener l : m_Listeners) {
      l.connectionSentBreak(new ConnectionEvent(this));
    }
  }

  /**
   * Called by TelnetIO for every byte the client sends.
   */
  void activity()
  {
    m_LastActivity = System.currentTimeMillis();
    m_Warned = false;
    m_TimedOut = false;
  }

  /**
   * Called by the ConnectionManager's watchdog: IDLE after warning ms without input, TIMEDOUT after
   * a further timedOut ms; 0 turns either off.
   */
  void checkIdle(long warning, long timedOut)
  {
    long idle = System.currentTimeMillis() - m_LastActivity;
    if (warning > 0 && idle >= warning && !m_Warned) {
      m_Warned = true;
      for (ConnectionListener l : m_Listeners) {
        l.connectionIdle(new ConnectionEvent(this));
      }
    }
    if (timedOut > 0 && idle >= warning + timedOut && !m_TimedOut) {
      m_TimedOut = true;
      for (ConnectionListener l : m_Listeners) {
        l.connectionTimedOut(new ConnectionEvent(this));
      }
    }
  }

  private void closeSocket()
  {
    try {
      m_Socket.close();
    } catch (IOException ex) {
      log.debug("Closing " + getName(), ex);
    }
  }

  private static final Log log = LogFactory.getLog(Connection.class);
}
