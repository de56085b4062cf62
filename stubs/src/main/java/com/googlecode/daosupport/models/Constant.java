// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// a named constant stored as a row, its name being the id.
package com.googlecode.daosupport.models;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class Constant implements EntityBean<String> {

    private static final long serialVersionUID = 1L;

    @Id
    private String id;

    @Column(length = 4000)
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
