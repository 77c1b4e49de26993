/*
 * Extracts host, port and database name from a JDBC URL into a DBInfo; any parse failure is logged
 * and yields null.
 */
package com.yy.aomi.sdk.mysql.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcUrlUtil {

    private static final Logger logger = LoggerFactory.getLogger(JdbcUrlUtil.class);
    private static final int DEFAULT_PORT = 3306;

    public static DBInfo parseDBInfo(String jdbcUrl) {
        try {
            String str = jdbcUrl.substring(jdbcUrl.indexOf("//") + 2);
            String ipAndPortStr = str.substring(0, str.indexOf("/"));
            String[] ipAndPortStrArray = ipAndPortStr.split(":");

            String repository = str.substring(str.indexOf("/") + 1);
            // Because the check is > 0, a "?" right after the slash is left in the name.
            if (repository.indexOf("?") > 0) {
                repository = repository.substring(0, repository.indexOf("?"));
            }

            DBInfo dbInfo = new DBInfo();
            dbInfo.setIp(ipAndPortStrArray[0]);
            // Without a colon in the host part, the port falls back to 3306.
            dbInfo.setPort(ipAndPortStrArray.length > 1 ? Integer.parseInt(ipAndPortStrArray[1]) : DEFAULT_PORT);
            dbInfo.setRepository(repository);
            return dbInfo;
        } catch (Exception e) {
            logger.error("parseDBInfo error", e);
        }
        return null;
    }
}
