/*
 * Data access for SimilarOrgShow keyed by Long, adding its lookup per organization and ids of
 * similar organizations by tags and branch, capped by maxResult.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;

import java.util.List;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.Tag;
import ru.cyneza.geo.models.widgets.similarorg.SimilarOrgShow;

public interface SimilarOrganizationsDao extends Dao<Long, SimilarOrgShow> {

    SimilarOrgShow getSimilarOrgShowsByOrganization(long orgId);
    List<Long> getSimilarOrganizations(Long id, List<Tag> tags, RSBranch rsbranch, int maxResult);
}
