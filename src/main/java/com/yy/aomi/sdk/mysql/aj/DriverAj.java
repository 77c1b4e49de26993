/*
 * Wraps the MySQL driver's connect call in a trace span. It parses the JDBC URL into repository,
 * host and port, starts a trace with a fixed connect message context and that destination, then
 * runs the real connect. If connect throws, it attaches an error event before rethrowing, and it
 * ends the trace afterwards. Errors while setting up tracing are logged and do not stop the
 * connection attempt.
 */
package com.yy.aomi.sdk.mysql.aj;

import com.yy.aomi.sdk.core.Trace;
import com.yy.aomi.sdk.core.Tracer;
import com.yy.aomi.sdk.core.TracerHolder;
import com.yy.aomi.sdk.event.EventConverterHolder;
import com.yy.aomi.sdk.mysql.util.DBInfo;
import com.yy.aomi.sdk.mysql.util.JdbcUrlUtil;
import com.yy.aomi.sdk.tracecontext.RpcDstTraceContext;
import com.yy.aomi.sdk.tracecontext.RpcEventTraceContext;
import com.yy.aomi.sdk.tracecontext.RpcMsgTraceContext;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class DriverAj {
    private static final Logger logger = LoggerFactory.getLogger(DriverAj.class);
    private static final Tracer tracer = TracerHolder.getTracer();

    /**
     * 建立连接
     */
    @Around("execution(java.sql.Connection com.mysql.jdbc.NonRegisteringDriver.connect(String, java.util.Properties)) && args(url, ..)")
    public Object aroundConnect(ProceedingJoinPoint thisJoinPoint, String url) throws Throwable {
        // Stays null when setup fails, so the catch skips adding an event and end is passed null.
        Trace trace = null;
        try {
            try {
                final DBInfo dbInfo = JdbcUrlUtil.parseDBInfo(url);
                final RpcMsgTraceContext mysqlMsgTraceCtx = new RpcMsgTraceContext("CONNECT|mysql", "mysql");
                final RpcDstTraceContext rpcDstTraceContext = new RpcDstTraceContext(dbInfo.getRepository(), dbInfo.getIp(), dbInfo.getPort());
                trace = tracer.start(mysqlMsgTraceCtx.getKey(), mysqlMsgTraceCtx, rpcDstTraceContext);
            } catch (Throwable e) {
                logger.warn("before connect error", e);
            }
            // Sits outside the inner try, so any driver exception reaches the outer catch and is
            // rethrown unchanged.
            return thisJoinPoint.proceed();
        } catch (Throwable e) {
            if (trace != null) {
                String eventKey = EventConverterHolder.toEvent(e);
                trace.addContext(new RpcEventTraceContext(eventKey));
            }
            throw e;
        } finally {
            // Runs on success and on failure, closing whatever trace was started above.
            tracer.end(trace);
        }
    }
}
