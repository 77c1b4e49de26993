package com.yy.aomi.sdk.tracecontext;

/**
 * An event of a trace, such as the failure of the call.
 */
public class RpcEventTraceContext implements TraceContext {
    private final String eventKey;

    public RpcEventTraceContext(String eventKey) {
        this.eventKey = eventKey;
    }

    @Override
    public String toString() {
        return "event=" + eventKey;
    }
}
