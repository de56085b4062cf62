/*
 * Edits an entity parameter through a text field. Before render, the text is set to the named
 * property of the current value, or to empty text when there is none. On submit, the id posted
 * under elementName is turned back into an entity by the encoder and written to the bound value.
 */
package ru.cyneza.geo.web.coretapesry.components;

import com.googlecode.daosupport.models.EntityBean;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ValueEncoder;
import org.apache.tapestry5.annotations.Parameter;

/**
 * A text field that picks one entity: the page's script asks the "autocomlete" event for the
 * entities whose property starts with the typed text, and the chosen entity's encoded id is
 * submitted.
 */
public class BeanAutocompleter extends AbstractBeanAutocompleter {

    @Parameter(required = true, principal = true, autoconnect = true)
    private Object value;

    void setupRender() {
        try {
            // BeanUtils.getProperty gives the property as a String. A null value shows empty text
            // instead of being looked up.
            setBeanValue(value == null ? "" : BeanUtils.getProperty(value, getProp()));
        } catch (Exception e) {
            // Any reflection failure, for example a property name the bean lacks, stops the render
            // with the property name and the bean in the message.
            throw new IllegalStateException("No property " + getProp() + " in " + value, e);
        }
    }

    @Override
    public Long getBeanId() {
        // Casts the value to EntityBean<Long>, so a value of another type fails here.
        return value == null ? null : ((EntityBean<Long>) value).getId();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void processSubmission(String elementName) {
        String id = getRequest().getParameter(elementName);
        // isBlank() is true for a missing parameter as well as an empty one, and both clear the
        // value to null.
        value = StringUtils.isBlank(id) ? null : ((ValueEncoder<Object>) getEncoder()).toValue(id);
    }
}
