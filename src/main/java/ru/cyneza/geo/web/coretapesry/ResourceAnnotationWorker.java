/*
 * Resolves each component field marked javax.annotation.Resource to a registry service while the
 * class is transformed. The service is found by id and by the field's declared type, and the
 * result is injected as a fixed value.
 */
package ru.cyneza.geo.web.coretapesry;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.ObjectLocator;
import org.apache.tapestry5.model.MutableComponentModel;
import org.apache.tapestry5.services.ClassTransformation;
import org.apache.tapestry5.services.ComponentClassTransformWorker;

/**
 * Injects the service whose id is the {@link Resource#name()}, or else the field name, into
 * component fields marked with {@link Resource} (e.g. field "daoManager" gets service "DaoManager";
 * service ids ignore case).
 */
public class ResourceAnnotationWorker implements ComponentClassTransformWorker {

    private final ObjectLocator locator;

    public ResourceAnnotationWorker(ObjectLocator locator) {
        this.locator = locator;
    }

    @Override
    public void transform(ClassTransformation transformation, MutableComponentModel model) {
        List<String> names = transformation.findFieldsWithAnnotation(Resource.class);
        for (String name : names) {
            Resource annotation = transformation.getFieldAnnotation(name, Resource.class);
            // Claiming keeps Tapestry's UnclaimedField worker from turning the field into
            // per-request state.
            transformation.claimField(name, annotation);
            // An empty name, the annotation's default, falls back to the field name; @Resource on
            // field voteService with no name asks for id voteService.
            String serviceId = StringUtils.isEmpty(annotation.name()) ? name : annotation.name();
            Class<?> type = transformation.toClass(transformation.getFieldType(name));
            // The id and the field type must both fit a registered service; the lookup happens
            // during transformation, so a mismatch surfaces when the component class is first
            // loaded.
            transformation.injectField(name, locator.getService(serviceId, type));
        }
    }
}
