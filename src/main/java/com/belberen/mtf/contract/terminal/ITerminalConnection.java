package com.belberen.mtf.contract.terminal;

import com.belberen.mtf.contract.terminal.event.ConnectionChangeListener;

/**
 * Interface to a TN3270/VT type terminal connection. Connections are serviced by
 * terminal managers that are part of the server construct. This implementation
 * can also be used by a client, however.
 * 
 */
public interface ITerminalConnection{

	/**
	 * @return the (optional) ITerminalDriver associated with this connection
	 */
	public ITerminalDriver getITerminalDriver();
	
	/**
	 * @return host name of the computer requesting the connection
	 */
	public String getHostName();
	
	/**
	 * @return host address of the computer requesting the connection
	 */
	public String getHostAddress();
	
	/**
	 * @return port number of the computer requesting the connection
	 */
	public int getPort();
	
	/**
	 * @return terminal type
	 */
	public String getNegotiatedTerminalType();
	
	/**
	 * @return connection name
	 */
	public String getConnectionName();
	
	/**
	 * @param connectionName Name of the connection
	 */
	public void setConnectionName(String connectionName);
	
	/**
	 * @param columns
	 * @param rows
	 */
	public void setTerminalGeometry(int columns,int rows);

	/**
	 * @return number of columns
	 */
	public int getTerminalColumns();

	/**
	 * @return number of lines
	 */
	public int getTerminalRows();

	/**
	 * @return true if the connection is currently active
	 */
	public boolean isActive();
	
	/**
	 * Adds a connection change listener to this connection. When the
	 * state of the connection changes, the specified connection change
	 * listener is notified.
	 * 
	 * @param listener
	 *            the connection change listener to add
	 * @see #removeConnectionChangeListener
	 */
	public void addConnectionChangeListener(ConnectionChangeListener listener);

	/**
	 * Removes a connection change listener from this connection.
	 * 
	 * @param listener
	 *            the connection change listener to remove
	 * @see #addConnectionChangeListener
	 */
	public void removeConnectionChangeListener(ConnectionChangeListener listener);
	
	/**
	 * Close the connection immediately 
	 */
	public void closeConnection();
	
	/**
	 * Sets up a link to the ITerminalDriver for application
	 * specific events and notifications.
	 * 
	 * @param appTerminalConnection Application specific implementation of an interface
	 * to get in contact with the driver.
	 */
	public void setIAppTerminalConnection(IAppTerminalConnection appTerminalConnection);
	
}
