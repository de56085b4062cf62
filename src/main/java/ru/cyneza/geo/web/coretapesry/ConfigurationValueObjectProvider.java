/*
 * Lets Tapestry inject values read from the JS configuration.
 */
package ru.cyneza.geo.web.coretapesry;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.ioc.AnnotationProvider;
import org.apache.tapestry5.ioc.ObjectLocator;
import org.apache.tapestry5.ioc.ObjectProvider;

public class ConfigurationValueObjectProvider implements ObjectProvider {

	private final Configuration jsConfiguration;

	public ConfigurationValueObjectProvider(Configuration jsConfiguration) {

		this.jsConfiguration = jsConfiguration;

	}

	@Override
	public <T> T provide(Class<T> objectType, AnnotationProvider annotationProvider, ObjectLocator locator) {

		ConfigurationValue annotation = annotationProvider.getAnnotation(ConfigurationValue.class);

		// Null tells Tapestry this provider doesn't handle the injection point, so other providers
		// are tried.
		if (annotation == null) {

			return null;
		}

		// The annotation's value is the configuration key, read as the injected type.
		T value = jsConfiguration.<T> get(objectType, annotation.value());

		return value;

	}

}
