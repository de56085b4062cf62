/*
 * Data access for Sequence, adding lookup of a named counter.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.Sequence;

public interface SequenceDao extends Dao<Sequence> {

    /**
     * The named counter, created at 0 when there is none.
     */
    Sequence findByName(String name);
}
