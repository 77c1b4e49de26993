package com.yy.aomi.sdk.tracecontext;

/**
 * The message of a trace: its key and the kind of call.
 */
public class RpcMsgTraceContext implements TraceContext {
    private final String key;
    private final String type;

    public RpcMsgTraceContext(String key, String type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "msg=" + key + ", type=" + type;
    }
}
