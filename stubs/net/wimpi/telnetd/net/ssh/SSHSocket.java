// Stand-in for the telnetd fork's SSHSocket, only as far as SSHServerSocket and PortListener use it:
// an unconnected socket that SSHServerSocket.accept() fills through implAccept and then initiate()s.
// The SSH-2 transport is not here yet, so initiate() leaves it uninitialized and PortListener
// closes it.
package net.wimpi.telnetd.net.ssh;

import java.io.IOException;
import java.net.Socket;

import net.lag.jaramiko.PKey;
import net.wimpi.telnetd.io.terminal.TerminalResizeListener;

public class SSHSocket extends Socket implements SecureSocket
{
  private boolean m_Initialized;
  private TerminalResizeListener m_ResizeListener;

  public SSHSocket(String keystoreFile, String keystorePwd) throws IOException
  {
  }

  public SSHSocket(PKey key)
  {
  }

  /** Runs the SSH-2 server side on the accepted socket. */
  public void initiate() throws IOException
  {
    m_Initialized = false;
  }

  public boolean isInitialized()
  {
    return m_Initialized;
  }

  @Override
  public String getTerminal()
  {
    return null;
  }

  @Override
  public int getWidth()
  {
    return 0;
  }

  @Override
  public int getHeight()
  {
    return 0;
  }

  @Override
  public void setTerminalResizeListener(TerminalResizeListener listener)
  {
    m_ResizeListener = listener;
  }
}
