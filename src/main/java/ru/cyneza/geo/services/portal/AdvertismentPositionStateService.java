/*
 * Answers hasActivAdminCommentPosition for an organization at the current time.
 */
package ru.cyneza.geo.services.portal;

import ru.cyneza.geo.models.Organization;

/**
 * Which paid positions an organization holds now.
 */
public interface AdvertismentPositionStateService {

    boolean hasActivAdminCommentPosition(Organization organization);
}
