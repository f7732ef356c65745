// Stand-in for the MAD monitoring library: ThreadPollingProbe, samples the CPU time of every thread (JDK
// ThreadMXBean) on each poll, so that the CPU use of one thread over the last polls can be read.
package com.belberen.mad.probes.pollers;

import com.belberen.mad.annotations.PollingInterval;
import com.belberen.mad.probes.PollingProbe;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.JobExecutionContext;

@PollingInterval(30)
public class ThreadPollingProbe extends PollingProbe
{
    /**
     * How many polls back a CPU use is measured over.
     */
    public enum ReportSpan
    {
        TWO(2);

        ReportSpan(int polls)
        {
            _polls = polls;
        }

        private final int _polls;
    }

    /**
     * The CPU use of the thread, in percent of one core, between the sample the given number of polls back
     * (or the oldest one kept) and the last sample; null while fewer than two samples of the thread exist.
     */
    public static Double getThreadCpuUsage(long threadId, ReportSpan span)
    {
        Deque<long[]> samples = SAMPLES.get(threadId);
        if (samples == null)
        {
            return null;
        }
        List<long[]> list;
        synchronized (samples)
        {
            list = new ArrayList<long[]>(samples);
        }
        if (list.size() < 2)
        {
            return null;
        }
        long[] last = list.get(list.size() - 1);
        long[] first = list.get(Math.max(0, list.size() - 1 - span._polls));
        long wall = last[0] - first[0];
        return wall <= 0 ? null : 100.0 * (last[1] - first[1]) / wall;
    }

    @Override
    public void execute(JobExecutionContext context)
    {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        Set<Long> alive = new HashSet<Long>();
        for (long id : threads.getAllThreadIds())
        {
            long cpu = threads.getThreadCpuTime(id);
            if (cpu < 0)
            {
                continue;
            }
            alive.add(id);
            Deque<long[]> samples = SAMPLES.computeIfAbsent(id, k -> new ArrayDeque<long[]>());
            synchronized (samples)
            {
                samples.addLast(new long[] { System.nanoTime(), cpu });
                while (samples.size() > KEPT)
                {
                    samples.removeFirst();
                }
            }
        }
        SAMPLES.keySet().retainAll(alive);
    }

    private static final int KEPT = 1 + ReportSpan.TWO._polls;
    private static final Map<Long, Deque<long[]>> SAMPLES = new ConcurrentHashMap<Long, Deque<long[]>>();
}
