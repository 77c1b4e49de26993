package com.yy.aomi.sdk.mysql.util;

/**
 * The database a JDBC URL points at: host, port and database name.
 */
public class DBInfo {
    private String ip;
    private int port;
    private String repository;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRepository() {
        return repository;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }
}
