// Stand-in for the MOCA client library: server configuration read from Java system properties.
package com.belberen.moca.stub;

import com.belberen.moca.server.exec.SystemContext;

public class StubSystemContext implements SystemContext {
    @Override
    public String getConfigurationElement(String key) {
        return System.getProperty(key);
    }

    @Override
    public String getConfigurationElement(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
