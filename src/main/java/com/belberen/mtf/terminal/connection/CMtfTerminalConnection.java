/*
 * Wraps an ITerminalConnection. Host, port, geometry, activity, closing and connection-change
 * listeners are forwarded to the wrapped connection. Device code, locale id, terminal type and
 * terminal id are held only in this wrapper. Form-event listeners live in a WeakListenerList that
 * this wrapper creates on first use; sendFormEvent hands each event to them through
 * formStatusChange.
 */
package com.belberen.mtf.terminal.connection;

import com.belberen.mtf.contract.terminal.IAppTerminalConnection;
import com.belberen.mtf.contract.terminal.ITerminalConnection;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.contract.terminal.event.ConnectionChangeListener;
import com.belberen.mtf.contract.terminal.event.FormEvent;
import com.belberen.mtf.contract.terminal.event.FormEventListener;
import com.belberen.mtf.intrinsic.WeakListenerList;

/**
 * A wrapper class for {@link ITerminalConnection} that extends the functionality to include
 * features that are only present in Mtf.
 * @see IAppTerminalConnection
 */
public class CMtfTerminalConnection implements IAppTerminalConnection {
    
    /**
     * Never null-checked, so a null passed to the constructor makes every delegating method throw
     * NullPointerException.
     */
    private ITerminalConnection _contractConnection;
    
    /**
     * These four values are null until their setters are called and are never passed on to the
     * wrapped connection.
     */
    private String _deviceCode;
    private String _localeId;
    private String _terminalType;
    private String _terminalId;
    
    /**
     * Stays null until the first addFormEventListener call.
     */
    private WeakListenerList<FormEventListener> _formEventListeners;
    
    public CMtfTerminalConnection(ITerminalConnection tc) {
        _contractConnection = tc;
    }

    public ITerminalDriver getITerminalDriver() {
        return _contractConnection.getITerminalDriver();
    }

    public ITerminalConnection getITerminalConnection() {
        return _contractConnection;
    }

    public String getHostName() {
        return _contractConnection.getHostName();
    }

    public String getHostAddress() {
        return _contractConnection.getHostAddress();
    }

    public int getPort() {
        return _contractConnection.getPort();
    }

    public String getNegotiatedTerminalType() {
        return _contractConnection.getNegotiatedTerminalType();
    }

    public String getConnectionName() {
        return _contractConnection.getConnectionName();
    }

    public void setConnectionName(String name) {
        _contractConnection.setConnectionName(name);
    }

    public void setTerminalGeometry(int width, int height) {
        _contractConnection.setTerminalGeometry(width, height);
    }

    public int getTerminalColumns() {
        return _contractConnection.getTerminalColumns();
    }

    public int getTerminalRows() {
        return _contractConnection.getTerminalRows();
    }
    
    // Begin App extensions of IConnection
    
    public String getDeviceCode() {
        return _deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this._deviceCode = deviceCode;
    }

    public String getLocaleId() {
        return _localeId;
    }

    public void setLocaleId(String localeId) {
        this._localeId = localeId;
    }

    public String getTerminalType() {
        return _terminalType;
    }

    public void setTerminalType(String terminalType) {
        this._terminalType = terminalType;
    }

    public String getTerminalId() {
        return _terminalId;
    }

    public void setTerminalId(String terminalId) {
        this._terminalId = terminalId;
    }

    public boolean isActive() {
        return _contractConnection.isActive();
    }

    public void closeConnection() {
        _contractConnection.closeConnection();
    }
    
    // Listener extensions -- connection change

    public void addConnectionChangeListener(ConnectionChangeListener l) {
        _contractConnection.addConnectionChangeListener(l);
    }

    public void removeConnectionChangeListener(ConnectionChangeListener l) {
        _contractConnection.removeConnectionChangeListener(l);
    }
    
    // Listener extensions -- form event

    @Override
    public synchronized void addFormEventListener(FormEventListener l) {
        // Only add is synchronized, and it creates the list at most once; before that, remove,
        // haveFormEventListeners and sendFormEvent see null and do nothing.
        if( _formEventListeners == null )
            _formEventListeners = new WeakListenerList<FormEventListener>();
        _formEventListeners.addListener(l);
    }

    @Override
    public void removeFormEventListener(FormEventListener l) {
        if( _formEventListeners != null ) {
            _formEventListeners.removeListener(l);
        }
    }

    public boolean haveFormEventListeners() {
       // True only when the list has been created and still holds at least one listener.
       return _formEventListeners != null && !_formEventListeners.isEmpty();
    }

    public void sendFormEvent(final FormEvent fe) {
        if( _formEventListeners != null ) {
            // The callback passes the same FormEvent to formStatusChange on each listener; if no
            // listener was ever added, the event is silently dropped.
            _formEventListeners.notifyListeners(new WeakListenerList.INotify<FormEventListener>() {
                @Override
                public void notifyListener(FormEventListener l) {
                    l.formStatusChange(fe);
                }
            });
        }
    }
    
}
