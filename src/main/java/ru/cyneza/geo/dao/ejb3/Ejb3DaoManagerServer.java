/*
 * Hands out the server-side DAOs, each constructed with the EntityManager from getEntityManager().
 * Most getters create their DAO on the first call and keep it in a field, so later calls return
 * the same instance. getPhotoDao and getBinaryFileInDbDao instead build a new object on every
 * call. init puts an EJB3ServerGenericDao into the inherited genericDao, and getGenericDao casts
 * it back to ServerGenericDao.
 */
package ru.cyneza.geo.dao.ejb3;

import java.io.Serializable;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.AccessModuleDao;
import ru.cyneza.geo.dao.AdvertismentContractDao;
import ru.cyneza.geo.dao.AdvertismentContractTypeDao;
import ru.cyneza.geo.dao.AdvertismentOrderDao;
import ru.cyneza.geo.dao.AdvertismentPaymentDao;
import ru.cyneza.geo.dao.AdvertismentPositionDefaultPriceDao;
import ru.cyneza.geo.dao.BinaryFileInDbDao;
import ru.cyneza.geo.dao.BlogPostDao;
import ru.cyneza.geo.dao.DaoManagerServer;
import ru.cyneza.geo.dao.EmployeeDao;
import ru.cyneza.geo.dao.ManagerToOrganizationDao;
import ru.cyneza.geo.dao.NavigationMessageDao;
import ru.cyneza.geo.dao.OrganizationBusinessInformationDao;
import ru.cyneza.geo.dao.OrganizationCommentDao;
import ru.cyneza.geo.dao.OrganizationMarksDao;
import ru.cyneza.geo.dao.PageHelpDao;
import ru.cyneza.geo.dao.PhotoDao;
import ru.cyneza.geo.dao.RSBranchDao;
import ru.cyneza.geo.dao.ServerGenericDao;
import ru.cyneza.geo.dao.UserDao;
import ru.cyneza.geo.search.LuceneInteractor;

public class Ejb3DaoManagerServer extends Ejb3DaoManager implements DaoManagerServer, Serializable {

    /**
     * These cached DAOs stay null until their getter first runs. Each is constructed with whatever
     * getEntityManager() returns at that first call.
     */
    private OrganizationMarksDao organizationMarksDao;
    private UserDao userDao;
    private NavigationMessageDao navigationMessageDao;

    private AdvertismentContractDao advertismentContractDao;
    private AdvertismentOrderDao advertismentOrderDao;
    private AdvertismentPaymentDao advertismentPaymentDao;
    private AdvertismentPositionDefaultPriceDao advertismentPositionDefaultPriceDao;
    private OrganizationBusinessInformationDao organizationBusinessInformationDao;
    private PageHelpDao pageHelpDao;
    private AdvertismentContractTypeDao advertismentContractTypeDao;
    private OrganizationCommentDao organizationCommentDao;
    private ManagerToOrganizationDao managerToOrganizationDao;
    private AccessModuleDao accessModulesDao;
    private BlogPostDao blogPostDao;
    /**
     * Declared with the concrete EJB3EmployeeDao type, unlike the other fields, although
     * getEmployeeDao returns it as EmployeeDao.
     */
    private EJB3EmployeeDao employeeDao;
    private RSBranchDao rsBranchDao;

    public Ejb3DaoManagerServer() {
        super();
    }

    public Ejb3DaoManagerServer(EntityManager em, LuceneInteractor indexInteractor) {
        super(em, indexInteractor);
    }

    @Override
    protected void init(EntityManager entityManager) {
        genericDao = new EJB3ServerGenericDao(entityManager);
    }

    @Override
    public OrganizationMarksDao getOrganizationMarksDao() {
        // The DAO is created once on the first call and reused afterwards. The other cached
        // getters below follow the same pattern.
        if (organizationMarksDao == null) {
            organizationMarksDao = new EJB3OrganizationMarksDao(getEntityManager());
        }
        return organizationMarksDao;
    }

    @Override
    public PhotoDao getPhotoDao() {
        // Not cached: each call returns a new EJB3PhotoDao.
        return new EJB3PhotoDao(getEntityManager());
    }



    @Override
    public UserDao getUserDao() {
        if (userDao == null) {
            userDao = new EJB3UserDao(getEntityManager());
        }
        return userDao;
    }

