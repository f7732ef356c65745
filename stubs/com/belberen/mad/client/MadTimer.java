// Stand-in for the MAD monitoring library: MadTimer, a probe that times calls.
package com.belberen.mad.client;

public interface MadTimer
{
    MadTimerContext time();
}
