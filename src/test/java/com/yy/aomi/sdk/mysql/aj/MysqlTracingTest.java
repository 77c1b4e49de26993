/*
 * Runs real JDBC calls against the database named by the db.url system property and checks the
 * lines the tracer logs for them. Before each test System.err is swapped for an in-memory stream,
 * and the tests read the tracer's lines from that stream. After each test the real stream is put
 * back and the captured text echoed to it. trace finds the line for one key, and dst builds the
 * destination text the tracer prints. Assertions end in "]" because the contexts print as a
 * bracketed list, so "DST]" means the destination was the last context and ", event=X]" means a
 * failure added an event after it.
 */
package com.yy.aomi.sdk.mysql.aj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job through the driver as the weaver joins it, read from what the tracer logs.
 */
public class MysqlTracingTest {
    private static final String URL = System.getProperty("db.url");
    private static final URI DB = URI.create(URL.substring("jdbc:".length()));
    private static final String DST = dst(DB.getPort());

    private final PrintStream err = System.err;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Before
    public void captureLog() {
        // Autoflush makes each logged line land in the buffer at once.
        System.setErr(new PrintStream(log, true));
    }

    @After
    public void restoreLog() {
        System.setErr(err);
        // Echoing keeps the captured log visible in the test output.
        err.print(log);
    }

    /**
     * The tracer's line for the key, or "" when there is none.
     */
    private String trace(String key) {
        for (String line : log.toString().split("\n")) {
            // Needs the logger name "Tracer - " before the message; the space after the key stops
            // "SELECT" from matching a longer key.
            if (line.contains("Tracer - " + key + " ")) {
                return line;
            }
        }
        // An empty result makes the callers' contains checks fail rather than throw.
        return "";
    }

    /**
     * The tracer's text for the test database on the given port.
     */
    private static String dst(int port) {
        // Path "/shop" loses its slash, so port 3306 on localhost gives "dst=shop@localhost:3306".
        return "dst=" + DB.getPath().substring(1) + "@" + DB.getHost() + ":" + port;
    }

    private static Connection connect(String url) throws SQLException {
        return DriverManager.getConnection(url, "root", "");
    }

    @Test
    public void connectIsTracedWithItsDestination() throws Exception {
        connect(URL).close();
        assertTrue(trace("CONNECT|mysql").contains(DST + "]"));
    }

    @Test
    public void failedConnectCarriesTheEventAndRethrows() throws Exception {
        int port;
        // Binding port 0 yields a free port; closing the socket before connecting leaves nothing
        // listening there, so the connect fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "jdbc:mysql://" + DB.getHost() + ":" + port + DB.getPath() + "?useSSL=false";
        SQLException e = assertThrows(SQLException.class, () -> connect(url));
        assertEquals("CommunicationsException", e.getClass().getSimpleName());
        // The failure adds an event context after the destination, and connect still rethrows the
        // original exception.
        assertTrue(trace("CONNECT|mysql").contains(":" + port + ", event=CommunicationsException]"));
    }

    @Test
    public void statementSqlIsTracedByItsFirstKeyword() throws Exception {
        try (Connection connection = connect(URL); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TEMPORARY TABLE traced (id INT)");
            assertEquals(1, statement.executeUpdate("INSERT INTO traced VALUES (1)"));
            statement.executeQuery("SELECT 1").close();
            // The misspelled keyword is traced as the key SELEC and fails in the server.
            SQLException e = assertThrows(SQLException.class, () -> statement.executeQuery("SELEC nothing"));
            assertEquals("MySQLSyntaxErrorException", e.getClass().getSimpleName());
        }
        assertTrue(trace("CREATE|mysql").contains(DST + "]"));
        assertTrue(trace("INSERT|mysql").contains(DST + "]"));
        // This sequence is expected to log a VALIDATE line with the same destination.
        assertTrue(trace("VALIDATE|mysql").contains(DST + "]"));
        assertTrue(trace("SELEC|mysql").contains(DST + ", event=MySQLSyntaxErrorException]"));
    }

    @Test
    public void preparedStatementIsTracedByItsPreparedSql() throws Exception {
        try (Connection connection = connect(URL); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TEMPORARY TABLE prepared (id INT)");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO prepared VALUES (?)");
            PreparedStatement select = connection.prepareStatement("SELECT id FROM prepared WHERE id = ?");
            // Clearing after the prepares means the lines checked below come only from executing,
            // since trace returns the first match.
            log.reset();
            insert.setInt(1, 7);
            assertEquals(1, insert.executeUpdate());
            select.setInt(1, 7);
            select.executeQuery().close();
        }
        assertTrue(trace("INSERT|mysql").contains(DST + "]"));
        assertTrue(trace("SELECT|mysql").contains(DST + "]"));
    }

    @Test
    public void urlWithoutPortIsTracedOnTheDefaultPort() throws Exception {
        // The URL below has no port, so the destination is expected on MySQL's default port 3306.
        String dst = dst(3306) + "]";
        try (Connection connection = connect("jdbc:mysql://" + DB.getHost() + DB.getPath() + "?useSSL=false");
             Statement statement = connection.createStatement()) {
            assertTrue(trace("CONNECT|mysql").contains(dst));
            log.reset();
            statement.executeQuery("SELECT 40 + 2").close();
            assertTrue(trace("SELECT|mysql").contains(dst));
            // Clearing again lets the next check see only the prepared statement's SELECT, not the
            // earlier one.
            log.reset();
            connection.prepareStatement("SELECT 1 + 1").executeQuery().close();
            assertTrue(trace("SELECT|mysql").contains(dst));
        }
    }
}
