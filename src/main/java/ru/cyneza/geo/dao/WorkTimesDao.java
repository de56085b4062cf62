/*
 * Data access for WorkTimes, adding lookup of a record by its four Integer time bounds.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.WorkTimes;

public interface WorkTimesDao extends Dao<WorkTimes> {

    WorkTimes getWorkTimesByTime(Integer beginWork, Integer endWork, Integer beginLunch, Integer endLunch);
}
