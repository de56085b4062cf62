/*
 * A Dao over DomenName with Long ids, adding lookups by organization id and by name, returning one
 * match or all.
 */
package ru.cyneza.geo;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;

import ru.cyneza.geo.models.organization.DomenName;

public interface DomenNameDao extends Dao<Long, DomenName> {

    DomenName getDomenNameByOrganization(long orgId);
    DomenName getDomenByName(String name);
    List<DomenName> getDomensByName(String name);
}
