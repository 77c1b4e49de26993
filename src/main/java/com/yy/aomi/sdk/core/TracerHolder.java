package com.yy.aomi.sdk.core;

/**
 * Holds the one tracer that all aspects share.
 */
public class TracerHolder {
    private static final Tracer tracer = new Tracer();

    public static Tracer getTracer() {
        return tracer;
    }
}
