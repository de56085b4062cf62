/*
 * Data access for OrganizationMarks, adding an integer rating and the marks record per
 * organization id, and the highest-rated organizations for given tags and town ids.
 */
package ru.cyneza.geo.dao;

import java.util.List;

import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationMarks;
import ru.cyneza.geo.models.Tag;

public interface OrganizationMarksDao extends Dao<OrganizationMarks> {

    int getRating(Long organizationId);
    OrganizationMarks findForOrganization(Long organizationId);
    List<Organization> getOrganizationWithHighestRating(List<Tag> tags, List<Long> towns);
}
