/*
 * Records one compiled position's class name and its written values, taken from a flat name/value
 * array and kept in order for the log.
 */
package ru.cyneza.geo.assembler.copiers.advertisment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one compiled advertisement position wrote: its class and its name/value pairs.
 */
public class PositionStatistics {

    private final String positionClassName;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    /**
     * @param nameValuePairs names and values one after another, e.g. {"width", "120", "heigth", "60"}
     */
    public PositionStatistics(String positionClassName, String[] nameValuePairs) {
        this.positionClassName = positionClassName;
        // Pairs are read two at a time, so a trailing name without a value is dropped, e.g. {"a",
        // "1", "b"} gives {a=1}. A repeated name takes its last value but keeps the place of its
        // first appearance.
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            values.put(nameValuePairs[i], nameValuePairs[i + 1]);
        }
    }

    public String getPositionClassName() {
        return positionClassName;
    }

    public Map<String, String> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return positionClassName + " " + values;
    }
}
