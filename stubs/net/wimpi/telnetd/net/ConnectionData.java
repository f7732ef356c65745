// Stand-in for the telnetd fork's ConnectionData: the client's address, the negotiated terminal
// type and the terminal geometry (from telnet NAWS or the SecureSocket, later set by the project).
package net.wimpi.telnetd.net;

import java.net.Socket;

public class ConnectionData
{
  private final Socket m_Socket;
  private volatile String m_TerminalType = "default";
  private volatile int m_Columns = 80;
  private volatile int m_Rows = 24;

  ConnectionData(Socket s)
  {
    m_Socket = s;
  }

  public String getHostName()
  {
    return m_Socket.getInetAddress().getHostName();
  }

  public String getHostAddress()
  {
    return m_Socket.getInetAddress().getHostAddress();
  }

  public int getPort()
  {
    return m_Socket.getPort();
  }

  public String getNegotiatedTerminalType()
  {
    return m_TerminalType;
  }

  void setNegotiatedTerminalType(String type)
  {
    m_TerminalType = type;
  }

  public void setTerminalGeometry(int columns, int rows)
  {
    m_Columns = columns;
    m_Rows = rows;
  }

  public int getTerminalColumns()
  {
    return m_Columns;
  }

  public int getTerminalRows()
  {
    return m_Rows;
  }
}
