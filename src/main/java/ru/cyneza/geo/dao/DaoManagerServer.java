/*
 * Server-side DaoManager with extra DAOs for users, organizations' business data, navigation and
 * the advertisement back office. All of them share the manager's EntityManager. Work done through
 * several of them therefore commits or rolls back together through begin, commit and rollback.
 */
package ru.cyneza.geo.dao;

/**
 * The server's DAO manager: besides the DAOs of DaoManager it hands out those of the portal and
 * the advertisement back office, all on its one EntityManager. Its generic DAO is the
 * ServerGenericDao (the getter is not redeclared with that type: Tapestry's service proxies do not
 * implement covariant redeclarations).
 */
public interface DaoManagerServer extends DaoManager {

    OrganizationMarksDao getOrganizationMarksDao();

    PhotoDao getPhotoDao();

    UserDao getUserDao();

    NavigationMessageDao getNavigationMessageDao();

    AdvertismentContractDao getAdvertismentContractDao();

    AdvertismentOrderDao getAdvertismentOrderDao();

    AdvertismentPaymentDao getAdvertismentPaymentDao();

    AdvertismentPositionDefaultPriceDao getAdvertismentPositionDefaultPriceDao();

    OrganizationBusinessInformationDao getOrganizationBusinessInformationDao();

    PageHelpDao getPageHelpDao();

    AdvertismentContractTypeDao getAdvertismentContractTypeDao();

    BinaryFileInDbDao getBinaryFileInDbDao();

    OrganizationCommentDao getOrganizationCommentDao();

    ManagerToOrganizationDao getManagerToOrganizationDao();

    AccessModuleDao getAccessModulesDao();

    BlogPostDao getBlogPostDao();

    EmployeeDao getEmployeeDao();

    /**
     * RSBranchDao is handed out here but not by DaoManager or DaoManagerDesktop, so desktop code
     * has no branch DAO.
     */
    RSBranchDao getRsBranchDao();
}
