// Stand-in for the MAD monitoring library: MadFactory, makes probes, removes them and sends alerts.
// Probes are Dropwizard metrics in one MetricRegistry, keyed by MadName.toString(); MadMetrics publishes
// them over JMX. A probe made under a name already in use replaces the older one. Alerts are logged and
// sent as JMX notifications by the MBean com.belberen.mad:type=Notifications.
package com.belberen.mad.client;

import com.codahale.metrics.ExponentiallyDecayingReservoir;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricFilter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class MadFactory
{
    /**
     * Registers the gauge; a gauge that throws reports null. Returns the gauge given.
     */
    public <T> MadGauge<T> newGauge(MadName name, final MadGauge<T> gauge)
    {
        register(name, (Gauge<T>) () -> {
            try
            {
                return gauge.getValue();
            }
            catch (RuntimeException e)
            {
                return null;
            }
        });
        return gauge;
    }

    public <P> P newProbe(Configurations.ProbeConfiguration<P> configuration)
    {
        return configuration.createProbe(this);
    }

    public MadTimerWithContext newTimerWithContext(MadName name)
    {
        final MadTimer timer = newTimer(name, TimeUnit.MILLISECONDS, TimeUnit.SECONDS);
        return context -> timer.time();
    }

    public MadHistogramWithContext newHistogramWithContext(MadName name)
    {
        final Histogram histogram = register(name, new Histogram(new ExponentiallyDecayingReservoir()));
        return (value, context) -> histogram.update(value);
    }

    public void sendNotification(String key, String message)
    {
        log.warn("Alert [" + key + "]: " + message);
        _notifications.send(key, message);
    }

    public void removeProbes(MetricFilter filter)
    {
        _registry.removeMatching(filter);
    }

    public MetricRegistry getRegistry()
    {
        return _registry;
    }

    MadTimer newTimer(MadName name, TimeUnit duration, TimeUnit rate)
    {
        _durationUnits.put(name.toString(), duration);
        _rateUnits.put(name.toString(), rate);
        final Timer timer = register(name, new Timer());
        return () -> {
            final Timer.Context context = timer.time();
            return context::stop;
        };
    }

    Map<String, TimeUnit> getDurationUnits()
    {
        return _durationUnits;
    }

    Map<String, TimeUnit> getRateUnits()
    {
        return _rateUnits;
    }

    Notifications getNotifications()
    {
        return _notifications;
    }

    private synchronized <M extends Metric> M register(MadName name, M metric)
    {
        _registry.remove(name.toString());
        return _registry.register(name.toString(), metric);
    }

    /**
     * The alerts MBean: it has no attributes, only the notifications it sends.
     */
    public interface NotificationsMXBean
    {
    }

    static final class Notifications extends NotificationBroadcasterSupport implements NotificationsMXBean
    {
        static final String OBJECT_NAME = "com.belberen.mad:type=Notifications";

        ObjectName getObjectName()
        {
            try
            {
                return new ObjectName(OBJECT_NAME);
            }
            catch (MalformedObjectNameException e)
            {
                throw new IllegalStateException(e);
            }
        }

        private synchronized void send(String key, String message)
        {
            sendNotification(new Notification(key, OBJECT_NAME, ++_sequence, System.currentTimeMillis(), message));
        }

        private long _sequence;
    }

    private final MetricRegistry _registry = new MetricRegistry();
    private final Map<String, TimeUnit> _durationUnits = new ConcurrentHashMap<String, TimeUnit>();
    private final Map<String, TimeUnit> _rateUnits = new ConcurrentHashMap<String, TimeUnit>();
    private final Notifications _notifications = new Notifications();

    private static final Logger log = Logger.getLogger(MadFactory.class);
}
