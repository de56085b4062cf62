// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// an entity with an identifier of type K.
package com.googlecode.daosupport.models;

import java.io.Serializable;

public interface EntityBean<K extends Serializable> extends Serializable {

    K getId();

    void setId(K id);
}
