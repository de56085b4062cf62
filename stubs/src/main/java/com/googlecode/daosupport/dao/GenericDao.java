// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// finds, saves and removes entities of any mapped class.
package com.googlecode.daosupport.dao;

import java.io.Serializable;
import java.util.List;

import com.googlecode.daosupport.dao.filter.DefaultFilter;

public interface GenericDao {

    <T> List<T> findAll(Class<T> clazz);

    <T> List<T> findAll(Class<T> clazz, DefaultFilter filter);

    <T> List<T> findAll(Class<T> clazz, DefaultFilter filter, Order[] orders);

    <T> List<T> findAllByProperty(Class<T> clazz, String property, Object value);

    <T> List<T> findAllByPropertyStartWith(Class<T> clazz, String property, String prefix);

    <T> T findById(Class<T> clazz, Serializable id);

    <T> List<T> resolveIds(Class<T> clazz, List<Long> ids);

    void save(Object entity);

    void remove(Object entity);

    GenericDao setResultLimit(int resultLimit);
}
