// Stand-in for the MOCA client library: the server's configuration.
package com.belberen.moca.server.exec;

public interface SystemContext {
    String getConfigurationElement(String key);

    String getConfigurationElement(String key, String defaultValue);
}
