/*
 * Runs a fixed series of calls through the driver: a table is created, rows are inserted, counted
 * and looked up with a prepared statement, a bare SELECT is run, and a misspelled statement fails.
 * It connects with user root and an empty password to the URL in the db.url property, and logs
 * what each query returns.
 */
package com.yy.aomi.sdk.mysql.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays the part of an application that uses the driver; run it under the weaver and the tracer
 * logs a line for each call.
 */
public class MysqlExample {
    private static final Logger logger = LoggerFactory.getLogger(MysqlExample.class);

    public static void main(String[] args) throws SQLException {
        String url = System.getProperty("db.url");
        try (Connection connection = DriverManager.getConnection(url, "root", "");
             Statement statement = connection.createStatement()) {
            // A temporary table lasts only for this connection, so reruns never meet a leftover
            // table.
            statement.execute("CREATE TEMPORARY TABLE example (id INT, name VARCHAR(20))");
            statement.executeUpdate("INSERT INTO example VALUES (1, 'one'), (2, 'two')");
            try (ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM example")) {
                rs.next();
                logger.info("rows: {}", rs.getInt(1));
            }
            statement.executeQuery("SELECT 1").close();
            try (PreparedStatement ps = connection.prepareStatement("SELECT name FROM example WHERE id = ?")) {
                ps.setInt(1, 2);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    logger.info("name of 2: {}", rs.getString(1));
                }
            }
            try {
                // The misspelled keyword makes the server reject the statement; catching it lets
                // main close its resources normally.
                statement.executeQuery("SELEC nothing");
            } catch (SQLException e) {
                logger.info("rejected: {}", e.getMessage());
            }
        }
    }
}
