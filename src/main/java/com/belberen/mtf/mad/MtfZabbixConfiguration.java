/*
 * Adapts the host's Zabbix settings for this process. A MocaZabbixConfiguration built from the
 * SystemContext answers most queries. The enabled state, application host name, template list, JMX
 * port and machine sync are decided here. All values are fixed in the constructor, which
 * configureMonitoringProperties calls with the current Jolokia port.
 */
package com.belberen.mtf.mad;

import com.belberen.mad.zabbix.ZabbixConfiguration;
import com.belberen.moca.mad.zabbix.MocaZabbixConfiguration;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.util.AppUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MtfZabbixConfiguration implements ZabbixConfiguration { 
    /**
     * Enabled only when the delegate is enabled and a Jolokia port was given. The application host
     * name joins the machine host name and terminal.port, e.g. machine "web01" with no
     * terminal.port gives "web01-MTF-4520".
     */
    MtfZabbixConfiguration(final Properties props,
            final Integer monitoringPort, final SystemContext context) {
        _mocaConfig = new MocaZabbixConfiguration(context);
        _jolokiaPort = monitoringPort;

        if (_mocaConfig.isEnabled() && _jolokiaPort != null) {
            _isEnabled = true;
        } else {
            _isEnabled = false;
        }

        final String hostBaseName = _mocaConfig.getMachineHostName();
        _appHostName = hostBaseName + "-MTF-" + props.getProperty("terminal.port", "4520");
        _appTemplates.add(this.getMtfZabbixTemplate());
    }

    @Override
    public Integer getAgentPort() {
        return _mocaConfig.getAgentPort();
    }

    @Override
    public String getApiUsername() {
        return _mocaConfig.getApiUsername();
    }

    @Override
    public String getApiPassword() {
        return _mocaConfig.getApiPassword();
    }

    /**
     * Returns the internal list holding the single entry from getMtfZabbixTemplate; changes made
     * by callers show up in later calls.
     */
    public List<String> getApplicationTemplates() {
        return _appTemplates;
    }

    @Override
    public List<String> getHostGroups() {
        return _mocaConfig.getHostGroups();
    }

    public String getApplicationHostName() {
        return _appHostName;
    }

    @Override
    public String getMachineHostName() {
        return _mocaConfig.getMachineHostName();
    }

    /**
     * Reports the Jolokia HTTP port as the JMX port; null when none was set.
     */
    public Integer getJmxPort() {
        return _jolokiaPort;
    }

    @Override
    public String getServerConnection() {
        return _mocaConfig.getServerConnection();
    }

    @Override
    public Integer getTrapperPort() {
        return _mocaConfig.getTrapperPort();
    }

    @Override
    public boolean isApplicationSyncEnabled() {
        return _mocaConfig.isApplicationSyncEnabled();
    }

    /**
     * Always false, whatever the delegate says.
     */
    public boolean isMachineSyncEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return _isEnabled;
    }

    @Override
    public String getIp() {
        return _mocaConfig.getIp();
    }

    @Override
    public boolean useDNS() {
        return _mocaConfig.useDNS();
    }

    @Override
    public URL getFrontendUrl() {
        return _mocaConfig.getFrontendUrl();
    }

    /**
     * Joins the major, minor and revision string from AppUtils to MTF_TEMPLATE with one space.
     */
    protected String getMtfZabbixTemplate() {
        return String.format("%s %s", AppUtils.getMajorMinorRevision(),
                MTF_TEMPLATE);
    }
    
    static final String MTF_TEMPLATE = "MTF Server RP Template"; 

    private final ZabbixConfiguration _mocaConfig;
    private final boolean _isEnabled;
    private final Integer _jolokiaPort;
    private final String _appHostName;
    private final List<String> _appTemplates = new ArrayList<String>();
}
