/*
 * Derives a short operation name from a SQL string and uses it, suffixed with "|mysql", as the
 * trace key of an RPC-style trace context typed "mysql".
 */
package com.yy.aomi.sdk.mysql.tracecontext;

import com.yy.aomi.sdk.tracecontext.RpcMsgTraceContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MysqlMsgTraceContext extends RpcMsgTraceContext {

    // 匹配 SQL 注释 /*...*/
    private static final Pattern commentPattern = Pattern.compile("/\\*.*?\\*/");
    private static final Pattern whitespacePattern = Pattern.compile("\\s");


    public MysqlMsgTraceContext(String sql) {
        super(parseMysqlRpcMsgKey(sql) + "|mysql", "mysql");
    }

    public static String parseMysqlRpcMsgKey(String sql) {
        // 如果是 "SELECT 1" 转换为 VALIDATE 请求
        if(sql != null && "SELECT 1".equals(sql.toUpperCase())){
            return "VALIDATE";
        }

        //如果 SQL 中包含注释 /*...*/ 则先忽略
        String statement = sql.trim();
        Matcher matcher = commentPattern.matcher(statement);
        // Only a comment at the very start of the trimmed statement is stripped; a comment later
        // in the statement stays.
        if (matcher.find() && matcher.start() == 0) {
            int commentEnd = matcher.end();
            statement = statement.substring(commentEnd).trim();
        }
        // 没有空白的语句（如 COMMIT）整体作为操作名
        return whitespacePattern.split(statement, 2)[0].toUpperCase();
    }
}
