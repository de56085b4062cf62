/*
 * Static helpers that copy a collection into a new list, either as a plain copy, as numbers
 * converted to longs, or as entity ids, each keeping the source's iteration order.
 */
package ru.cyneza.geo.dao.utils.helper;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionHelper
{
    public static <T> List<T> collectionToList(Collection<T> collection)
    {
        List<T> result = new ArrayList<>(collection.size());
        result.addAll(collection);
        return result;
    }

    public static List<Long> toLongList(Collection<? extends Number> collection)
    {
        List<Long> result = new ArrayList<>(collection.size());
        for (Number value : collection)
        {
            // longValue drops any fraction, so 2.9 becomes 2.
            result.add(value.longValue());
        }

        return result;
    }

    public static List<Long> getEntityBeanIds(Collection<? extends EntityBeanSeq> collection)
    {
        List<Long> result = new ArrayList<>(collection.size());
        for (EntityBeanSeq been : collection)
        {
            result.add(been.getId());
        }
        return result;
    }
}
