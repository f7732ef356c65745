// Stand-in for the MAD monitoring library: Probe, the base of classes that make probes. A probe's name comes
// from the class's @ProbeGroup, @ProbeType, @ProbeScope (optional) and @ProbeName (else the simple class name);
// a single part given is the name, with more parts the last is the name and the others, joined with ".",
// are the scope.
package com.belberen.mad.probes;

import com.belberen.mad.annotations.ProbeGroup;
import com.belberen.mad.annotations.ProbeName;
import com.belberen.mad.annotations.ProbeScope;
import com.belberen.mad.annotations.ProbeType;
import com.belberen.mad.client.MadFactory;
import com.belberen.mad.client.MadMetrics;
import com.belberen.mad.client.MadName;

import java.util.Arrays;

public abstract class Probe
{
    protected Probe()
    {
    }

    public static MadFactory getFactory()
    {
        return MadMetrics.getFactory();
    }

    public MadName getMadName(String... parts)
    {
        return getMadName(getClass(), parts);
    }

    public static MadName getMadName(Class<?> probeClass, String... parts)
    {
        ProbeScope scope = probeClass.getAnnotation(ProbeScope.class);
        ProbeName name = probeClass.getAnnotation(ProbeName.class);
        String scopeValue = scope == null ? null : scope.value();
        String nameValue = name == null ? probeClass.getSimpleName() : name.value();
        if (parts.length > 0)
        {
            nameValue = parts[parts.length - 1];
        }
        if (parts.length > 1)
        {
            scopeValue = String.join(".", Arrays.asList(parts).subList(0, parts.length - 1));
        }
        return new MadName(probeClass.getAnnotation(ProbeGroup.class).value(),
                probeClass.getAnnotation(ProbeType.class).value(), scopeValue, nameValue);
    }
}
