/*
 * Wraps two reflective operations, creating an instance through Class.newInstance and reading a
 * bean property through commons-beanutils PropertyUtils. Each checked reflection exception is
 * rethrown as an IllegalStateException with the cause attached, so callers need no try blocks.
 */
package ru.cyneza.utils;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Reflection helpers that turn checked reflection failures into IllegalStateException.
 */
public class ReflectionUtils {

    /**
     * A new instance made with the public no-argument constructor.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            // An exception thrown by the constructor itself is not wrapped here, since
            // Class.newInstance passes it on unchanged.
            return clazz.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("Can't create " + clazz.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can't create " + clazz.getName(), e);
        }
    }

    /**
     * The value of the bean property (read through its getter) as text; null stays null.
     */
    public static String getStringProperty(Object bean, String property) {
        try {
            Object value = PropertyUtils.getProperty(bean, property);
            // toString makes any property type readable as text, e.g. an Integer 5 becomes "5".
            return value == null ? null : value.toString();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can't read " + property, e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Can't read " + property, e);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Can't read " + property, e);
        }
    }
}
