/*
 * Converts values between bean property types and database values in both directions.
 * dbTypeToObject reads the target property's type through PropertyUtils: it turns an Integer into
 * an enum constant by ordinal, a Collection into the property's List, Set or Byte[] form, and a
 * byte[] into a Byte[] or a deserialized object. javaObjectToDbType goes the other way: enums
 * become their ordinal, and other Serializable values outside isPrimitiveType become
 * Java-serialized bytes.
 */
package ru.cyneza.geo.orm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;

public class TypesConverter {

    /**
     * Values of any other type, and null, come back unchanged.
     */
    public static Object dbTypeToObject(Object bean, String name, Object value) throws IOException,
            IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
        if (value instanceof Integer) {
            value = checkToEnum(bean, name, (Integer) value);
        } else if (value instanceof Collection<?>) {
            value = castCollection(bean, name, (Collection<?>) value);
        } else if (value instanceof byte[]) {
            value = castArray(bean, name, (byte[]) value);
        }
        return value;
    }

    private static Object checkToEnum(Object bean, String name, Integer value) throws IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        Class<?> property = PropertyUtils.getPropertyType(bean, name);
        if (Enum.class.isAssignableFrom(property)) {
            @SuppressWarnings("unchecked")
            Class<? extends Enum<?>> propEnum = (Class<? extends Enum<?>>) property;
            // Matching is by ordinal, the same number convertToDbEnum writes, so reordering the
            // constants changes what stored numbers mean; a value of 5 on an enum with three
            // constants throws.
            for (Enum<?> constant : propEnum.getEnumConstants()) {
                if (constant.ordinal() == value) return constant;
            }
            throw new IllegalArgumentException("Enum " + propEnum.getCanonicalName() + " doesn`t have constant "
                    + value);
        }
        // A property that is not an enum keeps the Integer as it is.
        return value;
    }

    private static Object castArray(Object bean, String name, byte[] value) throws IOException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
        Class<?> property = PropertyUtils.getPropertyType(bean, name);
        // Bytes are Java-deserialized only when the property is Serializable and not itself
        // byte[] or Byte[].
        if (Byte[].class.isAssignableFrom(property)) {
            return ArrayUtils.toObject(value);
        }
        if (!byte[].class.isAssignableFrom(property) && Serializable.class.isAssignableFrom(property)) {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(value));
            Object readed = in.readObject();
            in.close();
            return readed;
        }
        return value;
    }

    private static Object castCollection(Object bean, String name, Collection<?> value) throws IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        Class<?> property = PropertyUtils.getPropertyType(bean, name);
        // A List property given a collection that is not a List gets an ArrayList copy, while one
        // that is already a List is returned as is; Set works the same way with a HashSet.
        if (List.class.isAssignableFrom(property) && !(value instanceof List)) {
            return new ArrayList<Object>(value);
        } else if (Set.class.isAssignableFrom(property) && !(value instanceof Set)) {
            return new HashSet<Object>(value);
        } else if (Byte[].class.isAssignableFrom(property)) {
            Byte[] result = new Byte[value.size()];
            int i = 0;
            for (Object element : value) {
                // Each element must be a Number; byteValue keeps the low eight bits, so 300
                // becomes 44, and null elements stay null.
                result[i++] = element == null ? null : Byte.valueOf(((Number) element).byteValue());
            }
            return result;
        }
        return value;
    }

    public static Object javaObjectToDbType(Object value) throws IOException {
        // The Integer produced here passes the check below unchanged, because Integer is listed in
        // isPrimitiveType.
        if (value instanceof Enum<?>) {
            value = convertToDbEnum((Enum<?>) value);
        } else if (value instanceof Collection) {
            if (!(value instanceof Serializable)) {
                throw new IllegalStateException("Collection " + value.getClass().getCanonicalName()
                        + " can`t be serialized");
            }
            // The resulting byte[] is Serializable as an array but is listed in isPrimitiveType,
            // so the step below does not serialize it a second time.
            value = convertToDbSerializable((Serializable) value);
        }
        // Any other Serializable value not listed in isPrimitiveType, such as a Character or a
        // BigDecimal, is stored as serialized bytes, while Date and String pass through.
        if (value instanceof Serializable && !isPrimitiveType(value)) {
            value = convertToDbSerializable((Serializable) value);
        }
        return value;
    }

    private static Object convertToDbSerializable(Serializable value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Lists the types that are handed to the database as they are.
     */
    private static boolean isPrimitiveType(Object object) {
        return object instanceof Boolean || object instanceof Byte || object instanceof Short
                || object instanceof Integer || object instanceof Long || object instanceof Float
                || object instanceof Double || object instanceof String || object instanceof byte[]
                || object instanceof Byte[] || object instanceof Date;
    }

    private static Object convertToDbEnum(Enum<?> value) {
        return new Integer(value.ordinal());
    }

}
