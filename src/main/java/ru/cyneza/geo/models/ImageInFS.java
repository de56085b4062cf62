/*
 * Entity whose stored row has only the inherited fields; the image data itself lives outside the
 * database, keyed by the id.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * An image kept in the file storage under its id; the bytes are only carried until the storage saves them.
 */
@Entity
public class ImageInFS extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so JPA never writes or loads these bytes; on an instance loaded from the database
     * they are null until set.
     */
    @Transient
    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
