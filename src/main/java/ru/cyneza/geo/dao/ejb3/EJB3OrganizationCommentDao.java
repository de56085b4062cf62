/*
 * Keeps one text comment per organization. saveComment updates the OrganizationComment found by
 * organization id, or creates and persists a new one, and getComment reads the text back, giving
 * null when none exists.
 */
package ru.cyneza.geo.dao.ejb3;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.OrganizationCommentDao;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.advertisment.OrganizationComment;

public class EJB3OrganizationCommentDao extends EJB3Dao<OrganizationComment>
		implements OrganizationCommentDao {

	public EJB3OrganizationCommentDao() {
	}

	public EJB3OrganizationCommentDao(final EntityManager entityManager) {
		super(entityManager);
	}

	@Override
	public Class<OrganizationComment> getPersitentClass() {
		return OrganizationComment.class;
	}
	
	public void saveComment(Long organizationId, String text) {
		OrganizationComment object = (OrganizationComment) firstOrNull(createQueryWithParams("from OrganizationComment where organization.id = :id").setParameter("id", organizationId).getResultList());
		if (object == null) {
			object = new OrganizationComment();
			Organization organization = getEntityManager().find(Organization.class, organizationId);
			object.setOrganization(organization);
			object.setText(text);
			getEntityManager().persist(object);
		}
		// A row found by the query is a managed entity, so setting its text is written at flush
		// without an explicit save call.
		object.setText(text);
	}

	public String getComment(Long organizationid) {
		OrganizationComment object = (OrganizationComment) firstOrNull(createQueryWithParams("from OrganizationComment where organization.id = :id").setParameter("id", organizationid).getResultList());
		return object == null ? null : object.getText();
	}
}