    @Override
    public NavigationMessageDao getNavigationMessageDao() {
        if (navigationMessageDao == null) {
            // The only DAO here that is constructed with a reference back to this manager as well
            // as the EntityManager.
            navigationMessageDao = new EJB3NavigationMessageDao(getEntityManager(), this);
        }
        return navigationMessageDao;
    }

    @Override
    public AdvertismentContractDao getAdvertismentContractDao() {
       if (advertismentContractDao == null) {
           advertismentContractDao = new EJB3AdvertismentContractDao(getEntityManager());
       }
        return advertismentContractDao;
    }

    @Override
    public AdvertismentOrderDao getAdvertismentOrderDao() {
        if (advertismentOrderDao == null) {
            advertismentOrderDao = new EJB3AdvertismentOrderDao(getEntityManager());
        }
        return advertismentOrderDao;
    }

    @Override
    public AdvertismentPaymentDao getAdvertismentPaymentDao() {
        if (advertismentPaymentDao == null) {
            advertismentPaymentDao = new EJB3AdvertismentPaymentDao(getEntityManager());
        }
        return advertismentPaymentDao;
    }

    @Override
    public AdvertismentPositionDefaultPriceDao getAdvertismentPositionDefaultPriceDao() {
        if (advertismentPositionDefaultPriceDao == null) {
            advertismentPositionDefaultPriceDao = new EJB3AdvertismentPositionDefaultPriceDao(getEntityManager());
        }
        return advertismentPositionDefaultPriceDao;
    }

    @Override
    public OrganizationBusinessInformationDao getOrganizationBusinessInformationDao() {
        if (organizationBusinessInformationDao == null) {
            organizationBusinessInformationDao = new EJB3OrganizationBusinessInformationDao(getEntityManager());
        }
        return organizationBusinessInformationDao;
    }

    @Override
    public PageHelpDao getPageHelpDao() {
        if (pageHelpDao == null) {
            pageHelpDao = new EJB3PageHelpDao(getEntityManager());
        }
        return pageHelpDao;
    }

    @Override
    public AdvertismentContractTypeDao getAdvertismentContractTypeDao() {
        if (advertismentContractTypeDao == null) {
            advertismentContractTypeDao = new EJB3AdvertismentContractTypeDao(getEntityManager());
        }
        return advertismentContractTypeDao;
    }

    @Override
    public BinaryFileInDbDao getBinaryFileInDbDao() {
        // Not cached either: each call builds a new EJB3BinaryFileInDbDao.
        return new EJB3BinaryFileInDbDao(getEntityManager());
    }

    @Override
    public OrganizationCommentDao getOrganizationCommentDao() {
        if (organizationCommentDao == null) {
            organizationCommentDao = new EJB3OrganizationCommentDao(getEntityManager());
        }

        return organizationCommentDao;
    }

    @Override
    public ServerGenericDao getGenericDao() {
        // The cast depends on init having stored an EJB3ServerGenericDao; any other type in
        // genericDao would throw ClassCastException here.
        return (ServerGenericDao) genericDao;
    }

    @Override
    public ManagerToOrganizationDao getManagerToOrganizationDao() {
        if (managerToOrganizationDao == null) {
            managerToOrganizationDao = new EJB3ManagerToOrganizationDao(getEntityManager());
        }
        return managerToOrganizationDao;
    }

    @Override
    public AccessModuleDao getAccessModulesDao() {
        if (accessModulesDao == null) {
            accessModulesDao = new EJB3AccessModuleDao(getEntityManager());
        }
        return accessModulesDao;
    }

    @Override
    public BlogPostDao getBlogPostDao() {
        if (blogPostDao == null) {
            blogPostDao = new EJB3BlogPostDao(getEntityManager());
        }
        return blogPostDao;
    }

    @Override
    public EmployeeDao getEmployeeDao() {
        if (employeeDao == null) {
            employeeDao = new EJB3EmployeeDao(getEntityManager());
        }
        return employeeDao;
    }

    @Override
    public RSBranchDao getRsBranchDao() {
        if (rsBranchDao == null) {
            // Every caller of getRsBranchDao shares the single EJB3RSBranchDao kept in this field.
            rsBranchDao = new EJB3RSBranchDao(getEntityManager());
        }
        return rsBranchDao;
    }
}
