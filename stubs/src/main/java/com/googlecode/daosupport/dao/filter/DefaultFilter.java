// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// the conditions of a GenericDao query, joined with "and".
package com.googlecode.daosupport.dao.filter;

import java.util.ArrayList;
import java.util.List;

public class DefaultFilter {

    private final List<String> conditions = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public DefaultFilter eq(String property, Object value) {
        return add("o." + property + " = :p" + values.size(), value);
    }

    public DefaultFilter ilike(String property, String pattern) {
        return add("lower(o." + property + ") like :p" + values.size(), pattern.toLowerCase());
    }

    private DefaultFilter add(String condition, Object value) {
        conditions.add(condition);
        values.add(value);
        return this;
    }

    public List<String> getConditions() {
        return conditions;
    }

    public List<Object> getValues() {
        return values;
    }
}
