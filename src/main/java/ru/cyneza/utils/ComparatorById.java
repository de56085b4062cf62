/*
 * Orders entities with Long ids in ascending id order; a null entity or null id throws
 * NullPointerException.
 */
package ru.cyneza.utils;

import com.googlecode.daosupport.models.EntityBean;

import java.util.Comparator;

public class ComparatorById implements Comparator<EntityBean<Long>>{

	@Override
	public int compare(EntityBean<Long> o1, EntityBean<Long> o2) {
		
		return o1.getId().compareTo( o2.getId() );
	}

}
