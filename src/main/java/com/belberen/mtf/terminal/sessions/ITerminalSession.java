/*
 * Operations the terminal layer calls on a running session: run on its own thread, shut down
 * asynchronously, react to a failed connection, move to a new client connection, read
 * record/playback settings and show a closing message.
 */
package com.belberen.mtf.terminal.sessions;

import com.belberen.mtf.contract.terminal.ITerminalConnection;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.foundation.IActiveObject;
import com.belberen.mtf.session.IFrameworkSession;
import com.belberen.mtf.terminal.connection.CMtfTerminalConnection;

import java.util.List;

public interface ITerminalSession extends IActiveObject, Runnable, IFrameworkSession {
    public void shutdownAsync();
    public void connectionFailure(ITerminalConnection c);
    public ITerminalSession switchConnectionTo(CMtfTerminalConnection newConnect)
            throws XFailedRequest;
    public boolean getRecordPlaybackInfo(String strDeviceCode);
    public void sendTerminationMessageToTerminal(List<String> msgs,
            int delay);
}
