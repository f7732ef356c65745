// Stand-in for the MAD monitoring library: MadStubs, probes that record nothing, used before monitoring starts.
package com.belberen.mad.client;

public final class MadStubs
{
    public static MadTimer timer()
    {
        return TIMER;
    }

    public static MadTimerWithContext timerWithContext()
    {
        return TIMER_WITH_CONTEXT;
    }

    public static MadHistogramWithContext histogramWithContext()
    {
        return HISTOGRAM_WITH_CONTEXT;
    }

    private MadStubs()
    {
    }

    private static final MadTimerContext CONTEXT = () -> 0L;
    private static final MadTimer TIMER = () -> CONTEXT;
    private static final MadTimerWithContext TIMER_WITH_CONTEXT = context -> CONTEXT;
    private static final MadHistogramWithContext HISTOGRAM_WITH_CONTEXT = (value, context) -> { };
}
