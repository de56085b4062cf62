/*
 * Data access for OrganizationComment, adding save and read of a comment's text by organization
 * id.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.advertisment.OrganizationComment;

public interface OrganizationCommentDao extends Dao<OrganizationComment> {

    void saveComment(Long organizationId, String text);
    String getComment(Long organizationId);
}
