/*
 * Attaches an article, held in a BinaryFileInDb row, to a position.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.BinaryFileInDb;

/**
 * An article about the organization.
 */
@Entity
public class ArticlePosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    /**
     * Optional in the mapping, so an article position may be saved without a file.
     */
    @ManyToOne
    private BinaryFileInDb file;

    public BinaryFileInDb getFile() {
        return file;
    }

    public void setFile(BinaryFileInDb file) {
        this.file = file;
    }
}
