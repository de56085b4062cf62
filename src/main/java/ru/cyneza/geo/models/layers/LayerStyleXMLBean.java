/*
 * Persistent wrapper storing a Style as XML under a style name, the counterpart of
 * GCDescriptorXMLBean for styles.
 */
package ru.cyneza.geo.models.layers;

import javax.persistence.Entity;

import ru.cyneza.geo.models.XMLEntityBean;
import ru.cyneza.geo.models.serialization.BeanFactory;
import ru.cyneza.geo.models.serialization.PatternFactory;

/**
 * A layer style stored as XML under its style name.
 */
@Entity
public class LayerStyleXMLBean extends XMLEntityBean<Style> {

    private static final long serialVersionUID = 1L;

    private String styleName;

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    // Style is an interface, so the XML names the class that implements it and needs no alias.
    @Override
    protected void setAliases(BeanFactory<String> bf) {
    }

    /**
     * Left empty like the BeanFactory overload, so reading applies no alias either, and the names
     * written and read stay the same.
     */
    @Override
    protected void setAliases(PatternFactory<String> pf) {
    }
}
