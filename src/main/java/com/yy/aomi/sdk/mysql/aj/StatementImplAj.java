/*
 * Traces plain MySQL statement executions, covering execute, executeQuery and executeUpdate with
 * any arguments. It takes the first argument as the SQL text and resolves the destination database
 * from the statement's connection URL. It then starts a trace with the SQL and destination
 * contexts and runs the call. On failure it records a converted error event and rethrows, and it
 * ends the trace afterwards. Problems while preparing the trace are logged and ignored, so the SQL
 * still runs.
 */
package com.yy.aomi.sdk.mysql.aj;

import com.mysql.jdbc.StatementImpl;
import com.yy.aomi.sdk.core.Trace;
import com.yy.aomi.sdk.core.Tracer;
import com.yy.aomi.sdk.core.TracerHolder;
import com.yy.aomi.sdk.event.EventConverterHolder;
import com.yy.aomi.sdk.mysql.tracecontext.MysqlMsgTraceContext;
import com.yy.aomi.sdk.mysql.util.DBInfo;
import com.yy.aomi.sdk.mysql.util.JdbcUrlUtil;
import com.yy.aomi.sdk.tracecontext.RpcDstTraceContext;
import com.yy.aomi.sdk.tracecontext.RpcEventTraceContext;

import java.sql.Connection;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class StatementImplAj {
    private static final Logger logger = LoggerFactory.getLogger(StatementImplAj.class);
    private static final Tracer tracer = TracerHolder.getTracer();

    /**
     * 执行SQL
     */
    @Around(
            "(execution(boolean com.mysql.jdbc.StatementImpl.execute(..))" +
                    "|| execution(java.sql.ResultSet com.mysql.jdbc.StatementImpl.executeQuery(..))" +
                    "|| execution(int com.mysql.jdbc.StatementImpl.executeUpdate(..)))" +
                    "&& target(statement) && args(sql, ..)"
    )
    public Object aroundExecute(ProceedingJoinPoint thisJoinPoint, StatementImpl statement, String sql) throws Throwable {
        Trace trace = null;
        try {
            try {
                final Connection connection = statement.getConnection();
                final String jdbcUrl = connection.getMetaData().getURL();
                final DBInfo dbInfo = JdbcUrlUtil.parseDBInfo(jdbcUrl);
                // The sql value comes from the pointcut's args binding, which is the first
                // argument of the intercepted call, so overloads without a leading String argument
                // are not traced at all.
                final MysqlMsgTraceContext mysqlMsgTraceCtx = new MysqlMsgTraceContext(sql);
                final RpcDstTraceContext rpcDstTraceContext = new RpcDstTraceContext(dbInfo.getRepository(), dbInfo.getIp(), dbInfo.getPort());
                trace = tracer.start(mysqlMsgTraceCtx.getKey(), mysqlMsgTraceCtx, rpcDstTraceContext);
            } catch (Throwable e) {
                logger.warn("before execute error", e);
            }
            return thisJoinPoint.proceed();
        } catch (Throwable e) {
            if (trace != null) {
                String eventKey = EventConverterHolder.toEvent(e);
                trace.addContext(new RpcEventTraceContext(eventKey));
            }
            // The original throwable propagates unchanged to the caller.
            throw e;
        } finally {
            // Called whether or not a trace was started.
            tracer.end(trace);
        }
    }
}
