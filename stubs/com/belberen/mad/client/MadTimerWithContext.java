// Stand-in for the MAD monitoring library: MadTimerWithContext, a timer whose measurements name what was timed.
// The stand-in records every measurement in one aggregate timer and does not keep the context.
package com.belberen.mad.client;

public interface MadTimerWithContext
{
    MadTimerContext time(String context);
}
