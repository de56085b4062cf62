/*
 * Spring connection callback that runs one parameterized query on the given JDBC connection and
 * maps each row into a list with the shared row mapper. Parameters are bound in order, the fetch
 * size is applied, and the result set and statement are closed on every exit from the try block.
 * Mapping stops with an empty list once the persistent context reports its session closed.
 */
package ru.cyneza.geo.orm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.SqlParameterValue;
import org.springframework.jdbc.core.SqlTypeValue;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.jdbc.support.JdbcUtils;

public class ORMConnectionMapper implements ConnectionCallback {
    private String sql;
    private Object[] args;
    private int fetchSize;

    private PersistentContext persistentContext;
    private ORMRowMapper mapper;

    public ORMConnectionMapper(String sql, Object[] args, int fetchSize, ORMRowMapper mapper, PersistentContext persistentContext) {
        this.sql = sql;
        this.args = args;
        this.fetchSize = fetchSize;
        this.persistentContext = persistentContext;
        this.mapper = mapper;
    }

    public Object doInConnection(Connection con) throws SQLException, DataAccessException {
        List<Object> mappedObjects = new ArrayList<Object>();
        con.setAutoCommit(false);

        PreparedStatement statment = con.prepareStatement(this.sql);
        ResultSet rs = null;
        try {
            setValues(statment);
            statment.setFetchSize(fetchSize);

            rs = statment.executeQuery();

            // Row numbers passed to the mapper start at 1 and rise by one per row.
            int i = 1;
            while (rs.next()) {
                mappedObjects.add(mapper.mapRow(rs, i++));
                // Checked after each mapped row: if the session has closed, the rows already
                // mapped are discarded and an empty list is returned instead.
                if (persistentContext.isSessionClosed()) return new ArrayList<Object>();
            }

            return mappedObjects;
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(statment);
        }
    }

    /**
     * Set the values on the given PreparedStatement.
     *
     * @param ps the PreparedStatement to invoke setter methods on
     * @throws SQLException if a SQLException is encountered (i.e. there is no need to catch
     *                      SQLException)
     */
    protected void setValues(PreparedStatement ps) throws SQLException {
        if (this.args != null) {
            // JDBC parameter indexes are one-based, so args[0] binds to index 1. A
            // SqlParameterValue carries its own SQL type; any other value is bound with an unknown
            // type and left to Spring to infer. A null args array binds nothing.
            for (int i = 0; i < this.args.length; i++) {
                Object arg = this.args[i];
                if (arg instanceof SqlParameterValue) {
                    SqlParameterValue paramValue = (SqlParameterValue) arg;
                    StatementCreatorUtils.setParameterValue(ps, i + 1, paramValue, paramValue.getValue());
                } else {
                    StatementCreatorUtils.setParameterValue(ps, i + 1, SqlTypeValue.TYPE_UNKNOWN, arg);
                }
            }
        }
    }

}
