/*
 * Entity holding one module's value for one template parameter. Both links are required, and the
 * value is kept as a string whatever the parameter's kind.
 */
package ru.cyneza.geo.models.navigation;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * The value a module has for a template parameter.
 */
@Entity
public class NaviModuleParam extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne(optional = false)
    private Module module;

    /**
     * A wildcard type, so this can point at an analog or a digital template parameter alike.
     */
    @ManyToOne(optional = false)
    private NaviXMLTempletParam<?> templetParam;

    private String value;

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public NaviXMLTempletParam<?> getTempletParam() {
        return templetParam;
    }

    public void setTempletParam(NaviXMLTempletParam<?> templetParam) {
        this.templetParam = templetParam;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
