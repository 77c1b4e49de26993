package com.yy.aomi.sdk.core;

import com.yy.aomi.sdk.tracecontext.TraceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.TimeUnit;

/**
 * Starts traces and reports each finished one as a log line.
 */
public class Tracer {
    private static final Logger logger = LoggerFactory.getLogger(Tracer.class);

    public Trace start(String key, TraceContext... contexts) {
        return new Trace(key, contexts);
    }

    /**
     * Reports the key, the contexts and the elapsed time of a trace; does nothing for null.
     */
    public void end(Trace trace) {
        if (trace == null) {
            return;
        }
        long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - trace.startNanos);
        logger.info("{} {} {} ms", trace.key, trace.contexts, elapsedMs);
    }
}
