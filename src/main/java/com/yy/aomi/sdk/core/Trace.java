package com.yy.aomi.sdk.core;

import com.yy.aomi.sdk.tracecontext.TraceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One traced call: its key, its contexts and when it started.
 */
public class Trace {
    final String key;
    final List<TraceContext> contexts;
    final long startNanos = System.nanoTime();

    Trace(String key, TraceContext... contexts) {
        this.key = key;
        this.contexts = new ArrayList<>(Arrays.asList(contexts));
    }

    public void addContext(TraceContext context) {
        contexts.add(context);
    }
}
