// Stand-in for the MAD monitoring library: MadHistogramWithContext, a histogram whose values name their source.
// The stand-in records every value in one aggregate histogram and does not keep the context.
package com.belberen.mad.client;

public interface MadHistogramWithContext
{
    void update(long value, String context);
}
