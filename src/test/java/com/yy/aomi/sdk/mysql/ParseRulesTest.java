/*
 * Checks two parsing rules without a database: the SQL key is the upper-cased first word after one
 * leading block comment, with later comments, tabs and newlines ignored, and a JDBC URL with no
 * query string still yields host, port and database name.
 */
package com.yy.aomi.sdk.mysql;

import static org.junit.Assert.assertEquals;

import com.yy.aomi.sdk.mysql.tracecontext.MysqlMsgTraceContext;
import com.yy.aomi.sdk.mysql.util.DBInfo;
import com.yy.aomi.sdk.mysql.util.JdbcUrlUtil;

import org.junit.Test;

/**
 * The branches of the key and URL rules that the traced jobs don't take.
 */
public class ParseRulesTest {

    @Test
    public void sqlKeyIsTheFirstWordAfterOnlyTheLeadingComment() {
        assertEquals("UPDATE", MysqlMsgTraceContext.parseMysqlRpcMsgKey("/* hint */ UPDATE t SET a = 1"));
        assertEquals("SELECT", MysqlMsgTraceContext.parseMysqlRpcMsgKey("/* a */ SELECT x /* b */ FROM t"));
        assertEquals("SELECT", MysqlMsgTraceContext.parseMysqlRpcMsgKey("/* a */ select 1 /* b */"));
        // Whitespace before the comment and a newline after the keyword still end the key at
        // DELETE.
        assertEquals("DELETE", MysqlMsgTraceContext.parseMysqlRpcMsgKey("\n /* a */ DELETE\nFROM t"));
        assertEquals("UPDATE", MysqlMsgTraceContext.parseMysqlRpcMsgKey("update\tt SET a = 1"));
        assertEquals("COMMIT", MysqlMsgTraceContext.parseMysqlRpcMsgKey("commit"));
    }

    @Test
    public void urlWithoutParameters() {
        DBInfo dbInfo = JdbcUrlUtil.parseDBInfo("jdbc:mysql://localhost:3307/shop");
        assertEquals("localhost", dbInfo.getIp());
        assertEquals(3307, dbInfo.getPort());
        assertEquals("shop", dbInfo.getRepository());
    }
}
