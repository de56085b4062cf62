/*
 * A JPA entity that keeps file content in a large-object column, next to its content type and
 * extension.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * A file kept in the database with its content type and extension.
 */
@Entity
public class BinaryFileInDb extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Lob maps the byte array to a binary large-object column, so whole files fit. The getter
     * returns the stored array itself, not a copy.
     */
    @Lob
    private byte[] bytes;

    private String contentType;

    private String extension;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
