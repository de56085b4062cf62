/*
 * One unit of work over a single EntityManager. The typed getters hand out DAOs that share that
 * EntityManager. begin, flush, commit and rollback drive its transaction, and close ends it. The
 * generic findAll, findById, merge, remove, removeAll and save act on any EntityBean with Long ids
 * without picking a DAO.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.models.EntityBean;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * Hands out the DAOs of one EntityManager and drives its transaction.
 */
public interface DaoManager {

    EntityManager getEntityManager();

    void setEntityManager(EntityManager em);

    void close();

    /**
     * Call this before the DAO work the transaction must cover, then end that work with commit or
     * rollback.
     */
    void begin();

    void commit();

    void flush();

    void rollback();

    CountryDao getCountryDao();

    RegionDao getRegionDao();

    OrganizationDao getOrganizationDao();

    BuildingDao getBuildingDao();

    TagDao getTagDao();

    StreetDao getStreetDao();

    TownDao getTownDao();

    OrganizationBusinessGeometryDao getOrganizationBusinessGeometryDao();

    SequenceDao getSequenceDao();

    StreetTypeDao getStreetTypeDao();

    RouteDao getRouteDao();

    GenericDao getGenericDao();

    LayerStyleXMLBeanDao getLayerStyleXmlBeanDao();

    GCDescriptorXMLBeanDao getGCDescriptorXMLBeanDao();

    <T extends EntityBean<Long>> List<T> findAll(Class<T> clazz);

    <T extends EntityBean<Long>> T findById(Class<T> clazz, long id);

    void merge(EntityBean<Long> bean);

    void remove(EntityBean<Long> bean);

    void remove(Class<? extends EntityBean<Long>> clazz, long id);

    void removeAll(Class<? extends EntityBean<Long>> clazz);

    void save(EntityBean<Long> bean);
}
