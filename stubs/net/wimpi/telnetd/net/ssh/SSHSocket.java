// Stand-in for the telnetd fork's SSHSocket, whose SSH-2 came from jaramiko (not served by any
// registry): the unconnected socket that SSHServerSocket.accept() fills through implAccept and then
// initiate()s. initiate() runs the SSH-2 server side of Apache MINA SSHD (sshd-core) on the accepted
// socket: the host key is the key entry of the listener's keystore (keystorefile, keystorepwd opens
// the store and the key), any password is accepted (users log in through the login form), and the
// shell channel's pty type, size and streams become this socket's (SecureSocket); window changes go
// to the TerminalResizeListener.
// Wait times from Configuration: ssh_banner_wait_time (s) for the client's identification line,
// ssh2AuthenticationWaitTime (s) for authentication (sshd drops the session then),
// ssh2NegotiationWaitTime (ms) for everything up to the shell. A socket that does not get there
// stays uninitialized, and PortListener logs and closes it.
package net.wimpi.telnetd.net.ssh;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.time.Duration;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.lag.jaramiko.PKey;
import net.wimpi.telnetd.Configuration;
import net.wimpi.telnetd.io.terminal.TerminalResizeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.sshd.common.io.AbstractIoWriteFuture;
import org.apache.sshd.common.io.IoHandler;
import org.apache.sshd.common.io.IoService;
import org.apache.sshd.common.io.IoSession;
import org.apache.sshd.common.io.IoWriteFuture;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.common.session.helpers.AbstractSession;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.common.util.closeable.AbstractCloseable;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.Signal;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.UserAuthPasswordFactory;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.session.SessionFactory;

public class SSHSocket extends java.net.Socket implements SecureSocket
{
  /** How long close() lets the channel and the session say goodbye. */
  private static final long CLOSE_WAIT = 2000;

  private static final AtomicLong c_Ids = new AtomicLong();
  /** One server set-up per keystore, shared by its sockets. */
  private static final Map<String, Server> c_Servers = new HashMap<String, Server>();

  private final String m_KeystoreFile;
  private final String m_KeystorePwd;
  private final PKey m_Key;

  private final Object m_Lock = new Object();
  // guarded by m_Lock
  private AbstractSession m_Session;
  private Shell m_Shell;
  private boolean m_Identified;
  private boolean m_Closed;

  private volatile boolean m_Initialized;
  private volatile TerminalResizeListener m_ResizeListener;

  public SSHSocket(String keystoreFile, String keystorePwd) throws IOException
  {
    m_KeystoreFile = keystoreFile;
    m_KeystorePwd = keystorePwd;
    m_Key = null;
  }

  public SSHSocket(PKey key)
  {
    m_KeystoreFile = null;
    m_KeystorePwd = null;
    m_Key = key;
  }

