// Stand-in for the MOCA client library: the server's Zabbix settings, read from the configuration
// elements zabbix.* of the given context. Zabbix is off unless zabbix.enabled is true.
package com.belberen.moca.mad.zabbix;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import com.belberen.mad.zabbix.ZabbixConfiguration;
import com.belberen.moca.server.exec.SystemContext;

public class MocaZabbixConfiguration implements ZabbixConfiguration {
    private final SystemContext _ctx;

    public MocaZabbixConfiguration(SystemContext ctx) {
        _ctx = ctx;
    }

    private String get(String key) {
        return _ctx == null ? null : _ctx.getConfigurationElement("zabbix." + key);
    }

    private Integer getInt(String key) {
        String v = get(key);
        return v == null || v.trim().isEmpty() ? null : Integer.valueOf(v.trim());
    }

    @Override
    public boolean isEnabled() {
        return Boolean.parseBoolean(get("enabled"));
    }

    @Override
    public String getMachineHostName() {
        String name = get("hostname");
        if (name != null) {
            return name;
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    @Override
    public Integer getAgentPort() {
        return getInt("agent-port");
    }

    @Override
    public String getApiUsername() {
        return get("api-username");
    }

    @Override
    public String getApiPassword() {
        return get("api-password");
    }

    @Override
    public List<String> getHostGroups() {
        List<String> groups = new ArrayList<String>();
        String v = get("host-groups");
        if (v != null) {
            for (String g : v.split(",")) {
                if (!g.trim().isEmpty()) {
                    groups.add(g.trim());
                }
            }
        }
        return groups;
    }

    @Override
    public String getServerConnection() {
        return get("server");
    }

    @Override
    public Integer getTrapperPort() {
        return getInt("trapper-port");
    }

    @Override
    public boolean isApplicationSyncEnabled() {
        return Boolean.parseBoolean(get("application-sync"));
    }

    @Override
    public String getIp() {
        return get("ip");
    }

    @Override
    public boolean useDNS() {
        return Boolean.parseBoolean(get("use-dns"));
    }

    @Override
    public URL getFrontendUrl() {
        String v = get("frontend-url");
        try {
            return v == null ? null : new URL(v);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
