/*
 * Entity for one message received from a navigation module: the module it came from, which is
 * required, the time it arrived and its raw text.
 */
package ru.cyneza.geo.models.navigation;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * A message received from a navigation module.
 */
@Entity
public class NaviMessage extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * optional = false: a message cannot be saved without its module.
     */
    @ManyToOne(optional = false)
    private Module module;

    /**
     * Nothing here sets this time, so the code that stores a message must fill it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date receivedAt;

    /**
     * Text column through Hibernate's TextType, so message length is not bound by a varchar size.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public Date getReceivedAt() {
        return receivedAt;
    }

    public void setReceivedAt(Date receivedAt) {
        this.receivedAt = receivedAt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
