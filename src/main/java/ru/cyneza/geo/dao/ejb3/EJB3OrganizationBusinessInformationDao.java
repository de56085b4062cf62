/*
 * Reads and creates the OrganizationBusinessInformation record tied to an organization, using the
 * inherited query helpers and save.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.OrganizationBusinessInformationDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.OrganizationBusinessInformation;

public class EJB3OrganizationBusinessInformationDao extends
		EJB3Dao<OrganizationBusinessInformation> implements
		OrganizationBusinessInformationDao {

	private static final String DEFAULT_POSITION = "директор";

	private static final String DEFAULT_REASON_FOR_ACTION = "действующий на основании устава";

	public EJB3OrganizationBusinessInformationDao() {
	}

	public EJB3OrganizationBusinessInformationDao(
			final EntityManager entityManager) {
		super(entityManager);
	}

	@Override
	public Class<OrganizationBusinessInformation> getPersitentClass() {
		return OrganizationBusinessInformation.class;
	}

	@Override
	public OrganizationBusinessInformation getForOrganization(
			final Long organizationId) {
		// Filters through the entity's organization association by id, and the list result is
		// reduced to one object by the inherited firstOrNullCheck.
		return (OrganizationBusinessInformation) firstOrNullCheck(this.createQueryWithParams(
				"from OrganizationBusinessInformation "
						+ "where organization.id = :id").setParameter("id",
				organizationId).getResultList());
	}

	/**
	 * Builds a record with the default position and basis-for-action texts and saves it at once.
	 * The organization comes from EntityManager.find, which gives null for an unknown id and so
	 * leaves the association empty.
	 */
	public OrganizationBusinessInformation createDefault(
			final Long organizationId) {
		OrganizationBusinessInformation result = new OrganizationBusinessInformation();
		result.setOrganization(this.getEntityManager().find(Organization.class,
				organizationId));
		result.setPosition(DEFAULT_POSITION);
		result.setReasonForAction(DEFAULT_REASON_FOR_ACTION);
		save(result);
		return result;
	}
}
