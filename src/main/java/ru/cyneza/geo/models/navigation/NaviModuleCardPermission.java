/*
 * Entity granting one role access to the card of one module. editable tells whether that role may
 * also change the card, and both links are required.
 */
package ru.cyneza.geo.models.navigation;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.Role;

/**
 * What a role may do with the card of a module.
 */
@Entity
public class NaviModuleCardPermission extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    @ManyToOne(optional = false)
    private Module module;

    @ManyToOne(optional = false)
    private Role role;

    /**
     * Primitive boolean, so it is false on a new permission until set.
     */
    private boolean editable;

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
