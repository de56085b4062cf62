/*
 * Runs JPA queries about navigation modules: card permissions per module and role, the single XML
 * card config of a module, and module params, optionally narrowed to analog or digital template
 * types. Each read marks its query cacheable through setCacheable on the EntityManager given at
 * construction. updateModuleCard is the only writer: it finds or creates the card, then saves it
 * in a transaction run through the DaoManagerServer. With the no-argument constructor
 * daoManagerServer stays null, so updateModuleCard needs the two-argument constructor.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import ru.cyneza.geo.dao.DaoManagerServer;
import ru.cyneza.geo.dao.NavigationMessageDao;
import ru.cyneza.geo.models.navigation.Module;
import ru.cyneza.geo.models.navigation.ModuleCardConfig;
import ru.cyneza.geo.models.navigation.NaviMessage;
import ru.cyneza.geo.models.navigation.NaviModuleCardPermission;
import ru.cyneza.geo.models.navigation.NaviModuleParam;
import ru.cyneza.geo.models.navigation.NaviXMLCardConfig;

public class EJB3NavigationMessageDao extends EJB3Dao<NaviMessage> implements NavigationMessageDao {
	
	/**
	 * Runs the begin, save, commit and rollback steps for updateModuleCard; writes here do not go
	 * through the EntityManager directly.
	 */
	private DaoManagerServer daoManagerServer;
	
	public EJB3NavigationMessageDao() {
	}

	public EJB3NavigationMessageDao(final EntityManager entityManager, final DaoManagerServer daoManagerServer) {
		super(entityManager);
		this.daoManagerServer = daoManagerServer;
	}

	/**
	 * A module and role pair with no permission rows gives an empty list, not an exception.
	 */
	public List<NaviModuleCardPermission> findCardPermissions(long moduleId, long roleId) {
		return (List<NaviModuleCardPermission>) setCacheable(getEntityManager()
				.createQuery("FROM NaviModuleCardPermission WHERE module.id=?1 and role.id=?2").setParameter(1, moduleId)
				.setParameter(2, roleId)).getResultList();
	}


	public EntityManager getEntityManager() {
		return super.getEntityManager();
	}
	
	@Override
	public Class<NaviMessage> getPersitentClass() {		
		return NaviMessage.class;
	}
	
	@Override
	public void updateModuleCard(ModuleCardConfig card, Module module) throws Exception {
		NaviXMLCardConfig cardXml = null;
		try {
			// A missing row surfaces here as NoResultException, which is the only signal used to
			// create a new card. Several rows raise NonUniqueResultException, which is not caught.
			cardXml = findModuleCard(module.getId());
		} catch (NoResultException e) {
			cardXml = new NaviXMLCardConfig();
			cardXml.setModule(module);
		}
		// The transaction begins only after the lookup, so the read runs outside it. A failure in
		// setBean, save or commit rolls back and then rethrows the same exception to the caller.
		daoManagerServer.begin();
		try {
			cardXml.setBean(card);
			daoManagerServer.save(cardXml);
			daoManagerServer.commit();
		} catch (Exception e) {
			daoManagerServer.rollback();
			throw e;
		}		
	}
	
	@Override
	public NaviXMLCardConfig findModuleCard(long moduleId) {
		// getSingleResult throws NoResultException when the module has no card, and
		// updateModuleCard relies on that to create one.
		return (NaviXMLCardConfig) setCacheable(getEntityManager().createQuery("FROM NaviXMLCardConfig WHERE module.id=?1")
				.setParameter(1, moduleId)).getSingleResult();
	}

	/**
	 * Matches on both ids, so a param of another module is never returned. No match throws
	 * NoResultException.
	 */
	public NaviModuleParam findModuleParam(long moduleId, long paramId) {
		return (NaviModuleParam) setCacheable(getEntityManager().createQuery(
				"FROM NaviModuleParam WHERE id=?1 and module.id = ?2").setParameter(1, paramId).setParameter(2, moduleId)).getSingleResult();
	}
	
	@SuppressWarnings("unchecked")
	public List<NaviModuleParam> findModuleAnalogParams(long moduleId){
		// Only params whose template param is an analog template row are returned, through the
		// join on templetParam.id.
		return (List<NaviModuleParam>) setCacheable(getEntityManager()
				.createQuery("select m FROM NaviXMLTempletAnalogParam t, NaviModuleParam m  where m.templetParam.id=t.id and m.module.id=?1").setParameter(1, moduleId)).getResultList();
	}
	
	@SuppressWarnings("unchecked")
	public List<NaviModuleParam> findModuleParams(long moduleId){
		return (List<NaviModuleParam>) setCacheable(getEntityManager()
				.createQuery("FROM NaviModuleParam WHERE  module.id = ?1").setParameter(1, moduleId)).getResultList();
	}
	
	/**
	 * Uses the same join as findModuleAnalogParams, but against digital template rows, so a param
	 * is returned only when its template param id is found among them.
	 */
	public List<NaviModuleParam> findModuleDigitalParams(long moduleId){
		return (List<NaviModuleParam>) setCacheable(getEntityManager()
				.createQuery("select m FROM NaviXMLTempletDigitalParam t, NaviModuleParam m  where m.templetParam.id=t.id and m.module.id=?1").setParameter(1, moduleId)).getResultList();
	}

}
