// Stand-in for the MAD monitoring library: SupportUtils, writes the library's part of a support zip: a
// thread dump, JVM facts, the system properties (values of secret-looking keys masked) and the current
// values of all probes (Dropwizard ConsoleReporter).
package com.belberen.mad.reporters;

import com.belberen.mad.client.MadMetrics;
import com.codahale.metrics.ConsoleReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SupportUtils
{
    /**
     * Adds thread-dump.txt, jvm.txt, system-properties.txt and metrics.txt; the stream is left open.
     */
    public static void populateSupportZip(ZipOutputStream zip) throws IOException
    {
        StringBuilder threads = new StringBuilder();
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true))
        {
            threads.append(info);
        }
        add(zip, "thread-dump.txt", threads.toString());

        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        add(zip, "jvm.txt", "Name: " + runtime.getName() + "\nVM: " + runtime.getVmName() + " "
                + runtime.getVmVersion() + "\nUptime (ms): " + runtime.getUptime() + "\nArguments: "
                + runtime.getInputArguments() + "\nHeap: " + ManagementFactory.getMemoryMXBean().getHeapMemoryUsage()
                + "\nNon-heap: " + ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage() + "\nProcessors: "
                + Runtime.getRuntime().availableProcessors() + "\n");

        StringBuilder props = new StringBuilder();
        Properties system = System.getProperties();
        for (String key : new TreeSet<String>(system.stringPropertyNames()))
        {
            boolean secret = key.toLowerCase().matches(".*(pass|secret|token|credential|key).*");
            props.append(key).append('=').append(secret ? "****" : system.getProperty(key)).append('\n');
        }
        add(zip, "system-properties.txt", props.toString());

        ByteArrayOutputStream metrics = new ByteArrayOutputStream();
        try (PrintStream out = new PrintStream(metrics, true, "UTF-8");
                ConsoleReporter reporter = ConsoleReporter.forRegistry(MadMetrics.getFactory().getRegistry())
                        .outputTo(out).build())
        {
            reporter.report();
        }
        add(zip, "metrics.txt", metrics.toString("UTF-8"));
    }

    private static void add(ZipOutputStream zip, String entry, String text) throws IOException
    {
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private SupportUtils()
    {
    }
}
