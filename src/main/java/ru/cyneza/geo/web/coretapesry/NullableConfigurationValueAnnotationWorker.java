/*
 * Sets component fields marked NullableConfigurationValue from the configuration while the
 * component class is transformed. Each value is looked up once per class, not per request.
 */
package ru.cyneza.geo.web.coretapesry;

import java.util.List;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.model.MutableComponentModel;
import org.apache.tapestry5.services.ClassTransformation;
import org.apache.tapestry5.services.ComponentClassTransformWorker;

/**
 * Injects the configuration value under the key of {@link NullableConfigurationValue} into the
 * component field, or null when the key is absent.
 */
public class NullableConfigurationValueAnnotationWorker implements ComponentClassTransformWorker {

    private final Configuration configuration;

    public NullableConfigurationValueAnnotationWorker(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void transform(ClassTransformation transformation, MutableComponentModel model) {
        List<String> names = transformation.findFieldsWithAnnotation(NullableConfigurationValue.class);
        for (String name : names) {
            NullableConfigurationValue annotation = transformation.getFieldAnnotation(name,
                    NullableConfigurationValue.class);
            // The field is claimed even when nothing is injected, so later workers such as
            // UnclaimedField leave it alone.
            transformation.claimField(name, annotation);
            Class<?> type = transformation.toClass(transformation.getFieldType(name));
            // The value is looked up as the field's declared type; a null result means no
            // injection, and the field keeps its default of null.
            Object value = configuration.find(type, annotation.value());
            if (value != null) {
                transformation.injectField(name, value);
            }
        }
    }
}
