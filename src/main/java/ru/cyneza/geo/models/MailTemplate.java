/*
 * Persistent mail template holding a subject and a body, selected by branch, template type and
 * language.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Type;

@Entity
public class MailTemplate extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String subject;

    /**
     * Hibernate's TextType maps the body to a long text column rather than a CLOB.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String body;

    /**
     * A branch may have a template of each type and language.
     */
    @ManyToOne
    private RSBranch branch;

    /**
     * Stored as the constant's name, so renaming a MailTemplateType constant orphans rows already
     * saved under the old name.
     */
    @Enumerated(EnumType.STRING)
    private MailTemplateType templateType;

    private String language;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public RSBranch getBranch() {
        return branch;
    }

    public void setBranch(RSBranch branch) {
        this.branch = branch;
    }

    public void setTemplateType(MailTemplateType templateType) {
            this.templateType = templateType;
    }

    public MailTemplateType getTemplateType() {
            return templateType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
