/*
 * Hooks that generated entity proxies run before each overridden getter and setter. A getter
 * triggers loading of a lazy association through the persistent context. Any setter marks the
 * entity dirty.
 */
package ru.cyneza.geo.orm;

import ru.cyneza.geo.orm.associations.AssociationType;
import ru.cyneza.geo.orm.metadata.PropertyMetaData;

public class Interceptor {
    private PersistentContext persistentContext;

    public Interceptor(PersistentContext persistentContext) {
        setPersistentContext(persistentContext);
    }

    public void interceptGetter(String propertyName, EntityProxy handler) {
        PropertyMetaData pmd = handler.getClassMetaData().getProperty(propertyName);
        if (pmd.isAssociation() && pmd.isLazy()) {
            persistentContext.loadAssociation(pmd, handler);
        }
    }

    public void interceptSetter(String propertyName, EntityProxy handler) {
        PropertyMetaData pmd = handler.getClassMetaData().getProperty(propertyName);
        // Setting a lazy belongs-to value directly supersedes the foreign key read from the row,
        // so the key is cleared and the property is marked loaded.
        if (pmd.isAssociation() && pmd.getAssociation().getType().equals(AssociationType.BELONGS_TO) && pmd.isLazy()) {
            PropertyInfo pi = handler.getPropertyInfos().get(propertyName);
            pi.setBelongsToKey(null);
            pi.setLoaded(true);
        }
        handler.getEntityState().setDirty(true);
    }

    public void setPersistentContext(PersistentContext persistentContext) {
        this.persistentContext = persistentContext;
    }

    public PersistentContext getPersistentContext() {
        return persistentContext;
    }
}
