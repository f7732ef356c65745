/*
 * Bridges the container's terminal-manager contract to the TelnetD daemon. initialize reuses an
 * existing daemon or creates one from the given properties, acceptConnections toggles serving, and
 * shutdown stops the daemon and drops the reference. The listener sits in a static field so
 * LoginShell can fetch it without an adapter reference.
 */
package net.wimpi.telnetd.adapter.mtf;

import com.belberen.mtf.contract.terminal.ITerminalManager;
import com.belberen.mtf.contract.terminal.event.ConnectionListener;

import java.util.Properties;

import net.wimpi.telnetd.TelnetD;

import org.apache.log4j.Logger;

public class TelnetAdapter implements ITerminalManager {

	private TelnetD _telnetd;
	private static ConnectionListener _connectionListener;

	@Override
	public void initialize(Properties settings) {
        try {
        	boolean telnetCreated = false;

        	if (_telnetd == null) {
        		_telnetd = TelnetD.getReference();
        	}
        	
            if (_telnetd == null) {
               _telnetd = TelnetD.createTelnetD(settings);
               telnetCreated = true;
            }
            
            // An existing daemon keeps its settings, and the properties passed here are not
            // applied.
            if(!telnetCreated) {
            	log.warn("Telnet daemon already initialized - to change telnet config, process restart is required");
            }
            
        } catch (Exception ex) {
        	// Failures are only logged, so the caller cannot tell that initialize did not produce
        	// a daemon, and later calls just warn.
        	log.error("Exception occurred in TelnetAdapter: " + 
					ex.toString(), ex);
        }
	}

	@Override
	public void setConnectionListener(ConnectionListener l) {
		_connectionListener = l;
	}

	public static ConnectionListener getConnectionListener() {
		return _connectionListener;
	}

	@Override
	public void acceptConnections(boolean flag) {
		if (_telnetd != null) {
		  _telnetd.setServing(flag);
		} else {
		  log.warn("acceptConnections - telnet not initialized");
		}
	}

	@Override
	public void shutdown() {
		if (_telnetd != null) {
		  _telnetd.shutdown();
		  _telnetd = null;
		} else {
			log.warn("shutdown - telnet not initialized");
		}
	}
	
	private final static Logger log = Logger.getLogger(TelnetAdapter.class);

}
