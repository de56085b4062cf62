/*
 * Binds one EntityManager and gives out DAOs that share it, while holding its EntityTransaction
 * for begin, commit and rollback. The transaction is fetched the first time begin runs and dropped
 * whenever the EntityManager is replaced. The organization, building, tag and street DAOs are
 * created once and cached; every other getter builds a new DAO on each call. Generic CRUD calls
 * are forwarded to the GenericDao that init builds from the EntityManager. close commits when
 * commitOnClose is set, then closes the EntityManager.
 */
package ru.cyneza.geo.dao.ejb3;

import com.googlecode.daosupport.models.EntityBean;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import ru.cyneza.geo.dao.BuildingDao;
import ru.cyneza.geo.dao.ContactDao;
import ru.cyneza.geo.dao.CountryDao;
import ru.cyneza.geo.dao.DaoManager;
import ru.cyneza.geo.dao.DistrictDao;
import ru.cyneza.geo.dao.GCDescriptorXMLBeanDao;
import ru.cyneza.geo.dao.GenericDao;
import ru.cyneza.geo.dao.GeoObjectFilterItemDao;
import ru.cyneza.geo.dao.LayerStyleXMLBeanDao;
import ru.cyneza.geo.dao.OrganizationBusinessGeometryDao;
import ru.cyneza.geo.dao.OrganizationDao;
import ru.cyneza.geo.dao.RegionDao;
import ru.cyneza.geo.dao.RouteDao;
import ru.cyneza.geo.dao.SequenceDao;
import ru.cyneza.geo.dao.StreetDao;
import ru.cyneza.geo.dao.StreetTypeDao;
import ru.cyneza.geo.dao.TagDao;
import ru.cyneza.geo.dao.TownDao;
import ru.cyneza.geo.search.LuceneInteractor;

public class Ejb3DaoManager implements DaoManager {
    private EntityManager entityManager;
    private EntityTransaction transactionManager;
    /**
     * Built by init whenever setEntityManager runs; stays null for an instance made with the
     * no-argument constructor until then.
     */
    protected GenericDao genericDao;

    /**
     * True by default, so close commits any active transaction unless this is turned off.
     */
    private boolean commitOnClose = true;

    protected EJB3OrganizationDao organizationDao;

    private StreetDao streetDao;
    private BuildingDao buildingDao;
    /**
     * Passed to the Lucene-backed DAOs when they are first created; it is null unless given to the
     * constructor or set afterwards.
     */
    private LuceneInteractor indexInteractor;
    private TagDao tagDao;

    public Ejb3DaoManager() {
        super();
    }

    public Ejb3DaoManager(EntityManager em) {
        this();
        setEntityManager(em);
    }

    /**
     * Protected so a subclass can supply its own GenericDao for the new EntityManager.
     */
    protected void init(EntityManager em) {
        this.genericDao = new EJB3GenericDao(em);
    }

    public Ejb3DaoManager(EntityManager em, LuceneInteractor luceneInteractor) {
        this();
        // The interactor is only read when a Lucene-backed DAO is first requested, so setting it
        // after the EntityManager is enough.
        setEntityManager(em);
        this.indexInteractor = luceneInteractor;
    }

    @Override
    public EntityManager getEntityManager() {
        return entityManager;
    }

    @Override
    public void close() {
        EntityManager em = getEntityManager();

        // Does nothing when there is no EntityManager or it is already closed. The finally block
        // closes it even if the commit throws.
        if ((em != null) && em.isOpen()) {
            try {
                if (isCommitOnClose()) {
                    commit();
                }
            } finally {
                em.close();
            }
        }
    }

    @Override
    public void begin() {
        // The transaction is fetched once per EntityManager and begun only if it is not already
        // active, so repeated begin calls share one transaction.
        if (this.transactionManager == null) {
            this.transactionManager = getEntityManager().getTransaction();
        }

        if (!this.transactionManager.isActive()) {
            this.transactionManager.begin();
        }
    }

    @Override
    public void commit() {
        // A no-op when begin was never called or no transaction is active; rollback below follows
        // the same rule.
        if ((this.transactionManager != null) && this.transactionManager.isActive()) {
            this.transactionManager.commit();
        }
    }

    @Override
    public void flush() {
        // Under JPA, flushing outside an active transaction throws TransactionRequiredException,
        // so begin normally comes first.
        getEntityManager().flush();
    }

    @Override
    public void rollback() {
        if ((this.transactionManager != null) && this.transactionManager.isActive()) {
            this.transactionManager.rollback();
        }
    }

