/*
 * Names one table of the assembly's target database; subclasses attach extra data for a particular
 * table.
 */
package ru.cyneza.geo.assembler.copiers.descriptor;

/**
 * A table of the assembly's target database.
 */
public class DefaultTableDescriptor {

    private final String tableName;

    public DefaultTableDescriptor(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
