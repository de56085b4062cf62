/*
 * Lists the table-sharing strategies: JPA's three plus NONE.
 */
package ru.cyneza.geo.orm;

/**
 * How a class shares tables with its subclasses. NONE is a plain class without inheritance.
 */
public enum InheritedStrategy {
    SINGLE_TABLE, JOINED, TABLE_PER_CLASS, NONE
}
