/*
 * Form helper that takes a required Form, with getter and setter, and exposes an error property
 * for its template, inheriting page behaviour from LocalizedPageImpl.
 */
package ru.cyneza.geo.web.coretapesry.components;

import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;

import ru.cyneza.geo.web.coretapesry.pages.LocalizedPageImpl;

public class FormError extends LocalizedPageImpl {

    @Parameter(required = true)
    private Form form;

    @Property
    private String error;

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }
}
