/*
 * Digital-input template parameter. Its only code aliases ModuleCardConfig in XStream, so the XML
 * element is named ModuleCardConfig rather than the fully qualified class name.
 */
package ru.cyneza.geo.models.navigation;

import com.thoughtworks.xstream.XStream;

import javax.persistence.Entity;

/**
 * A template parameter read from an digital input of a module.
 */
@Entity
public class NaviXMLTempletDigitalParam extends NaviXMLTempletParam<ModuleCardConfig> {
    private static final long serialVersionUID = 1L;

    @Override
    protected void setAliases(XStream xStream) {
        xStream.alias(ModuleCardConfig.class.getSimpleName(), ModuleCardConfig.class);
    }
}
