/*
 * Backs a Tapestry AjaxFormLoop over input rows whose count changes in the browser. Each row is an
 * InputHolder whose key comes from a counter. The loop sends keys out through getEncoder() and
 * turns submitted keys back into rows, creating rows it hasn't seen. After submit, getResultList()
 * collects the non-null values coerced to T.
 */
package ru.cyneza.geo.web.utils.tapestry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.tapestry5.ValueEncoder;
import org.apache.tapestry5.ioc.services.TypeCoercer;

/**
 * The rows of an AjaxFormLoop of input fields. A field writes what it got (e.g. an uploaded file)
 * into its row; getResultList() gives the rows' values coerced to T.
 */
public class AjaxListHolder<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final TypeCoercer typeCoercer;

    private final Class<T> clazz;

    private final List<InputHolder<T>> list = new ArrayList<InputHolder<T>>();

    /**
     * The last key handed out. It only grows, so keys stay unique within a holder even after rows
     * are removed.
     */
    private int lastKey;

    public AjaxListHolder(TypeCoercer typeCoercer, Class<T> clazz) {
        this.typeCoercer = typeCoercer;
        this.clazz = clazz;
    }

    public InputHolder<T> addRow() {
        InputHolder<T> row = new InputHolder<T>(++lastKey);
        list.add(row);
        return row;
    }

    /**
     * InputHolder does not override equals, so this removes that very row object.
     */
    public void removeRow(InputHolder<T> row) {
        list.remove(row);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect the holder.
     */
    public List<InputHolder<T>> getList() {
        return list;
    }

    /**
     * The values of the rows that got one, as T.
     */
    public List<T> getResultList() {
        // Rows without a value are skipped, so the result can be shorter than the row list. A
        // value that TypeCoercer can't coerce to clazz makes the call fail.
        List<T> result = new ArrayList<T>();
        for (InputHolder<T> row : list) {
            Object value = row.getValue();
            if (value != null) {
                result.add(typeCoercer.coerce(value, clazz));
            }
        }
        return result;
    }

    /**
     * Rows go to the client as their keys; a key the holder doesn't know (a row added in the
     * browser) comes back as a new row.
     */
    public ValueEncoder<InputHolder<T>> getEncoder() {
        return new ValueEncoder<InputHolder<T>>() {
            @Override
            public String toClient(InputHolder<T> value) {
                return String.valueOf(value.getKey());
            }

            @Override
            public InputHolder<T> toValue(String clientValue) {
                // A client value that is not a number throws NumberFormatException.
                int key = Integer.parseInt(clientValue);
                for (InputHolder<T> row : list) {
                    if (row.getKey() == key) {
                        return row;
                    }
                }
                // The new row gets the next counter key, not the client's key. For example, client
                // key 7 with lastKey at 3 yields a row with key 4.
                return addRow();
            }
        };
    }
}
