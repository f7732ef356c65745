// Stand-in for the MAD monitoring library: InitializedProbe, a probe class that the monitoring start-up finds
// by its package, makes with its no-argument constructor and initializes once.
package com.belberen.mad.probes;

import com.belberen.mad.annotations.ProbeGroup;
import com.belberen.mad.annotations.ProbeScope;
import com.belberen.mad.annotations.ProbeType;
import com.belberen.mad.client.MadUtil;

public abstract class InitializedProbe extends Probe
{
    public abstract void initialize();

    /**
     * Removes the probes of this class's group and type (and scope, when it has one).
     */
    public void removeProbes()
    {
        ProbeScope scope = getClass().getAnnotation(ProbeScope.class);
        String group = getClass().getAnnotation(ProbeGroup.class).value();
        String type = getClass().getAnnotation(ProbeType.class).value();
        getFactory().removeProbes(scope == null ? MadUtil.filter(group, type) : MadUtil.filter(group, type,
                scope.value()));
    }
}
