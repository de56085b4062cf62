/*
 * Extends SimpleCollectionEditor with a beanSelector parameter for LocaleTag values and exposes it
 * to the template as a property.
 */
package ru.cyneza.geo.web.coretapesry.components;

import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;

import ru.cyneza.geo.models.LocaleTag;

public class FilterCollectionEditor extends SimpleCollectionEditor {

    @Parameter
    @Property
    private AbstractBeanAutocompleter.BeanSelector<LocaleTag> beanSelector;

}
