/*
 * Adapts one telnetd Connection to the container's ITerminalConnection. Host, port, terminal type
 * and geometry come from the connection's ConnectionData, and terminal I/O goes through a
 * TerminalDriver built over its BasicTerminalIO. It also turns the connection's events into
 * ConnectionChangeEvents for registered change listeners. It subscribes itself to the connection
 * only while at least one change listener is registered.
 */
package net.wimpi.telnetd.adapter.mtf;

import com.belberen.mtf.contract.terminal.IAppTerminalConnection;
import com.belberen.mtf.contract.terminal.ITerminalConnection;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.contract.terminal.event.ConnectionChangeEvent;
import com.belberen.mtf.contract.terminal.event.ConnectionChangeListener;

import java.util.concurrent.CopyOnWriteArrayList;

import net.wimpi.telnetd.net.Connection;
import net.wimpi.telnetd.net.ConnectionData;
import net.wimpi.telnetd.net.ConnectionEvent;
import net.wimpi.telnetd.net.ConnectionListener;

public class TerminalConnection implements ITerminalConnection, ConnectionListener {

	private Connection _connection;
	private ConnectionData _connectionData;
	private TerminalDriver _driver;
	
	/**
	 * Guards the check-then-act steps in add and remove, so that subscribing to the connection
	 * stays in step with the list becoming non-empty or empty. notifyListeners takes no lock,
	 * since the copy-on-write list iterates over a snapshot.
	 */
	private Object _listenerLock;
	private CopyOnWriteArrayList<ConnectionChangeListener> _listenerList;
	
    
    /**
     * Constructs a TerminalConnection wrapping the passed
     * in connection.
     * 
     * @param con the connection to wrap into an ITerminalConnection.
     */
	public TerminalConnection(Connection con) {
		_connection = con;
        _connectionData = con.getConnectionData();
        _driver = new TerminalDriver(con.getTerminalIO());
        _listenerList = new CopyOnWriteArrayList<ConnectionChangeListener>();
        _listenerLock = new Object();
	}
	
	@Override
	public ITerminalDriver getITerminalDriver() {
		return _driver;
	}
	
	@Override
	public String getHostName() {
		return _connectionData.getHostName();
	}

	@Override
	public String getHostAddress() {
		return _connectionData.getHostAddress();
	}

	@Override
	public int getPort() {
		return _connectionData.getPort();
	}

	@Override
	public String getNegotiatedTerminalType() {
		return _connectionData.getNegotiatedTerminalType();
	}

	@Override
	public String getConnectionName() {
		return _connection.getName();
	}
	
	@Override
	public void setConnectionName(String name) {
		// Prefixes rather than replaces: naming "app" on a connection called "con1" gives
		// "app-con1", and each further call adds another prefix.
		_connection.setName(name + "-" + _connection.getName());
	}

	@Override
	public void setTerminalGeometry(int width, int height) {
		_connectionData.setTerminalGeometry(width, height);
	}

	@Override
	public int getTerminalColumns() {
		return _connectionData.getTerminalColumns();
	}

	@Override
	public int getTerminalRows() {
		return _connectionData.getTerminalRows();
	}

	@Override
	public boolean isActive() {
		return _connection.isActive();
	}
	
	@Override
	public void addConnectionChangeListener(ConnectionChangeListener l) {
		synchronized(_listenerLock) {
			// A listener already in the list is ignored, and only the first one added, when the
			// size goes to 1, subscribes this object to the connection.
			if(!_listenerList.contains(l)) {
				_listenerList.add(l);
				if(_listenerList.size() == 1) {
					_connection.addConnectionListener(this);
				}
			}
		}
	}
	
	@Override
	public void removeConnectionChangeListener(ConnectionChangeListener l) {
		synchronized(_listenerLock) {
			_listenerList.remove(l);
			// The connection is unsubscribed whenever the list ends up empty, even if the given
			// listener was never in it.
			if(_listenerList.size() == 0) {
				_connection.removeConnectionListener(this);
			}
		}
	}
	
	@Override
	public void closeConnection() {
		_connection.close();
		
	}
	
	/**
	 * The app-side connection is not stored, so this call has no effect.
	 */
	@Override
	public void setIAppTerminalConnection(IAppTerminalConnection atc) {

	}

	@Override
	public void connectionIdle(ConnectionEvent ce) {
		ConnectionChangeEvent cce = new ConnectionChangeEvent(this, ConnectionChangeEvent.Change.IDLE);
		notifyListeners(cce);
	}

	@Override
	public void connectionTimedOut(ConnectionEvent ce) {
		ConnectionChangeEvent cce = new ConnectionChangeEvent(this,ConnectionChangeEvent.Change.TIMEOUT);
		notifyListeners(cce);
	}

	@Override
	public void connectionLogoutRequest(ConnectionEvent ce) {
		// A logout request is reported as BROKEN, the same change as a lost connection.
		ConnectionChangeEvent cce = new ConnectionChangeEvent(this,ConnectionChangeEvent.Change.BROKEN);
		notifyListeners(cce);
	}

	@Override
	public void connectionBroken(ConnectionEvent ce) {
		ConnectionChangeEvent cce = new ConnectionChangeEvent(this,ConnectionChangeEvent.Change.BROKEN);
		notifyListeners(cce);
	}

	/**
	 * Break signals are not passed on to change listeners.
	 */
	@Override
	public void connectionSentBreak(ConnectionEvent ce) {
		
	}
	
	/**
	 * Listeners run on the thread that delivered the connection event, in the order they were
	 * added; an exception from one skips the rest.
	 */
	private void notifyListeners(ConnectionChangeEvent cce) {
		for(ConnectionChangeListener l : _listenerList) {
			l.connectionChange(cce);
		}
	}

}
