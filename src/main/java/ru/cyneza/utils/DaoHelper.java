/*
 * Turns entity lists into lists of their ids and Long lists into primitive arrays.
 */
package ru.cyneza.utils;

import com.googlecode.daosupport.models.EntityBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public class DaoHelper {

    /**
     * Keeps list order and size. A null element yields a null id at the same position.
     */
    public static List<Long> toIdList(List<? extends EntityBean<Long>> list) {
        return new ArrayList<Long>(CollectionUtils.collect(list, new Transformer() {

            @SuppressWarnings("unchecked")
            @Override
            public Object transform(Object o) {
                if (o == null) {
                    return null;
                }
                return ((EntityBean<Long>) o).getId();
            }
        }));
    }

    /**
     * A null list gives null. A null element throws NullPointerException when it is unboxed into
     * the array.
     */
    public static long[] toLittleLong(List<Long> list) {
        if (list == null) {
            return null;
        }

        long[] r = new long[list.size()];

        for (int i = 0; i < list.size(); i++) {
            r[i] = list.get(i);
        }

        return r;
    }

}
