/*
 * Hands out JDBC connections and takes them back. In keep mode one connection is reused and
 * reopened once it is found closed; otherwise each call opens a new one. Callers pair every
 * getConnection with release.
 */
package ru.cyneza.container.builder;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Connections for geometry containers: one kept open for every load, or a fresh one each time.
 */
public class DatabaseDataSource {

    private final DataSource dataSource;
    private final boolean keepConnection;
    private Connection connection;

    public DatabaseDataSource(DataSource dataSource, boolean keepConnection) {
        this.dataSource = dataSource;
        this.keepConnection = keepConnection;
    }

    public Connection getConnection() throws SQLException {
        if (!keepConnection) {
            return dataSource.getConnection();
        }
        if (connection == null || connection.isClosed()) {
            connection = dataSource.getConnection();
        }
        return connection;
    }

    /**
     * In keep mode the shared connection stays open, so release never closes it.
     */
    public void release(Connection used) throws SQLException {
        if (!keepConnection) {
            used.close();
        }
    }
}
