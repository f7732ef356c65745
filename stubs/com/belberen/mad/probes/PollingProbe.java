// Stand-in for the MAD monitoring library: PollingProbe, a probe class that the monitoring start-up finds by
// its package and runs as a Quartz job every @PollingInterval seconds (a new instance for each run).
package com.belberen.mad.probes;

import org.quartz.Job;

public abstract class PollingProbe extends Probe implements Job
{
}
