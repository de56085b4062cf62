/*
 * Describes one stored panorama of an organization: where its files lie (folder and file name),
 * its preview image and its creation time. The class implements EntityWithCreatedAtDate and
 * registers CreatedAtEntityListener for its lifecycle events, and that interface's
 * getCreatedAt/setCreatedAt pair is how createdAt is reached.
 */
package ru.cyneza.geo.models.widgets.panorama;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.EntityWithCreatedAtDate;
import ru.cyneza.geo.models.ImageInFS;
import ru.cyneza.geo.models.listeners.CreatedAtEntityListener;

/**
 * A panorama of an organization: its archive folder, file and preview image.
 */
@Entity
@EntityListeners(CreatedAtEntityListener.class)
public class PanoramaName extends EntityBeanSeq implements EntityWithCreatedAtDate {
    private static final long serialVersionUID = 1L;

    /**
     * Owning organization; nullable in the mapping.
     */
    @ManyToOne
    private AbstractOrganization abstractOrganization;

    /**
     * Folder and file name are kept as two separate strings that together locate the panorama
     * file; neither is checked here.
     */
    private String folderName;

    private String fileName;

    /**
     * Preview image, a nullable reference to an ImageInFS row.
     */
    @ManyToOne
    private ImageInFS image;

    /**
     * Stored as a full timestamp, date and time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    public AbstractOrganization getAbstractOrganization() {
        return abstractOrganization;
    }

    public void setAbstractOrganization(AbstractOrganization abstractOrganization) {
        this.abstractOrganization = abstractOrganization;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public ImageInFS getImage() {
        return image;
    }

    public void setImage(ImageInFS image) {
        this.image = image;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
