// Stand-in for the MAD monitoring library: MadUtil, probe filters and MBean registration under a MadName.
package com.belberen.mad.client;

import com.codahale.metrics.MetricFilter;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public final class MadUtil
{
    /**
     * Matches the probes of a group and type and, when given, a scope (parts joined with ".").
     */
    public static MetricFilter filter(final String group, final String type, final String... scope)
    {
        final String scopeValue = scope.length == 0 ? null : MadName.quote(String.join(".", scope));
        final String typeValue = MadName.quote(type);
        return (name, metric) -> {
            try
            {
                ObjectName objectName = new ObjectName(name);
                return objectName.getDomain().equals(group)
                        && typeValue.equals(objectName.getKeyProperty("type"))
                        && (scopeValue == null || scopeValue.equals(objectName.getKeyProperty("scope")));
            }
            catch (MalformedObjectNameException e)
            {
                return false;
            }
        };
    }

    /**
     * Registers the bean with the platform MBean server, replacing one under the same name. Errors are
     * logged.
     */
    public static synchronized void registerMBean(MadName name, Object bean)
    {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try
        {
            if (server.isRegistered(name.toObjectName()))
            {
                server.unregisterMBean(name.toObjectName());
            }
            server.registerMBean(bean, name.toObjectName());
        }
        catch (JMException e)
        {
            log.error("Could not register the MBean " + name, e);
        }
    }

    /**
     * Unregisters the bean if there is one. Errors are logged.
     */
    public static synchronized void unregisterMBean(MadName name)
    {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try
        {
            if (server.isRegistered(name.toObjectName()))
            {
                server.unregisterMBean(name.toObjectName());
            }
        }
        catch (JMException e)
        {
            log.error("Could not unregister the MBean " + name, e);
        }
    }

    private MadUtil()
    {
    }

    private static final Logger log = Logger.getLogger(MadUtil.class);
}
