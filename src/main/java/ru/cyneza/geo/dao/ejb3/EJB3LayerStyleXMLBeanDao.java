/*
 * Data access for LayerStyleXMLBean, adding a lookup by style name on top of the generic EJB3Dao
 * operations.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.LayerStyleXMLBeanDao;
import ru.cyneza.geo.models.layers.LayerStyleXMLBean;

public class EJB3LayerStyleXMLBeanDao extends EJB3Dao<LayerStyleXMLBean> implements LayerStyleXMLBeanDao{

    public EJB3LayerStyleXMLBeanDao() {}

    public EJB3LayerStyleXMLBeanDao(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    public Class<LayerStyleXMLBean> getPersitentClass() {
        return LayerStyleXMLBean.class;
    }

    /**
     * More than one row with the style name throws IllegalStateException; none returns null. The
     * DAO's resultLimit also applies, because the query is built by createQueryWithParams.
     */
    public LayerStyleXMLBean findByName(String styleName) {
        return (LayerStyleXMLBean) firstOrNullCheck(this.createQueryWithParams("from LayerStyleXMLBean where styleName = :style")
                .setParameter("style", styleName).getResultList());
    }
}
