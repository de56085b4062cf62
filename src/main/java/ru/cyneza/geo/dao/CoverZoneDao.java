/*
 * Daosupport DAO of organizations' cover objects. It finds them for an organization, either all or
 * within one cover group type, and deletes by group type.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.coverzone.CoverGroupType;
import ru.cyneza.geo.models.coverzone.CoverObject;

public interface CoverZoneDao extends Dao<Long, CoverObject> {

    List<CoverObject> find(Organization organization, CoverGroupType group);
    List<CoverObject> find(Organization organization);
    void deleteCoverZoneGroup(CoverGroupType group);
}
