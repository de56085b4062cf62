/*
 * Gives every banner position an image and an organization. Being abstract, it is stored only as
 * one of its subclasses.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.BinaryFileInDb;
import ru.cyneza.geo.models.Organization;

/**
 * A position that shows an image (a banner) of an organization.
 */
@Entity
public abstract class BannerPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    /**
     * Both links are optional in the mapping, so subclasses can be saved with either one missing.
     */
    @ManyToOne
    private BinaryFileInDb file;

    @ManyToOne
    private Organization organization;

    public BinaryFileInDb getFile() {
        return file;
    }

    public void setFile(BinaryFileInDb file) {
        this.file = file;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }
}
