/*
 * Describes a card tab by its image, plus a tag or a URL for it to open.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.BinaryFileInDb;
import ru.cyneza.geo.models.Tag;

/**
 * A tab of the organization's card with an image, opening a tag or a URL.
 */
@Entity
public class AdvertismentTabPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private BinaryFileInDb file;

    /**
     * Tag and url are both optional, and nothing here checks that exactly one is set, so readers
     * must handle both, either or none.
     */
    @ManyToOne
    private Tag tag;

    private String url;

    public BinaryFileInDb getFile() {
        return file;
    }

    public void setFile(BinaryFileInDb file) {
        this.file = file;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
