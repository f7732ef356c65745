/*
 * Declares what a secure connection exposes to its user: terminal type and size, input and output
 * streams, and a listener for resizes.
 */
package net.wimpi.telnetd.net.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.wimpi.telnetd.io.terminal.TerminalResizeListener;

public interface SecureSocket {


    String getTerminal();

    int getWidth();

    int getHeight();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void setTerminalResizeListener(TerminalResizeListener listener);


}
