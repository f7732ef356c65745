// Stand-in for the MAD monitoring library: SupportUtils, writes the library's part of a support zip: a
// thread dump.
package com.belberen.mad.reporters;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SupportUtils
{
    /**
     * Adds thread-dump.txt; the stream is left open.
     */
    public static void populateSupportZip(ZipOutputStream zip) throws IOException
    {
        StringBuilder threads = new StringBuilder();
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true))
        {
            threads.append(info);
        }
        zip.putNextEntry(new ZipEntry("thread-dump.txt"));
        zip.write(threads.toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private SupportUtils()
    {
    }
}
