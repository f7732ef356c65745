// Stand-in for the MAD monitoring library: ZabbixConfiguration, where a Zabbix server and its API are reached.
// The stand-in has no Zabbix client; it only reads isEnabled() and getServerConnection() to log that.
package com.belberen.mad.zabbix;

import java.net.URL;
import java.util.List;

public interface ZabbixConfiguration
{
    Integer getAgentPort();

    String getApiUsername();

    String getApiPassword();

    List<String> getHostGroups();

    String getMachineHostName();

    String getServerConnection();

    Integer getTrapperPort();

    boolean isApplicationSyncEnabled();

    boolean isEnabled();

    String getIp();

    boolean useDNS();

    URL getFrontendUrl();
}
