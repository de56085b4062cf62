// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// a DAO of entities T with ids K.
package com.googlecode.daosupport.dao;

import java.io.Serializable;

public interface Dao<K extends Serializable, T> {

    T findById(K id);

    void removeById(K id);

    Dao<?, ?> setResultLimit(int resultLimit);
}
