/*
 * Plain serializable bean holding a module card's title and description. The template parameter
 * classes register it in XStream under its simple class name.
 */
package ru.cyneza.geo.models.navigation;

import java.io.Serializable;

/**
 * Card settings of a navigation module, kept as XStream XML.
 */
public class ModuleCardConfig implements Serializable {
    private String title;

    private String description;

    private static final long serialVersionUID = 1L;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
