package com.obvelor.lisaint;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.InetAddress;

import org.w3c.dom.Element;

/**
 * JVM figures of one component: host, process, thread, heap at start and end, wall clock time and
 * the CPU time of the thread that started it. start() takes the first reading, finished() the last
 * one; recalc() takes the last reading again.
 */
public class JvmInfo implements IReport {
    /**
     * The MXBean, host name and pid are read once per class load and shared by all instances.
     */
    private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();
    /**
     * A failed lookup gives "localhost", so name resolution can never fail class initialisation.
     */
    private static final String HOSTNAME = localHostName();
    private static final long PID = ProcessHandle.current().pid();
    /**
     * This is bytes per megabyte.
     */
    private static final double MB = 1024d * 1024d;

    /**
     * These defaults are this JVM's; readXML overwrites them with the values that were written.
     */
    private String hostname = HOSTNAME;
    private long processId = PID;
    private String threadName;
    private double heapSizeAtStartMb;
    private double heapSizeAtEndMb;
    private double heapDeltaMb;
    private long wallclockMillis;
    /**
     * This stays within 0..100; see recalc().
     */
    private long threadCpuUtilizationPercent;
    private long threadCpuTimeMillis;

    /**
     * These flags and start readings are not written to XML.
     */
    private boolean started;
    private boolean finished;
    private long threadId;
    private long startMillis;
    private long startCpuNanos;

    private static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }

    /**
     * First reading, on the thread that runs the component. Only the first call counts: a parent
     * made current again after its child closes keeps its own start.
     */
    public void start() {
        if (started)
            return;
        Thread t = Thread.currentThread();
        threadName = t.getName();
        threadId = t.getId();
        startMillis = System.currentTimeMillis();
        // This is -1 when CPU time measurement is disabled or unavailable for the thread; recalc()
        // then reports 0 ms.
        startCpuNanos = THREADS.getThreadCpuTime(threadId);
        heapSizeAtStartMb = usedHeapMb();
        started = true;
    }

    /** Last reading; the figures stay as they are from here on unless recalc() is called. */
    public void finished() {
        // Only the first finished() after start() takes a reading. Calling finished() before
        // start() just marks it finished with zero figures.
        if (started && !finished)
            recalc();
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Takes the end reading again, now. */
    public void recalc() {
        // Before start() there is nothing to measure, so the figures stay zero.
        if (!started)
            return;
        wallclockMillis = System.currentTimeMillis() - startMillis;
        // This reads by the saved thread id, so a call from another thread still measures the
        // component's own thread.
        long cpu = THREADS.getThreadCpuTime(threadId);
        // For example, 250,000,000 ns of CPU since start gives 250 ms.
        threadCpuTimeMillis = (cpu < 0 || startCpuNanos < 0) ? 0 : (cpu - startCpuNanos) / 1000000L;
        // For example, 250 ms of CPU over 1000 ms wall clock gives 25. A wall clock of 0 ms gives
        // 0, which avoids dividing by zero. The cap covers the two clocks' differing resolution.
        threadCpuUtilizationPercent = wallclockMillis <= 0 ? 0
                : Math.min(100, threadCpuTimeMillis * 100 / wallclockMillis);
        heapSizeAtEndMb = usedHeapMb();
        // This is the delta of two rounded figures, rounded again to drop double noise; for
        // example, 12.35 - 10.1 gives 2.25.
        heapDeltaMb = round(heapSizeAtEndMb - heapSizeAtStartMb);
    }

    private static double usedHeapMb() {
        Runtime rt = Runtime.getRuntime();
        // Used heap is total minus free; for example, 52,428,800 bytes gives 50.0.
        return round((rt.totalMemory() - rt.freeMemory()) / MB);
    }

    private static double round(double d) {
        // This keeps two decimals: 3.14159 becomes 3.14, and a half rounds up through Math.round.
        return Math.round(d * 100) / 100d;
    }

    public void readXML(Element element) {
        hostname = element.getAttribute("hostname");
        // A missing attribute reads as "", and parseLong then throws NumberFormatException.
        processId = Long.parseLong(element.getAttribute("processId"));
        threadName = element.getAttribute("threadName");
        heapSizeAtStartMb = Double.parseDouble(element.getAttribute("heapSizeAtStartMb"));
        heapSizeAtEndMb = Double.parseDouble(element.getAttribute("heapSizeAtEndMb"));
        heapDeltaMb = Double.parseDouble(element.getAttribute("heapDeltaMb"));
        wallclockMillis = Long.parseLong(element.getAttribute("wallclockMillis"));
        threadCpuUtilizationPercent = Long.parseLong(element.getAttribute("threadCpuUtilizationPercent"));
        threadCpuTimeMillis = Long.parseLong(element.getAttribute("threadCpuTimeMillis"));
        // Read-back figures report as finished. started stays false, so recalc() leaves them as
        // read.
        finished = true;
    }

    public void writeXML(PrintWriter pw) {
        pw.print("<jvmInfo hostname=\"" + com.obvelor.lisaint.utils.XMLUtils.escape(hostname)
                + "\" processId=\"" + processId
                + "\" threadName=\"" + com.obvelor.lisaint.utils.XMLUtils.escape(String.valueOf(threadName))
                + "\" heapSizeAtStartMb=\"" + heapSizeAtStartMb
                + "\" heapSizeAtEndMb=\"" + heapSizeAtEndMb
                + "\" heapDeltaMb=\"" + heapDeltaMb
                + "\" wallclockMillis=\"" + wallclockMillis
                + "\" threadCpuUtilizationPercent=\"" + threadCpuUtilizationPercent
                + "\" threadCpuTimeMillis=\"" + threadCpuTimeMillis + "\" />");
    }

    public String getHostname() {
        return hostname;
    }

    public long getWallclockMillis() {
        return wallclockMillis;
    }

    public long getThreadCpuTimeMillis() {
        return threadCpuTimeMillis;
    }

    public long getThreadCpuUtilizationPercent() {
        return threadCpuUtilizationPercent;
    }

    public String toString() {
        return "JvmInfo{host=" + hostname + ", pid=" + processId + ", thread=" + threadName
                + ", heapStartMb=" + heapSizeAtStartMb + ", heapEndMb=" + heapSizeAtEndMb
                + ", wallclockMillis=" + wallclockMillis + ", threadCpuTimeMillis=" + threadCpuTimeMillis
                + ", cpu%=" + threadCpuUtilizationPercent + "}";
    }
}
