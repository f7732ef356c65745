// Stand-in for the MAD monitoring library: Configurations, builders of probe configurations for MadFactory.newProbe.
package com.belberen.mad.client;

import java.util.concurrent.TimeUnit;

public final class Configurations
{
    public static TimerBuilder forTimer()
    {
        return new TimerBuilder();
    }

    /**
     * What MadFactory.newProbe makes a probe of type P from.
     */
    public abstract static class ProbeConfiguration<P>
    {
        abstract P createProbe(MadFactory factory);
    }

    public static final class TimerBuilder
    {
        /**
         * The unit JMX reports the timer's durations in.
         */
        public TimerBuilder duration(TimeUnit unit)
        {
            _duration = unit;
            return this;
        }

        /**
         * The unit JMX reports the timer's rates per.
         */
        public TimerBuilder rate(TimeUnit unit)
        {
            _rate = unit;
            return this;
        }

        public ProbeConfiguration<MadTimer> create(final MadName name)
        {
            final TimeUnit duration = _duration;
            final TimeUnit rate = _rate;
            return new ProbeConfiguration<MadTimer>()
            {
                @Override
                MadTimer createProbe(MadFactory factory)
                {
                    return factory.newTimer(name, duration, rate);
                }
            };
        }

        private TimeUnit _duration = TimeUnit.MILLISECONDS;
        private TimeUnit _rate = TimeUnit.SECONDS;
    }

    private Configurations()
    {
    }
}
