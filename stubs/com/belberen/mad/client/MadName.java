// Stand-in for the MAD monitoring library: MadName, the name of a probe (group, type, optional scope, name).
// Its string form is the canonical JMX ObjectName "group:name=..,scope=..,type=..", which is also the key
// in the metric registry, so filters and the JMX reporter read the parts back from it.
package com.belberen.mad.client;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public final class MadName
{
    public MadName(String group, String type, String scope, String name)
    {
        StringBuilder sb = new StringBuilder(group).append(":type=").append(quote(type));
        if (scope != null)
        {
            sb.append(",scope=").append(quote(scope));
        }
        sb.append(",name=").append(quote(name));
        try
        {
            _objectName = new ObjectName(sb.toString());
        }
        catch (MalformedObjectNameException e)
        {
            throw new IllegalArgumentException("Invalid probe name: " + sb, e);
        }
    }

    public ObjectName toObjectName()
    {
        return _objectName;
    }

    @Override
    public String toString()
    {
        return _objectName.getCanonicalName();
    }

    /**
     * A key value with characters that JMX reserves is written quoted.
     */
    static String quote(String value)
    {
        return value.matches(".*[,=:\"*?\n].*") ? ObjectName.quote(value) : value;
    }

    private final ObjectName _objectName;
}
