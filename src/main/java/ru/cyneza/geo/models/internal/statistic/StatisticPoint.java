/*
 * Pairs a date with a count, with no setters. The Date is returned as stored, so a caller who
 * changes it changes the point.
 */
package ru.cyneza.geo.models.internal.statistic;

import java.util.Date;

/**
 * Visits counted on one date.
 */
public class StatisticPoint {
    private Date date;

    private long value;

    public StatisticPoint(Date date, long value) {
        this.date = date;
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public long getValue() {
        return value;
    }
}
