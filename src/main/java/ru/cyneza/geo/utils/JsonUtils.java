/*
 * Fills an array of beans from a JSON array of objects. The bean's setters are found once through
 * java.beans introspection and keyed by property name. Each JSON object then gets a new instance,
 * and every key that matches a setter goes through convert, which coerces JSON numbers and strings
 * to the setter's parameter type. Reflection failures are rethrown as IllegalArgumentException. A
 * parse failure in convert is not wrapped.
 */
package ru.cyneza.geo.utils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.tapestry5.json.JSONArray;
import org.apache.tapestry5.json.JSONObject;

/**
 * Turns JSON sent by the pages' scripts into beans.
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * One bean of the class per object of the array, made with its no-argument constructor (which
     * may be private, as may the class) and filled through the setter of each key; keys without a
     * setter are skipped, JSON null gives null. Numbers and strings are converted to the setter's
     * type, e.g. "12" or 12 to a Long.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] parseArray(JSONArray array, Class<T> clazz) {
        // The result has exactly as many slots as the JSON array has elements, and every slot is
        // filled in index order.
        T[] result = (T[]) Array.newInstance(clazz, array.length());
        Map<String, Method> setters = setters(clazz);
        try {
            // A class without a no-argument constructor throws NoSuchMethodException here, which
            // becomes the IllegalArgumentException below.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (int i = 0; i < array.length(); i++) {
                // Throws if an element is not a JSON object, e.g. a bare number in the array.
                JSONObject object = array.getJSONObject(i);
                T bean = constructor.newInstance();
                for (String key : object.keys()) {
                    Method setter = setters.get(key);
                    if (setter != null) {
                        Object value = convert(object.get(key), setter.getParameterTypes()[0]);
                        // Passing null to a primitive parameter would make invoke throw. In that
                        // case the call is skipped and the field keeps its default, so "" for an
                        // int property leaves 0.
                        if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                            setter.invoke(bean, value);
                        }
                    }
                }
                result[i] = bean;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't fill " + clazz.getName() + " from JSON", e);
        }
        return result;
    }

    private static Map<String, Method> setters(Class<?> clazz) {
        Map<String, Method> result = new HashMap<String, Method>();
        try {
            // Introspector derives property names from the setters, including inherited ones, e.g.
            // setMinX becomes key "minX".
            for (PropertyDescriptor property : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
                Method setter = property.getWriteMethod();
                if (setter != null) {
                    // Made accessible so that a public setter declared in a non-public class can
                    // still be invoked.
                    setter.setAccessible(true);
                    result.put(property.getName(), setter);
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(clazz.getName() + " is not a bean", e);
        }
        return result;
    }

    private static Object convert(Object value, Class<?> type) {
        // Both a Java null and the JSON null marker count as no value.
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }
        // isInstance is never true for a primitive type, so a Long bound for a long setter
        // continues to the conversion below and comes back boxed.
        if (type.isInstance(value)) {
            return value;
        }
        String text = value.toString();
        if (type == String.class) {
            return text;
        }
        // An empty string gives null for every non-String type.
        if (text.isEmpty()) {
            return null;
        }
        if (type == Long.class || type == long.class) {
            // A number is narrowed, e.g. 12.7 becomes 12. Text must parse exactly, so "12.7"
            // throws NumberFormatException.
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
        }
        if (type == Integer.class || type == int.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
        }
        if (type == Double.class || type == double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
        }
        if (type == Float.class || type == float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(text);
        }
        if (type == Boolean.class || type == boolean.class) {
            // Any text other than "true", in any letter case, gives false, e.g. "1" or "yes".
            return Boolean.valueOf(text);
        }
        // Every type not listed above ends here, e.g. enums, dates and nested beans.
        throw new IllegalArgumentException("Can't set a " + type.getName() + " from JSON value " + text);
    }
}