    @Override
    public CountryDao getCountryDao() {
        return new EJB3CountryDao(getEntityManager());
    }

    @Override
    public RegionDao getRegionDao() {
        return new EJB3RegionDao(getEntityManager());
    }

    @Override
    public OrganizationDao getOrganizationDao() {
        // Cached after the first call, so a later setEntityManager or setIndexInteractor does not
        // reach the instance already created; the building, tag and street getters behave the same
        // way.
        if (organizationDao == null) {
            organizationDao = new EJB3LuceneOrganizationDao(getEntityManager(), getIndexInteractor());
        }

        return organizationDao;
    }

    @Override
    public BuildingDao getBuildingDao() {
        if (buildingDao == null) {
            buildingDao = new EJB3BuildingDao(getEntityManager(), getIndexInteractor());
        }

        return buildingDao;
    }

    @Override
    public TagDao getTagDao() {
        if (tagDao == null) {
            tagDao = new EJB3TagDao(getEntityManager());
        }

        return tagDao;
    }

    @Override
    public StreetDao getStreetDao() {
        if (streetDao == null) {
            streetDao = new EJB3StreetDao(getEntityManager(), getIndexInteractor());
        }

        return streetDao;
    }

    @Override
    public TownDao getTownDao() {
        // Not cached: each call returns a new DAO on the current EntityManager.
        return new EJB3TownDao(getEntityManager());
    }

    @Override
    public OrganizationBusinessGeometryDao getOrganizationBusinessGeometryDao() {
        return new EJB3OrganizationBusinessGeometryDao(getEntityManager());
    }

    @Override
    public SequenceDao getSequenceDao() {
        return new EJB3SequenceDao(getEntityManager());
    }

    public ContactDao getContactDao() {
        return new EJB3ContactDao(getEntityManager());
    }

    public GeoObjectFilterItemDao getGeoObjectFilterItemDao() {
        return new EJB3GeoObjectFilterItemDao(getEntityManager());
    }

    @Override
    public StreetTypeDao getStreetTypeDao() {
        return new EJB3StreetTypeDao(getEntityManager());
    }

    public DistrictDao getDistrictDao() {
        return new EJB3DistrictDao(getEntityManager());
    }

    @Override
    public RouteDao getRouteDao() {
        return new EJB3RouteDao(getEntityManager());
    }

    @Override
    public GenericDao getGenericDao() {
        // Null until setEntityManager has run, so the forwarding methods below throw
        // NullPointerException before then.
        return genericDao;
    }

    @Override
    public LayerStyleXMLBeanDao getLayerStyleXmlBeanDao() {
        return new EJB3LayerStyleXMLBeanDao(getEntityManager());
    }

    @Override
    public GCDescriptorXMLBeanDao getGCDescriptorXMLBeanDao() {
        return new EJB3GCDescriptorXMLBeanDao(getEntityManager());
    }

    @Override
    public <T extends EntityBean<Long>> List<T> findAll(Class<T> clazz) {
        return getGenericDao().findAll(clazz);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends EntityBean<Long>> T findById(Class<T> clazz, long id) {
        return getGenericDao().findById(clazz, id);
    }

    @Override
    public void merge(EntityBean<Long> bean) {
        getGenericDao().merge(bean);
    }

    @Override
    public void remove(EntityBean<Long> bean) {
        getGenericDao().remove(bean);
    }

    @Override
    public void remove(Class<? extends EntityBean<Long>> clazz, long id) {
        getGenericDao().remove(clazz, id);
    }

    @Override
    public void removeAll(Class<? extends EntityBean<Long>> clazz) {
        getGenericDao().removeAll(clazz);
    }

    @Override
    public void save(EntityBean<Long> bean) {
        getGenericDao().save(bean);
    }

    @Override
    public void setEntityManager(EntityManager em) {
        this.entityManager = em;
        // Clearing the transaction makes the next begin fetch one from the new EntityManager
        // instead of reusing the old one's.
        this.transactionManager = null;
        // Only the GenericDao is rebuilt here; the cached DAOs keep the EntityManager they were
        // created with.
        init(em);
    }

    public boolean isCommitOnClose() {
        return commitOnClose;
    }

    public void setCommitOnClose(boolean commitOnClose) {
        this.commitOnClose = commitOnClose;
    }

    public LuceneInteractor getIndexInteractor() {
        return indexInteractor;
    }

    /**
     * Affects only Lucene-backed DAOs created after this call.
     */
    public void setIndexInteractor(LuceneInteractor indexInteractor) {
        this.indexInteractor = indexInteractor;
    }

}
