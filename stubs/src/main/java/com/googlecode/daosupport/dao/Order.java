// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// the sort order of a GenericDao query.
package com.googlecode.daosupport.dao;

public class Order {

    private final String property;
    private final boolean ascending;

    private Order(String property, boolean ascending) {
        this.property = property;
        this.ascending = ascending;
    }

    public static Order asc(String property) {
        return new Order(property, true);
    }

    public static Order desc(String property) {
        return new Order(property, false);
    }

    public String getProperty() {
        return property;
    }

    public boolean isAscending() {
        return ascending;
    }
}
