/*
 * Persistent wrapper that keeps a GeometryContainerDescriptor as XML text, found by name. The two
 * setAliases overloads, one taking a BeanFactory and one a PatternFactory, both call alias. The
 * element name written therefore matches the one read back.
 */
package ru.cyneza.geo.models.layers;

import javax.persistence.Entity;

import ru.cyneza.geo.models.XMLEntityBean;
import ru.cyneza.geo.models.serialization.BeanFactory;
import ru.cyneza.geo.models.serialization.PatternFactory;
import ru.cyneza.geo.models.serialization.XStreamBeanPatternFactory;

/**
 * A geometry container descriptor stored as XML under its name.
 */
@Entity
public class GCDescriptorXMLBean extends XMLEntityBean<GeometryContainerDescriptor> {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected void setAliases(BeanFactory<String> bf) {
        // Only XStream-backed factories get the alias. Any other factory is left untouched.
        if (bf instanceof XStreamBeanPatternFactory) {
            alias((XStreamBeanPatternFactory) bf);
        }
    }

    @Override
    protected void setAliases(PatternFactory<String> pf) {
        if (pf instanceof XStreamBeanPatternFactory) {
            alias((XStreamBeanPatternFactory) pf);
        }
    }

    // The element name is the simple class name, the same when writing and reading.
    private void alias(XStreamBeanPatternFactory factory) {
        factory.getxStream().alias(GeometryContainerDescriptor.class.getSimpleName(), GeometryContainerDescriptor.class);
    }
}
