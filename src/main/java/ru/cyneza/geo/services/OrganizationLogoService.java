/*
 * Contract for a company's logo file. It gives the logo's URL, replaces the logo from raw bytes,
 * deletes it, and makes sure the storage folder exists.
 */
package ru.cyneza.geo.services;

import ru.cyneza.geo.models.AbstractOrganization;

/**
 * Logos of companies, kept as files.
 */
public interface OrganizationLogoService {

    /** URL of the company's logo, or null when it has none. */
    String getOrganizationLogo(AbstractOrganization abstractOrganization);

    void changeOrganizationLogo(AbstractOrganization abstractOrganization, byte[] byteArray);

    void deleteOrganizationLogo(AbstractOrganization abstractOrganization);

    /** Creates the logo folder when it is missing. */
    void checkDirectory();
}
