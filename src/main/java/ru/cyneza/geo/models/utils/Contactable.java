/*
 * Contract shared by an organization's contact entities. Value, type and comment are text, and the
 * type has only a getter here.
 */
package ru.cyneza.geo.models.utils;

import ru.cyneza.geo.models.Organization;

/**
 * A contact of an organization: a value of some type with a comment.
 */
public interface Contactable {

    String getValue();

    void setValue(String value);

    String getType();

    String getComment();

    void setComment(String comment);

    Organization getOrganization();

    void setOrganization(Organization organization);
}
