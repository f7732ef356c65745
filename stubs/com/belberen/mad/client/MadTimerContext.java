// Stand-in for the MAD monitoring library: MadTimerContext, one running measurement of a timer.
package com.belberen.mad.client;

public interface MadTimerContext
{
    /**
     * Ends the measurement and records it; returns the elapsed nanoseconds.
     */
    long stop();
}
