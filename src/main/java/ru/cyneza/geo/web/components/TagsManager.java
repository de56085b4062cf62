package ru.cyneza.geo.web.components;

import com.googlecode.lightstack.annotations.Transactional;

import javax.annotation.Resource;

import org.apache.tapestry5.annotations.Property;

import ru.cyneza.geo.dao.DaoManagerServer;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.Tag;

@Deprecated
public class TagsManager {

	// Set by the container through setOrganization (a @Property here would clash with the accessors).
	private Organization organization;

	// The service's id: the field's name is that of the plain DaoManager.
	@Resource(name = "DaoManagerServer")
	private DaoManagerServer daoManager;

	@Property
	private Tag tag;

	public void onActionFromAddTag(long organizationId, long tagId) {

		throw new UnsupportedOperationException();
	}

	/**
	 * Loads the tag and the organization by their ids, then detaches the tag from that
	 * organization through the tag's own method, in a transaction of the request.
	 */
	@Transactional
	public void onActionFromRemoveTag(long organizationId, long tagId) {

		Tag tag = daoManager.getTagDao().findById(tagId);

		Organization org = daoManager.getOrganizationDao().findById(organizationId);

		tag.removeFromOrganization(org);

	}

	public void setOrganization(Organization organization) {

		this.organization = organization;
	}

	public Organization getOrganization() {

		return organization;
	}

}
