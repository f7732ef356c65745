// Stand-in for the MAD monitoring library: MadJMXUtils, password-checked JMX over RMI for the platform MBean
// server, built on the JDK's RMI connector.
package com.belberen.mad.client;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

public final class MadJMXUtils
{
    /**
     * Creates an RMI registry on the port and serves JMX there under the name
     * (service:jmx:rmi:///jndi/rmi://host:port/name). Any user name is accepted with the password.
     */
    public static JMXConnectorServer startRmiServer(String actualPassword, int port, String name,
            JmxPasswordAuthenticator authenticator) throws IOException
    {
        LocateRegistry.createRegistry(port);
        return start(new JMXServiceURL("service:jmx:rmi://localhost:" + port + "/jndi/rmi://localhost:" + port
                + "/" + name), actualPassword, authenticator);
    }

    /**
     * Serves JMX under the name in an RMI registry already running on the port on this host.
     */
    public static JMXConnectorServer attachToRmiPort(String actualPassword, int port, String name,
            JmxPasswordAuthenticator authenticator) throws IOException
    {
        return start(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/" + name),
                actualPassword, authenticator);
    }

    private static JMXConnectorServer start(JMXServiceURL url, final String actualPassword,
            final JmxPasswordAuthenticator authenticator) throws IOException
    {
        JMXAuthenticator jmxAuthenticator = credentials -> {
            if (credentials instanceof String[] && ((String[]) credentials).length == 2)
            {
                String[] userAndPassword = (String[]) credentials;
                if (authenticator.validatePassword(actualPassword, userAndPassword[1]))
                {
                    return new Subject(true, Collections.singleton(new JMXPrincipal(String.valueOf(userAndPassword[0]))),
                            Collections.emptySet(), Collections.emptySet());
                }
            }
            throw new SecurityException("Invalid credentials");
        };
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(JMXConnectorServer.AUTHENTICATOR, jmxAuthenticator);
        JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(url, env,
                ManagementFactory.getPlatformMBeanServer());
        server.start();
        return server;
    }

    private MadJMXUtils()
    {
    }
}
