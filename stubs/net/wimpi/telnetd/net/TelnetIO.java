// Stand-in for the telnetd fork's telnet layer under BasicTerminalIO: a reader thread takes the
// client's bytes apart from telnet commands (IAC), answers option negotiation (we WILL ECHO and
// SGA, and ask the client to DO TTYPE and NAWS), and queues the data bytes so that they can be read
// with or without blocking. On a SecureSocket (SSH) the streams carry data only, and terminal type
// and size come from the socket.
package net.wimpi.telnetd.net;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.wimpi.telnetd.net.ssh.SecureSocket;

public class TelnetIO implements Runnable
{
  /** read(timeout) found no byte in time. */
  public static final int NONE = -2;

  private static final int EOF = -1;
  private static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250,
      IP = 244, BRK = 243, SE = 240;
  private static final int ECHO = 1, SGA = 3, TTYPE = 24, NAWS = 31, IS = 0, SEND = 1;

  private final Connection m_Connection;
  private final InputStream m_In;
  private final OutputStream m_Out;
  private final boolean m_Telnet;
  private final LinkedBlockingQueue<Integer> m_Queue = new LinkedBlockingQueue<Integer>();
  private boolean m_LastCR;
  // negotiation state, guarded by this
  private boolean m_TTypeDone, m_NawsDone, m_Eof;

  TelnetIO(Connection con, Socket s) throws IOException
  {
    m_Connection = con;
    m_In = s.getInputStream();
    m_Out = s.getOutputStream();
    m_Telnet = !(s instanceof SecureSocket);
    if (!m_Telnet) {
      SecureSocket ss = (SecureSocket) s;
      // without a pty the defaults stay, as for a telnet client that does not negotiate
      if (ss.getTerminal() != null) {
        con.getConnectionData().setNegotiatedTerminalType(ss.getTerminal());
      }
      if (ss.getWidth() > 0 && ss.getHeight() > 0) {
        con.getConnectionData().setTerminalGeometry(ss.getWidth(), ss.getHeight());
      }
      ss.setTerminalResizeListener((columns, rows) ->
          m_Connection.getConnectionData().setTerminalGeometry(columns, rows));
    }
    Thread reader = new Thread(this, con.getName() + "-in");
    reader.setDaemon(true);
    reader.start();
  }

  /**
   * Asks the telnet client for terminal type and window size and waits at most timeout ms for both.
   */
  void negotiate(int timeout) throws InterruptedException
  {
    if (!m_Telnet) {
      return;
    }
    write(new byte[] {(byte) IAC, (byte) WILL, ECHO, (byte) IAC, (byte) WILL, SGA,
        (byte) IAC, (byte) DO, TTYPE, (byte) IAC, (byte) DO, NAWS}, false);
    long end = System.currentTimeMillis() + timeout;
    synchronized (this) {
      long left;
      while (!(m_TTypeDone && m_NawsDone) && !m_Eof
          && (left = end - System.currentTimeMillis()) > 0) {
        wait(left);
      }
    }
  }

  /**
   * The next data byte: waits at most timeout ms (for ever if negative); NONE if none came, -1 once
   * the link is gone.
   */
  public int read(long timeout)
  {
    try {
      Integer b = timeout < 0 ? m_Queue.take() : m_Queue.poll(timeout, TimeUnit.MILLISECONDS);
      if (b == null) {
        return NONE;
      }
      if (b == EOF) {
        m_Queue.offer(EOF); // later reads see the end too
      }
      return b;
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      return EOF;
    }
  }

  /** A data byte (or the end of the link) is waiting. */
  public boolean available()
  {
    return !m_Queue.isEmpty();
  }

  public void write(byte[] data)
  {
    write(data, m_Telnet);
  }

  public void flush()
  {
    try {
      m_Out.flush();
    } catch (IOException ex) {
      m_Connection.linkBroken();
    }
  }

  private synchronized void write(byte[] data, boolean escapeIAC)
  {
    try {
      if (escapeIAC) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream(data.length + 8);
        for (byte b : data) {
          buf.write(b);
          if ((b & 0xff) == IAC) {
            buf.write(b);
          }
        }
        data = buf.toByteArray();
      }
      m_Out.write(data);
      m_Out.flush();
    } catch (IOException ex) {
      m_Connection.linkBroken();
    }
  }

  /** The reader thread. */
  @Override
  public void run()
  {
    try {
      int b;
      while ((b = m_In.read()) != EOF) {
        if (m_Telnet && b == IAC) {
          b = command();
          if (b != IAC) {
            continue;
          }
        }
        m_Connection.activity();
        // Enter arrives as CR LF or CR NUL; the CR is kept
        boolean afterCR = m_LastCR;
        m_LastCR = b == 13;
        if (afterCR && (b == 10 || b == 0)) {
          continue;
        }
        m_Queue.offer(b);
      }
    } catch (IOException ex) {
      // the link is gone
    }
    synchronized (this) {
      m_Eof = true;
      notifyAll();
    }
    m_Queue.offer(EOF);
    m_Connection.linkBroken();
  }

  /** Handles what follows an IAC; returns IAC for an escaped data byte 255. */
  private int command() throws IOException
  {
    int cmd = next();
    switch (cmd) {
    case WILL:
    case WONT:
    case DO:
    case DONT:
      option(cmd, next());
      break;
    case SB:
      subnegotiation();
      break;
    case IP:
      m_Connection.logoutRequest();
      break;
    case BRK:
      m_Connection.sentBreak();
      break;
    default:
      // IAC (data 255), NOP, GA, AYT and the like
    }
    return cmd;
  }

  private void option(int cmd, int opt)
  {
    switch (cmd) {
    case WILL:
      if (opt == TTYPE) {
        write(new byte[] {(byte) IAC, (byte) SB, TTYPE, SEND, (byte) IAC, (byte) SE}, false);
      } else if (opt != NAWS && opt != SGA) {
        write(new byte[] {(byte) IAC, (byte) DONT, (byte) opt}, false);
      }
      break;
    case WONT:
      synchronized (this) {
        m_TTypeDone |= opt == TTYPE;
        m_NawsDone |= opt == NAWS;
        notifyAll();
      }
      break;
    case DO:
      if (opt != ECHO && opt != SGA) {
        write(new byte[] {(byte) IAC, (byte) WONT, (byte) opt}, false);
      }
      break;
    default:
      // DONT: we simply don't
    }
  }

  private void subnegotiation() throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int b;
    while (true) {
      b = next();
      if (b == IAC) {
        b = next();
        if (b == SE) {
          break;
        }
      }
      buf.write(b);
    }
    byte[] sb = buf.toByteArray();
    if (sb.length > 1 && (sb[0] & 0xff) == TTYPE && sb[1] == IS) {
      m_Connection.getConnectionData().setNegotiatedTerminalType(
          new String(sb, 2, sb.length - 2, StandardCharsets.US_ASCII));
      synchronized (this) {
        m_TTypeDone = true;
        notifyAll();
      }
    } else if (sb.length == 5 && (sb[0] & 0xff) == NAWS) {
      int columns = (sb[1] & 0xff) << 8 | (sb[2] & 0xff);
      int rows = (sb[3] & 0xff) << 8 | (sb[4] & 0xff);
      if (columns > 0 && rows > 0) {
        m_Connection.getConnectionData().setTerminalGeometry(columns, rows);
      }
      synchronized (this) {
        m_NawsDone = true;
        notifyAll();
      }
    }
  }

  private int next() throws IOException
  {
    int b = m_In.read();
    if (b == EOF) {
      throw new EOFException();
    }
    return b;
  }
}
