/*
 * Answers autocomplete requests for one configurable entity class. autocomplete runs a starts-with
 * search on findProperty through the generic DAO. It turns each bean into an item holding its id
 * and the value of showProperty, and returns the caller's requestId with the items. getById builds
 * the same kind of item for a single bean. clazz has no default and must be set before either
 * call; both property names default to name.
 */
package ru.cyneza.geo.services;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.tapestry5.annotations.Service;
import org.apache.tapestry5.ioc.annotations.Inject;

public class EntityAutocompleteManager implements AutocompleteManager {
    @Inject
    @Service("daoManager")
    protected DaoManager daoManager;

    private Class<? extends EntityBeanSeq> clazz;
    private String findProperty = "name";
    private String showProperty = "name";

    @Override
    public AutocompleteResponse autocomplete(String query, long requestId) {
        List<? extends EntityBeanSeq> list = query(query);
        List<AutocompleteItem> items = new ArrayList<AutocompleteItem>();
        for (int i = 0; i < list.size(); i++) {
            EntityBeanSeq bean = list.get(i);
            items.add(toAutocompleteItem(bean));
        }
        return new AutocompleteResponse(items, requestId);
    }
    
    /**
     * Protected so that a subclass can replace the lookup while keeping the item mapping done in
     * autocomplete.
     */
    protected List<? extends EntityBeanSeq> query(String query){
        return daoManager.getGenericDao().findAllByPropertyStartWith(clazz, findProperty, query);
    }
    
    private AutocompleteItem toAutocompleteItem(EntityBeanSeq bean) {
        try {
            // BeanUtils reads the property by name as a String and throws checked exceptions when
            // the property is missing or unreadable; those exceptions are rethrown unchecked.
            return new AutocompleteItem(bean.getId(), BeanUtils.getProperty(bean, showProperty));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public DaoManager getDaoManager() {
        return daoManager;
    }

    public void setDaoManager(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    public Class<? extends EntityBeanSeq> getClazz() {
        return clazz;
    }

    public void setClazz(Class<? extends EntityBeanSeq> clazz) {
        this.clazz = clazz;
    }

    public String getFindProperty() {
        return findProperty;
    }

    public void setFindProperty(String findProperty) {
        this.findProperty = findProperty;
    }

    public String getShowProperty() {
        return showProperty;
    }

    public void setShowProperty(String showProperty) {
        this.showProperty = showProperty;
    }

    @Override
    public AutocompleteItem getById(long id) {
        return toAutocompleteItem(daoManager.getGenericDao().findById(clazz, id));
    }
}
