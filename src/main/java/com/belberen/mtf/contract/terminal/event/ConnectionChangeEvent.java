package com.belberen.mtf.contract.terminal.event;

import com.belberen.mtf.contract.terminal.ITerminalConnection;

/**
 * This class defines all event objects that indicate a change in a terminal
 * connection.
 */

public class ConnectionChangeEvent {
    /**
     * Each event carries exactly one of these reasons: the connection went idle, timed out or
     * broke.
     */
    public enum Change {
    	IDLE, TIMEOUT, BROKEN
    }

    /**
     * Both fields are set only in the constructor and have no setters, so an event never changes
     * after it is created.
     */
    private ITerminalConnection _connection;
    private Change _change;

    /**
     * Creates a new connection change event for given connection and reason
     * 
     */

    public ConnectionChangeEvent(ITerminalConnection connection, Change reason) {
        super();
        _connection = connection;
        _change = reason;
    }

    /**
     * Retrieves the reason for this change event
     * 
     */
    public Change getChange() {
        return _change;
    }

    /**
     * Retrieves the connection to the client.
     * 
     */
    public ITerminalConnection getITerminalConnection() {
        return _connection;
    }
}
