/*
 * Shell that wraps each incoming Connection in a TerminalConnection and hands it to the listener
 * TelnetAdapter currently holds; it ignores the connection events it receives itself.
 */
package net.wimpi.telnetd.adapter.mtf;

import com.belberen.mtf.contract.terminal.event.ConnectionListener;

import net.wimpi.telnetd.net.Connection;
import net.wimpi.telnetd.net.ConnectionEvent;
import net.wimpi.telnetd.shell.Shell;

public class LoginShell implements Shell{

	public static Shell createShell() {
		return new LoginShell();
	}
	
	@Override
	public void run(Connection con) {
		// Needs setConnectionListener to have run on the adapter first; otherwise
		// getConnectionListener returns null and the newConnection call fails.
		TerminalConnection tc = new TerminalConnection(con);
		ConnectionListener cl = TelnetAdapter.getConnectionListener();
		cl.newConnection(tc);
	}

	/**
	 * These callbacks do nothing; TerminalConnection subscribes itself for events instead.
	 */
	@Override
	public void connectionIdle(ConnectionEvent ce) {
		
	}

	@Override
	public void connectionTimedOut(ConnectionEvent ce) {
		
	}

	@Override
	public void connectionLogoutRequest(ConnectionEvent ce) {
		
	}

	@Override
	public void connectionBroken(ConnectionEvent ce) {
		
	}

	@Override
	public void connectionSentBreak(ConnectionEvent ce) {
	
	}

}
