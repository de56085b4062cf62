/*
 * Static helpers that read a ResultSet column as a wrapper type, so SQL NULL becomes Java null
 * instead of the primitive default.
 */
package ru.cyneza.geo.orm;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads numeric and boolean columns as wrappers, null for SQL NULL.
 */
public class RsMapper {

    /**
     * JDBC getters return 0 or false for NULL, so wasNull() is the only way to tell a NULL column
     * from a stored 0: NULL gives null and 0 gives 0.
     */
    public static Integer getInteger(ResultSet rs, String column) throws SQLException {
        int value = rs.getInt(column);
        // wasNull refers to the read just before it, so no other column may be read in between;
        // the branches null and int make the result an Integer, with value boxed.
        return rs.wasNull() ? null : value;
    }

    public static Boolean getBoolean(ResultSet rs, String column) throws SQLException {
        boolean value = rs.getBoolean(column);
        return rs.wasNull() ? null : value;
    }

    public static Long getLong(ResultSet rs, String column) throws SQLException {
        long value = rs.getLong(column);
        return rs.wasNull() ? null : value;
    }

    public static Double getDouble(ResultSet rs, String column) throws SQLException {
        double value = rs.getDouble(column);
        return rs.wasNull() ? null : value;
    }

    public static Float getFloat(ResultSet rs, String column) throws SQLException {
        float value = rs.getFloat(column);
        return rs.wasNull() ? null : value;
    }

    public static Short getShort(ResultSet rs, String column) throws SQLException {
        short value = rs.getShort(column);
        return rs.wasNull() ? null : value;
    }

    public static Byte getByte(ResultSet rs, String column) throws SQLException {
        byte value = rs.getByte(column);
        return rs.wasNull() ? null : value;
    }
}
