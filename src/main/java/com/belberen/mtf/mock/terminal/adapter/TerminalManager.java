/*
 * Manages mock terminal connections. initialize builds a MockCore once and hands it this manager,
 * acceptConnections gates createConnection, and connect passes each connection to the registered
 * listener on a new thread.
 */
package com.belberen.mtf.mock.terminal.adapter;

import com.belberen.mtf.contract.terminal.ITerminalManager;
import com.belberen.mtf.contract.terminal.event.ConnectionListener;
import com.belberen.mtf.mock.terminal.serviceimpl.MockCore;

import java.util.Properties;

public class TerminalManager implements ITerminalManager {

	private boolean _acceptConnections = false;

	private MockCore _mockCore;

	private ConnectionListener _connectionListener;
	
	@Override
	public void initialize(final Properties settings) {
		if (_mockCore == null) {
			// Created only on the first call, so repeated initialize calls reuse it; the settings
			// argument is not read.
			_mockCore = new MockCore(this);
			_mockCore.initialize();
		}
	}
	
	@Override
	public void setConnectionListener(final ConnectionListener l) {
		_connectionListener = l;
	}

	@Override
	public void acceptConnections(final boolean flag) {
		_acceptConnections = flag;
	}

	@Override
	public void shutdown() {
		_acceptConnections = false;
		// Needs a prior initialize, since _mockCore is only created there.
		_mockCore.shutdown();
	}

	public boolean isAcceptingConnections() {
		return _acceptConnections;
	}

	public TerminalConnection createConnection() {
		if (isAcceptingConnections()) {
			return new TerminalConnection(this);
		}
		return null;
	}

	public void connect(final TerminalConnection tc) {
		// Each connection gets its own thread, so connect returns at once. setConnectionListener
		// must be called before this.
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				_connectionListener.newConnection(tc);
			}
		});
		t.start();
	}
	
	

}
