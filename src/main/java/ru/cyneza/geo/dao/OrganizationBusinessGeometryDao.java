/*
 * Project Dao of an organization's business geometries, filtered by an int type code.
 */
package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationBusinessGeometry;

public interface OrganizationBusinessGeometryDao extends Dao<OrganizationBusinessGeometry> {

    List<OrganizationBusinessGeometry> findAllBuisnessGeometry(Organization organization, int type);
}
