/*
 * Converts between a parameter bean and a Tapestry event context laid out as alternating name and
 * value entries. createContext reads every property whose declared field carries @ContextName and
 * emits the annotation value followed by the property value. buildParamsObject reverses this: it
 * finds each annotated name with getIndex and passes the entry after it to the setter. Both look
 * fields up with getDeclaredField, so only fields declared on the class itself take part.
 * Inherited fields and properties without a field are skipped.
 */
package ru.cyneza.geo.web.utils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tapestry5.EventContext;

import ru.cyneza.geo.dao.utils.ContextName;
import ru.cyneza.utils.ReflectionUtils;

public class ContextUtils {

    public static <T> T buildParamsObject(Class<T> clazz, EventContext ec) {
        try {
            T result = ReflectionUtils.newInstance(clazz);
            PropertyDescriptor[] pmds = PropertyUtils.getPropertyDescriptors(clazz);
            for (PropertyDescriptor pmd : pmds) {
                // Lookup the field by name
                Field field;
                try {
                    field = clazz.getDeclaredField(pmd.getName());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                ContextName contextName = field.getAnnotation(ContextName.class);
                if (contextName != null) {
                    // -1 means the name is absent, or is the last entry with no value after it.
                    // The property then keeps the value the new instance gave it.
                    int index = getIndex(ec, contextName.value());
                    if (index != -1) {
                        Method wm = pmd.getWriteMethod();
                        // A missing setter raises a RuntimeException, which the outer catch wraps
                        // again with the conversion message.
                        if (wm == null)
                            throw new RuntimeException(String.format("No setter for property %s.%s", clazz.getName(), pmd.getName()));
                        // The EventContext converts the value entry to the field's declared type.
                        Object value = ec.get(field.getType(), index);
                        wm.invoke(result, value);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException("Can't convert event context to params value object", e);
        }
    }

    public static Object[] createContext(Object params) {
        List<Object> result = new ArrayList<Object>();
        // A null bean gives an empty context.
        if (params == null) return result.toArray();
        try {
            PropertyDescriptor[] pmds = PropertyUtils.getPropertyDescriptors(params);
            for (PropertyDescriptor pmd : pmds) {
                // Lookup the field by name
                Field field;
                try {
                    field = params.getClass().getDeclaredField(pmd.getName());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                ContextName contextName = field.getAnnotation(ContextName.class);
                if (contextName != null) {
                    Method rm = pmd.getReadMethod();
                    Object value = rm.invoke(params);
                    // A null value is left out together with its name, so buildParamsObject leaves
                    // that property untouched.
                    if (value != null) {
                        result.add(contextName.value());
                        result.add(value);
                    }
                }
            }
            return result.toArray();
        } catch (Exception e) {
            throw new RuntimeException("Can't create context from params value object", e);
        }
    }

    public static int getIndex(EventContext ec, String paramName) {
        // Every entry, values included, is read as a String and compared, and the first match
        // wins. For the context city, 5, page, 2, a lookup of page returns 3.
        for (int i = 0; i < ec.getCount(); i++) {
            String name = ec.get(String.class, i);
            if (name.equals(paramName)) {
                if (i + 1 < ec.getCount()) {
                    return i + 1;
                }
            }
        }
        return -1;
    }
}
