/*
 * Holds the SQL string, the result class and the positional parameters together so that a caller
 * can run the query later; it only stores what it is given.
 */
package ru.cyneza.geo.orm;

public class RunnableQuery<T> {
    private String sql;
    private Class<T> clazz;
    private Object[] parameters;

    public RunnableQuery(Class<T> clazz, String sql, Object[] parameters) {
        this.clazz = clazz;
        this.sql = sql;
        this.parameters = parameters;
    }

    public String getSql() {
        return sql;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public Object[] getParameters() {
        return parameters;
    }
}
