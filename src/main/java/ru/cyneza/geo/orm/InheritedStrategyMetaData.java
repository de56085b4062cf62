/*
 * Holds the discriminator column name and value for a class mapped with an inheritance strategy;
 * ORMRowMapper reads the column name to choose each row's class when discriminators are used in
 * SQL.
 */
package ru.cyneza.geo.orm;

import java.io.Serializable;

public class InheritedStrategyMetaData implements Serializable {
    private static final long serialVersionUID = -4731095270103562096L;

    private String discriminatorColumn;

    private String discriminatorValue;

    public void setDiscriminatorColumn(String discriminator) {
        this.discriminatorColumn = discriminator;
    }

    public String getDiscriminatorColumn() {
        return discriminatorColumn;
    }

    public void setDiscriminatorValue(String discriminatorValue) {
        this.discriminatorValue = discriminatorValue;
    }

    public String getDiscriminatorValue() {
        return discriminatorValue;
    }
}
