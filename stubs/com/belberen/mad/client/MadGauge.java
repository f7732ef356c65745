// Stand-in for the MAD monitoring library: MadGauge, a probe that reports a value read on demand.
package com.belberen.mad.client;

import com.codahale.metrics.Gauge;

public interface MadGauge<T> extends Gauge<T>
{
    @Override
    T getValue();
}
