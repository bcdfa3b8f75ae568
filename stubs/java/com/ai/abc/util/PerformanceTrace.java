// Stand-in for the platform framework library (com.ai.abc): logs the time a labelled step took.
package com.ai.abc.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 性能跟踪
 */
public class PerformanceTrace {

    private static final Logger log = LoggerFactory.getLogger(PerformanceTrace.class);

    public static long begin(String label) {
        return System.currentTimeMillis();
    }

    public static void timeConsuming(String label, long startTime) {
        log.debug("{} 耗时 {} ms", label, System.currentTimeMillis() - startTime);
    }
}
