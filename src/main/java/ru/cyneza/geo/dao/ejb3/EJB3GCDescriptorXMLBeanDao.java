/*
 * Data access for GCDescriptorXMLBean, adding a lookup by name on top of the generic EJB3Dao
 * operations.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.GCDescriptorXMLBeanDao;
import ru.cyneza.geo.models.layers.GCDescriptorXMLBean;

public class EJB3GCDescriptorXMLBeanDao extends EJB3Dao<GCDescriptorXMLBean> implements GCDescriptorXMLBeanDao {

    public EJB3GCDescriptorXMLBeanDao() {
    }

    public EJB3GCDescriptorXMLBeanDao(EntityManager entityManager) {
        super(entityManager);
    }

    /**
     * Throws IllegalStateException if more than one row has the name; a resultLimit of 1 would cap
     * the results first, so duplicates would then go unreported.
     */
    public GCDescriptorXMLBean findByName(String name) {
        return (GCDescriptorXMLBean) firstOrNullCheck(this.createQueryWithParams("from GCDescriptorXMLBean where name = :name")
                .setParameter("name", name).getResultList());
    }

    @Override
    public Class<GCDescriptorXMLBean> getPersitentClass() {
        return GCDescriptorXMLBean.class;
    }

}