  /** Runs the SSH-2 server side on the accepted socket, up to the started shell. */
  public void initiate() throws IOException
  {
    Server server;
    try {
      server = server();
    } catch (Exception ex) {
      log.error("No SSH-2 host key from keystore [" + m_KeystoreFile + "]", ex);
      return;
    }
    if (server == null) {
      log.error("No SSH-2 host key: a jaramiko PKey carries none, a keystore is needed");
      return;
    }

    Link link = new Link(server.m_Factory);
    link.setAttribute(SSHSocket.class, this);
    try {
      server.m_Factory.sessionCreated(link);
      synchronized (m_Lock) {
        m_Session = AbstractSession.getSession(link);
      }
    } catch (Exception ex) {
      log.error("SSH-2 session could not start on " + this, ex);
      link.close(true);
      return;
    }
    Thread reader = new Thread(link, "SSH-2 " + getRemoteSocketAddress());
    reader.setDaemon(true);
    reader.start();

    long start = System.currentTimeMillis();
    long end = start + Configuration.getSSHNegotiationWaitTime();
    long banner = Configuration.getSSHBannerWaitTime() > 0
        ? Math.min(end, start + Configuration.getSSHBannerWaitTime() * 1000L) : end;
    String failure;
    synchronized (m_Lock) {
      try {
        long left;
        while (m_Shell == null && !m_Closed
            && (left = (m_Identified ? end : banner) - System.currentTimeMillis()) > 0) {
          m_Lock.wait(left);
        }
      } catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
      }
      m_Initialized = m_Shell != null;
      failure = m_Initialized ? null
          : m_Closed ? "the client went away or did not authenticate in time"
          : !m_Identified ? "no SSH identification from the client in time"
          : "no shell from the client in time";
    }
    if (failure != null) {
      log.warn("SSH-2 set-up of " + this + " failed: " + failure);
    } else {
      log.info("SSH-2 shell for " + this + ", terminal [" + getTerminal() + "] " + getWidth() + "x"
          + getHeight());
    }
  }

  public boolean isInitialized()
  {
    return m_Initialized;
  }

  @Override
  public String getTerminal()
  {
    return env(Environment.ENV_TERM);
  }

  @Override
  public int getWidth()
  {
    return number(env(Environment.ENV_COLUMNS));
  }

  @Override
  public int getHeight()
  {
    return number(env(Environment.ENV_LINES));
  }

  /** The shell channel's data from the client once initiated. */
  @Override
  public InputStream getInputStream() throws IOException
  {
    Shell shell = shell();
    return shell != null ? shell.m_In : super.getInputStream();
  }

  /** The shell channel's data to the client once initiated (sent on flush). */
  @Override
  public OutputStream getOutputStream() throws IOException
  {
    Shell shell = shell();
    return shell != null ? shell.m_Out : super.getOutputStream();
  }

  @Override
  public void setTerminalResizeListener(TerminalResizeListener listener)
  {
    m_ResizeListener = listener;
  }

  /** Ends the shell channel and the SSH session, then closes the socket. */
  @Override
  public void close() throws IOException
  {
    Shell shell;
    AbstractSession session;
    synchronized (m_Lock) {
      shell = m_Shell;
      session = m_Session;
      m_Session = null;
    }
    try {
      if (shell != null) {
        shell.exit();
      }
      if (session != null) {
        session.close(false).await(CLOSE_WAIT);
      }
    } finally {
      super.close();
    }
  }

  private Shell shell()
  {
    synchronized (m_Lock) {
      return m_Shell;
    }
  }

  private String env(String name)
  {
    Shell shell = shell();
    return shell == null ? null : shell.m_Env.getEnv().get(name);
  }

  private static int number(String s)
  {
    try {
      return s == null ? 0 : Integer.parseInt(s.trim());
    } catch (NumberFormatException ex) {
      return 0;
    }
  }

  private void identified()
  {
    synchronized (m_Lock) {
      m_Identified = true;
      m_Lock.notifyAll();
    }
  }

  private void shellStarted(Shell shell)
  {
    synchronized (m_Lock) {
      if (m_Shell == null && !m_Closed) {
        m_Shell = shell;
        m_Lock.notifyAll();
        shell.m_Env.addSignalListener((channel, signal) -> {
          TerminalResizeListener l = m_ResizeListener;
          if (l != null) {
            l.terminalResized(getWidth(), getHeight());
          }
        }, Signal.WINCH);
        return;
      }
    }
    shell.exit(); // one shell per connection
  }

  private void linkClosed()
  {
    synchronized (m_Lock) {
      m_Closed = true;
      m_Lock.notifyAll();
    }
  }

  /** The server set-up for this socket's keystore; null for a PKey. */
  private Server server() throws IOException, GeneralSecurityException
  {
    if (m_KeystoreFile == null) {
      return null;
    }
    Server server;
    synchronized (c_Servers) {
      String id = m_KeystoreFile + '\n' + m_KeystorePwd;
      server = c_Servers.get(id);
      if (server == null) {
        server = Server.create(hostKey(m_KeystoreFile, m_KeystorePwd));
        c_Servers.put(id, server);
      }
    }
    CoreModuleProperties.AUTH_TIMEOUT.set(server,
        Duration.ofSeconds(Configuration.getSSHAuthenticationWaitTime()));
    return server;
  }

  /** The first key entry of the JKS keystore; the password opens the store and the key. */
  private static KeyPair hostKey(String file, String pwd) throws IOException, GeneralSecurityException
  {
    char[] password = pwd == null ? null : pwd.toCharArray();
    KeyStore ks = KeyStore.getInstance("JKS");
    try (FileInputStream in = new FileInputStream(file)) {
      ks.load(in, password);
    }
    for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
      String alias = e.nextElement();
      if (ks.isKeyEntry(alias) && ks.getCertificate(alias) != null) {
        return new KeyPair(ks.getCertificate(alias).getPublicKey(),
            (PrivateKey) ks.getKey(alias, password));
      }
    }
    throw new GeneralSecurityException("no key entry with a certificate in " + file);
  }

  /** SshServer that is never bound: its sessions run on the sockets PortListener accepts. */
  private static final class Server extends SshServer
  {
    private SessionFactory m_Factory;

    static Server create(KeyPair key)
    {
      Server s = (Server) ServerBuilder.builder().factory(Server::new).build();
      s.setKeyPairProvider(KeyPairProvider.wrap(key));
      s.setUserAuthFactories(Collections.singletonList(UserAuthPasswordFactory.INSTANCE));
      // devices log in through the login form
      s.setPasswordAuthenticator((user, password, session) -> true);
      s.setShellFactory(channel -> new Shell());
      s.addSessionListener(new SessionListener() {
        @Override
        public void sessionPeerIdentificationReceived(Session session, String version,
            List<String> extraLines)
        {
          ((SSHSocket) session.getIoSession().getAttribute(SSHSocket.class)).identified();
        }
      });
      // idle connections are the ConnectionManager's business (time_to_warning/time_to_timedout)
      CoreModuleProperties.IDLE_TIMEOUT.set(s, Duration.ZERO);
      s.checkConfig();
      s.m_Factory = s.createSessionFactory();
      s.setupSessionTimeout(s.m_Factory);
      return s;
    }
  }

  /** The shell channel: its streams and environment (pty type and size). */
  private static final class Shell implements Command
  {
    private InputStream m_In;
    private OutputStream m_Out;
    private ExitCallback m_Exit;
    private Environment m_Env;

    @Override
    public void setInputStream(InputStream in)
    {
      m_In = in;
    }

    @Override
    public void setOutputStream(OutputStream out)
    {
      m_Out = out;
    }

    @Override
    public void setErrorStream(OutputStream err)
    {
    }

    @Override
    public void setExitCallback(ExitCallback callback)
    {
      m_Exit = callback;
    }

    @Override
    public void start(ChannelSession channel, Environment env)
    {
      m_Env = env;
      ((SSHSocket) channel.getSession().getIoSession().getAttribute(SSHSocket.class))
          .shellStarted(this);
    }

    @Override
    public void destroy(ChannelSession channel)
    {
    }

    synchronized void exit()
    {
      if (m_Exit != null) {
        ExitCallback exit = m_Exit;
        m_Exit = null;
        exit.onExit(0);
      }
    }
  }

  /** sshd's view of the accepted socket: a reader thread feeds it, writes go straight out. */
  private final class Link extends AbstractCloseable implements IoSession, Runnable
  {
    private final long m_Id = c_Ids.incrementAndGet();
    private final Map<Object, Object> m_Attributes = new ConcurrentHashMap<Object, Object>();
    private final IoHandler m_Handler;
    private final InputStream m_In;
    private final OutputStream m_Out;

    Link(IoHandler handler) throws IOException
    {
      m_Handler = handler;
      m_In = SSHSocket.super.getInputStream();
      m_Out = SSHSocket.super.getOutputStream();
    }

    @Override
    public void run()
    {
      byte[] buf = new byte[8192];
      try {
        int n;
        while ((n = m_In.read(buf)) != -1) {
          m_Handler.messageReceived(this, new ByteArrayBuffer(buf, 0, n));
        }
      } catch (Throwable t) {
        if (!isClosing()) {
          try {
            m_Handler.exceptionCaught(this, t);
          } catch (Exception ex) {
            log.debug("SSH-2 " + SSHSocket.this, ex);
          }
        }
      }
      close(true);
    }

    @Override
    public IoWriteFuture writeBuffer(Buffer buffer) throws IOException
    {
      try {
        synchronized (m_Out) {
          m_Out.write(buffer.array(), buffer.rpos(), buffer.available());
          m_Out.flush();
        }
        return AbstractIoWriteFuture.fulfilled(m_Id, Boolean.TRUE);
      } catch (IOException ex) {
        close(true);
        return AbstractIoWriteFuture.fulfilled(m_Id, ex);
      }
    }

    @Override
    protected void doCloseImmediately()
    {
      try {
        SSHSocket.super.close();
      } catch (IOException ex) {
        log.debug("Closing " + SSHSocket.this, ex);
      }
      try {
        m_Handler.sessionClosed(this);
      } catch (Exception ex) {
        log.debug("SSH-2 " + SSHSocket.this, ex);
      }
      linkClosed();
      super.doCloseImmediately();
    }

    @Override
    public long getId()
    {
      return m_Id;
    }

    @Override
    public SocketAddress getRemoteAddress()
    {
      return getRemoteSocketAddress();
    }

    @Override
    public SocketAddress getLocalAddress()
    {
      return getLocalSocketAddress();
    }

    @Override
    public SocketAddress getAcceptanceAddress()
    {
      return getLocalSocketAddress();
    }

    @Override
    public Object getAttribute(Object key)
    {
      return m_Attributes.get(key);
    }

    @Override
    public Object setAttribute(Object key, Object value)
    {
      return m_Attributes.put(key, value);
    }

    @Override
    public Object setAttributeIfAbsent(Object key, Object value)
    {
      return m_Attributes.putIfAbsent(key, value);
    }

    @Override
    public Object removeAttribute(Object key)
    {
      return m_Attributes.remove(key);
    }

    /** No acceptor service: nothing counts sessions per user here. */
    @Override
    public IoService getService()
    {
      return null;
    }

    @Override
    public void shutdownOutputStream() throws IOException
    {
      shutdownOutput();
    }

    @Override
    public void suspendRead()
    {
    }

    @Override
    public void resumeRead()
    {
    }
  }

  private static final Log log = LogFactory.getLog(SSHSocket.class);
}
