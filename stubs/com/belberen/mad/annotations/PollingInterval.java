// Stand-in for the MAD monitoring library: @PollingInterval, the seconds between two runs of a polling probe.
package com.belberen.mad.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PollingInterval
{
    int value();
}
