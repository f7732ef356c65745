package net.wimpi.telnetd.net.ssh;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.lag.jaramiko.PKey;

/**
 * This class implements a server socket that listens for
 * SSH connections.
 */
public class SSHServerSocket extends ServerSocket {
    /**
     * The key of the SSH server.
     */
    private PKey m_Key = null;

    /**
     * The location/filename of the keystore.
     */
    private String m_KeystoreFile = null;

    /**
     * The password to unlock the private host keys.
     */
    private String m_KeystorePwd = null;

    /**
     * Constructs a multi-homed SSH server socket that
     * listens on the specified port for connections.
     *
     * @param port the port to listen on.
     * @throws IOException
     */
    public SSHServerSocket(int port) throws IOException {
        // Neither a key nor a keystore is set here, so accept() passes a null keystore file and
        // password to SSHSocket.
        super(port);
    }

    public SSHServerSocket(int port, int queue, PKey key) throws IOException {
        super(port, queue);
        this.m_Key = key;
    }

    public SSHServerSocket(int port, int queue, String strKeystoreFile, String strKeystorePwd)
        throws IOException {
        super(port, queue);
        this.m_KeystoreFile = strKeystoreFile;
        this.m_KeystorePwd = strKeystorePwd;
    }

    public SSHServerSocket(int port, int queue, InetAddress addr)
        throws IOException {
        super(port, queue, addr);
    }


    /**
     * Listens for a connection to be made and returns a
     * <code>SSHSocket</code> instance.
     *
     * @return the SSHSocket.
     */
    @Override
    public Socket accept() throws IOException {
        SSHSocket s;
        // A key given to the constructor takes precedence. Otherwise the keystore file and
        // password are used, whatever they hold.
        if (this.m_Key == null) {
            s = new SSHSocket(this.m_KeystoreFile, this.m_KeystorePwd);
        } else {
            s = new SSHSocket(this.m_Key);
        }
        // implAccept blocks until a client connects and binds that connection to s. initiate must
        // come after, once the socket is connected.
        implAccept(s);
        s.initiate();
        return s;
    }
}
