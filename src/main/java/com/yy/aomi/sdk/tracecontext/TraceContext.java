package com.yy.aomi.sdk.tracecontext;

/**
 * A part of a trace; the tracer reports each one by its toString.
 */
public interface TraceContext {
}
