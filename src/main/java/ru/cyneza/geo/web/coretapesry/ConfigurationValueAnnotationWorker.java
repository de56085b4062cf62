/*
 * Fills component fields marked with ConfigurationValue from the shared Configuration while
 * Tapestry transforms component classes. For each marked field, transform claims it, resolves its
 * declared type to a class, reads the value stored under the annotation's key and injects that
 * value into the field.
 */
package ru.cyneza.geo.web.coretapesry;

import java.util.List;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.ioc.services.ClassFactory;
import org.apache.tapestry5.model.MutableComponentModel;
import org.apache.tapestry5.services.ClassTransformation;
import org.apache.tapestry5.services.ComponentClassTransformWorker;
import org.apache.tapestry5.services.TransformUtils;

/**
 * Worker/transformer which instantiates values for fields decorated with the @{@link ConfigurationValue} annotation.
 */
public class ConfigurationValueAnnotationWorker implements ComponentClassTransformWorker {

	/** Expected by constructor. */
	private final Configuration configuration;

	/** Class loader used to resolve the types of annotated fields. */
	private final ClassLoader classLoader;

	/**
	 * @param configuration
	 *            constructor parameter. Must not be null.
	 */
	public ConfigurationValueAnnotationWorker(Configuration configuration, @InjectService("classFactory") ClassFactory servicesLayerClassFactory) {

		this.configuration = configuration;

		// This loader, taken from the services-layer class factory, resolves the field type names.
		this.classLoader = servicesLayerClassFactory.getClassLoader();

	}

	@Override
	public void transform(ClassTransformation transformation, MutableComponentModel model) {

		List<String> names = transformation.findFieldsWithAnnotation(ConfigurationValue.class);

		if (names.isEmpty()) {

			return;
		}

		for (String name : names) {

			ConfigurationValue annotation = transformation.getFieldAnnotation(name, ConfigurationValue.class);

			// Claiming the field reserves it for this worker.
			transformation.claimField(name, annotation);

			String typeName = transformation.getFieldType(name);

			Object value = null;

			Class<?> type = null;

			try {

				// A primitive name such as "int" becomes its wrapper, "java.lang.Integer", so
				// loadClass can find it.
				type = classLoader.loadClass(TransformUtils.getWrapperTypeName(typeName));

			} catch (ClassNotFoundException ex) {

				throw new RuntimeException(ex);
			}

			// The value is read once, when the class is transformed.
			value = configuration.get(type, annotation.value());

			transformation.injectField(name, value);

		}

	}

}
