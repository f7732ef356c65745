/*
 * Implements a terminal connection entirely in memory for the mock terminal. It owns a
 * TerminalDriver that holds screen geometry, reports fixed host values, and relays events to two
 * listener sets. Form events arrive from an application-side connection through an inner bridge,
 * are translated into MockFormEvent objects and handed to MockFormEventListeners. Connection
 * changes such as closing go to ConnectionChangeListeners. setIAppTerminalConnection must be
 * called before any form event can flow, and connect hands this connection to its TerminalManager.
 */
package com.belberen.mtf.mock.terminal.adapter;

import com.belberen.mtf.contract.terminal.IAppTerminalConnection;
import com.belberen.mtf.contract.terminal.ITerminalConnection;
import com.belberen.mtf.contract.terminal.ITerminalDriver;
import com.belberen.mtf.contract.terminal.event.ConnectionChangeEvent;
import com.belberen.mtf.contract.terminal.event.ConnectionChangeListener;
import com.belberen.mtf.contract.terminal.event.FormEvent;
import com.belberen.mtf.contract.terminal.event.FormEventListener;
import com.belberen.mtf.intrinsic.ListenerList;
import com.belberen.mtf.intrinsic.WeakListenerList;
import com.belberen.mtf.mock.terminal.service.event.MockFormEvent;
import com.belberen.mtf.mock.terminal.service.event.MockFormEventListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class TerminalConnection implements ITerminalConnection {

    /**
     * Names come from a counter shared by all instances, so the first connection in the process is
     * "Conn1" and the next "Conn2". Connection-change listeners go in a WeakListenerList and form
     * listeners in a ListenerList.
     */
    public TerminalConnection(TerminalManager contract) {
        _termMgr = contract;
        _termDriver = new TerminalDriver();
        _connectionName = 
            String.format("Conn%d", _connCount.incrementAndGet());
        _hostName = "localhost";
        _hostAddress = "local";
        _terminalType = "vt100";
        _isActive = true;
        _formEventListeners = new ListenerList<MockFormEventListener>();
        _connectionChangeListeners = 
            new WeakListenerList<ConnectionChangeListener>();
    };
    
    @Override
    public ITerminalDriver getITerminalDriver() {
        return _termDriver;
    }

    @Override
    public String getHostName() {
        return _hostName;
    }


    @Override
    public String getHostAddress() {
        return _hostAddress;
    }


    /**
     * Always 0; this class opens no network port.
     */
    @Override
    public int getPort() {
        return 0;
    }


    @Override
    public String getNegotiatedTerminalType() {
        return _terminalType;
    }


    @Override
    public String getConnectionName() {
        return _connectionName;
    }


    /**
     * Appends rather than replaces: "Conn3" then "user1" gives "Conn3 - user1", and a second call
     * appends again to that result.
     */
    @Override
    public void setConnectionName(String connName) {
        _connectionName = String.format("%s - %s", _connectionName, connName);
    }


    /**
     * Columns come first and rows second, passed to the driver unchanged.
     */
    @Override
    public void setTerminalGeometry(int nbrColumns, int nbrRows) {
        _termDriver.setTerminalGeometry(nbrColumns, nbrRows);
    }


    @Override
    public int getTerminalColumns() {
        return _termDriver.getColumns();
    }


    @Override
    public int getTerminalRows() {
        return _termDriver.getRows();
    }


    @Override
    public boolean isActive() {
        return _isActive;
    }


    @Override
    public void addConnectionChangeListener(ConnectionChangeListener listener) {
        _connectionChangeListeners.addListener(listener);
    }


    @Override
    public void removeConnectionChangeListener(ConnectionChangeListener listener) {
        _connectionChangeListeners.removeListener(listener);
    }


    /**
     * The flag is cleared before notifying, so listeners that read isActive already see false.
     */
    @Override
    public void closeConnection() {
        _isActive = false;
        final ConnectionChangeEvent cce =
            new ConnectionChangeEvent(this, ConnectionChangeEvent.Change.BROKEN);
        notifyConnectionChange(cce);
    }


    /**
     * Each call creates a new bridge and registers it with atc; this connection keeps a reference
     * only to the latest bridge. atc must not be null.
     */
    @Override
    public void setIAppTerminalConnection(IAppTerminalConnection atc) {
        _appConnection = atc;
        _formEventBridge = new FormEventListenerBridge();
        _appConnection.addFormEventListener(_formEventBridge);
    }


    /**
     * Notify connection change events to "interested" listeners.
     * 
     * @param cce {@link ConnectionChangeEvent}
     */
    public void notifyConnectionChange(final ConnectionChangeEvent cce) {
        _connectionChangeListeners.notifyListeners(new 
                WeakListenerList.INotify<ConnectionChangeListener>() {
                    public void notifyListener(ConnectionChangeListener listener) {
                        // An exception from one listener is logged, and the remaining listeners
                        // are still notified.
                        try {
                            listener.connectionChange(cce);
                        }
                        catch (Exception e) {
                            log.error("Failure notifying listener", e);
                        }
                    }   
                });
    }
    
    /**
     * These listeners receive only translated form events, and nothing reaches them until
     * setIAppTerminalConnection has attached a bridge.
     */
    public void addFormEventListener(MockFormEventListener l) {
        _formEventListeners.addListener(l);
        log.trace(String.format(
                "FormEventListenerBridge: add MockFormEventListener, size after = %d",
                _formEventListeners.size()));
    }
    
    public void removeFormEventListener(MockFormEventListener l) {
        log.trace("FormEventListenerBridge: remove MockFormEventListener");
        _formEventListeners.removeListener(l);
    }

    /**
     * Set the negotiated terminal type for this connection.
     * 
     * @param termType the negotiated terminal type
     */
    public void setNegotiatedTerminalType(String termType) {
        _terminalType = termType;
    }

    /**
     * Internal access to Terminal Driver
     * @return {@link TerminalDriver}
     */
    public TerminalDriver getTerminalDriver() {
        return _termDriver;
    }
    
    /**
     * Delegates to the TerminalManager given at construction, passing this connection.
     */
    public void connect() {
        _termMgr.connect(this);
    }

    /**
     * Registered with the application connection; each FormEvent it receives is translated and
     * fanned out to _formEventListeners.
     */
    private class FormEventListenerBridge implements FormEventListener {
        /**
         * Translates a <code>FormEvent</code> into a
         * <code>MockFormEvent</code> and forwards it to the registered
         * listeners.
         *
         * @param e <code>FormEvent</code>
         */
        @Override
        public void formStatusChange(FormEvent e) {
            // FormEntry is the fallback: any event type other than the three matched below keeps
            // this value.
            MockFormEvent.EventType t =
                MockFormEvent.EventType.FormEntry;

            switch (e.getEventType()) {
            case FormEntry:
                t = MockFormEvent.EventType.FormEntry;
                break;
            case FormExit:
                t = MockFormEvent.EventType.FormExit;
                break;
            case FormWaitForInput:
                t = MockFormEvent.EventType.FormWaitForInput;
                break;
            }
            final MockFormEvent mEvent = new MockFormEvent(e.getFormName(), t);
            log.trace(
                    String.format("FormEventListenerBridge: form %s type %s listeners = %d",
                            e.getFormName(), e.getEventType(),
                            _formEventListeners.size()));
            _formEventListeners.notifyListeners(new ListenerList.INotify<MockFormEventListener>() {

                @Override
                public void notifyListener(MockFormEventListener l) {
                    // A failing listener is logged and skipped so the others still receive the
                    // event.
                    try {
                        l.formStatusChange(mEvent);
                    }
                    catch (Exception e) {
                        log.error("Failure notifying listener", e);
                    }
                }
            });
        }
    }
    
    /**
     * Supplied at construction and used only by connect.
     */
    private TerminalManager _termMgr;
    private TerminalDriver _termDriver;
    private IAppTerminalConnection _appConnection;
    private String _connectionName; 
    private String _hostName;
    private String _hostAddress;
    private String _terminalType;
    private boolean _isActive; 
    private FormEventListenerBridge _formEventBridge;
    private ListenerList<MockFormEventListener> _formEventListeners;
    private WeakListenerList<ConnectionChangeListener> _connectionChangeListeners; 

    /**
     * Static, so numbering continues across every connection made in the process.
     */
    private static AtomicInteger _connCount = new AtomicInteger(0);

    private static final Logger log = Logger.getLogger(
            TerminalConnection.class);
}
