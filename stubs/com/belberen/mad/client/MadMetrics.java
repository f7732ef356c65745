// Stand-in for the MAD monitoring library: MadMetrics, starts monitoring from the Spring configuration.
// It publishes the probes over JMX (Dropwizard JmxReporter, one MBean per probe named by its MadName),
// registers the alerts MBean, and scans the classes matching "<base package>/<probePackagePattern>":
// an InitializedProbe is made and initialized, a PollingProbe is run by Quartz every @PollingInterval
// seconds (60 when absent).
package com.belberen.mad.client;

import com.belberen.mad.annotations.PollingInterval;
import com.belberen.mad.probes.InitializedProbe;
import com.belberen.mad.probes.PollingProbe;
import com.belberen.mad.zabbix.ZabbixConfiguration;
import com.codahale.metrics.jmx.JmxReporter;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Properties;

import javax.management.JMException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.filter.TypeFilter;

public final class MadMetrics
{
    public static MadFactory getFactory()
    {
        return FACTORY;
    }

    /**
     * Starts monitoring once; later calls do nothing.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void initMonitoring(ApplicationContext context) throws IOException
    {
        if (_reporter != null)
        {
            return;
        }
        _reporter = JmxReporter.forRegistry(FACTORY.getRegistry())
                .createsObjectNamesWith((type, domain, name) -> {
                    try
                    {
                        return new ObjectName(name);
                    }
                    catch (JMException e)
                    {
                        throw new IllegalArgumentException(e);
                    }
                })
                .specificDurationUnits(FACTORY.getDurationUnits())
                .specificRateUnits(FACTORY.getRateUnits())
                .build();
        _reporter.start();
        try
        {
            ManagementFactory.getPlatformMBeanServer().registerMBean(FACTORY.getNotifications(),
                    FACTORY.getNotifications().getObjectName());
        }
        catch (JMException e)
        {
            log.error("Could not register the alerts MBean", e);
        }

        ZabbixConfiguration zabbix = context.getBeanProvider(ZabbixConfiguration.class).getIfAvailable();
        if (zabbix != null && zabbix.isEnabled())
        {
            log.warn("Zabbix is configured, but this monitoring library has no Zabbix client; nothing is sent to "
                    + zabbix.getServerConnection());
        }

        scan(context.getBean("probeBasePackages", String[].class),
                context.getBean("probePackagePattern", String.class),
                (List<TypeFilter>) context.getBean("excludeFilters", List.class));
    }

    private static void scan(String[] basePackages, String pattern, List<TypeFilter> excludeFilters)
            throws IOException
    {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        CachingMetadataReaderFactory readerFactory = new CachingMetadataReaderFactory(resolver);
        for (String basePackage : basePackages)
        {
            Resource[] resources = resolver.getResources("classpath*:" + basePackage.replace('.', '/') + "/"
                    + pattern);
            for (Resource resource : resources)
            {
                MetadataReader reader = readerFactory.getMetadataReader(resource);
                if (!reader.getClassMetadata().isConcrete() || reader.getClassMetadata().hasEnclosingClass()
                        || excluded(reader, readerFactory, excludeFilters))
                {
                    continue;
                }
                startProbe(reader.getClassMetadata().getClassName());
            }
        }
    }

    private static boolean excluded(MetadataReader reader, CachingMetadataReaderFactory readerFactory,
            List<TypeFilter> excludeFilters) throws IOException
    {
        for (TypeFilter filter : excludeFilters)
        {
            if (filter.match(reader, readerFactory))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A probe that fails to start is logged and skipped.
     */
    @SuppressWarnings("unchecked")
    private static void startProbe(String className)
    {
        try
        {
            Class<?> probeClass = Class.forName(className);
            if (InitializedProbe.class.isAssignableFrom(probeClass))
            {
                ((InitializedProbe) probeClass.getConstructor().newInstance()).initialize();
                log.debug("Initialized probe " + className);
            }
            else if (PollingProbe.class.isAssignableFrom(probeClass))
            {
                PollingInterval interval = probeClass.getAnnotation(PollingInterval.class);
                getScheduler().scheduleJob(
                        JobBuilder.newJob((Class<? extends Job>) probeClass).withIdentity(className).build(),
                        TriggerBuilder.newTrigger().withIdentity(className).startNow()
                                .withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(
                                        interval == null ? 60 : interval.value()))
                                .build());
                log.debug("Scheduled polling probe " + className);
            }
        }
        catch (Exception | LinkageError e)
        {
            log.error("Could not start the probe " + className, e);
        }
    }

    private static Scheduler getScheduler() throws SchedulerException
    {
        if (_scheduler == null)
        {
            Properties props = new Properties();
            props.setProperty("org.quartz.scheduler.instanceName", "MadPollingProbes");
            props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
            props.setProperty("org.quartz.scheduler.makeSchedulerThreadDaemon", "true");
            props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
            props.setProperty("org.quartz.threadPool.threadCount", "2");
            props.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
            props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
            _scheduler = new StdSchedulerFactory(props).getScheduler();
            _scheduler.start();
        }
        return _scheduler;
    }

    private MadMetrics()
    {
    }

    private static final MadFactory FACTORY = new MadFactory();
    private static JmxReporter _reporter;
    private static Scheduler _scheduler;

    private static final Logger log = Logger.getLogger(MadMetrics.class);
}
