package com.yy.aomi.sdk.tracecontext;

/**
 * The destination of a call: the database and the host and port that serve it.
 */
public class RpcDstTraceContext implements TraceContext {
    private final String repository;
    private final String ip;
    private final int port;

    public RpcDstTraceContext(String repository, String ip, int port) {
        this.repository = repository;
        this.ip = ip;
        this.port = port;
    }

    @Override
    public String toString() {
        return "dst=" + repository + "@" + ip + ":" + port;
    }
}
