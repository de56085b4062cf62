/*
 * Gives one HTTP request its own data-access manager. The constructor opens a fresh EntityManager
 * from the factory and passes it, with the index interactor, to the parent through super, because
 * this class's own setters for both throw. A transaction is opened through setBeginTransaction,
 * and destroy must run at the end of the request to finish and close the EntityManager.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.dao.DaoManagerListener;
import ru.cyneza.geo.search.LuceneInteractor;

/**
 * Менеджер транзакций для тех случаев когда приходится изменять данные в рамках HTTP запроса, действует как RequestScope
 */
@Deprecated
public class Ejb3RequestDaoManager extends Ejb3DaoManagerServer {
	private static final long serialVersionUID = 1L;
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	private List<DaoManagerListener> daoManagerListeners = new ArrayList<DaoManagerListener>();
	private boolean beginTransaction;
	

	@Override
	public void setEntityManager(EntityManager entityManager) {
		throw new UnsupportedOperationException();
	}

	public Ejb3RequestDaoManager(EntityManagerFactory emf, LuceneInteractor indexInteractor) {
		super.setEntityManager(emf.createEntityManager());
		super.setIndexInteractor(indexInteractor);
		if (beginTransaction) {
			begin();
		}
		for (DaoManagerListener dml : getDaoManagerListeners()) {
			dml.daoManagerCreate(this);
		}
		// With commit-on-close off, destroy rolls back unless a caller switches it on.
		setCommitOnClose(false);
	}

	public void destroy() {
		EntityManager em = getEntityManager();
		if (em != null && em.isOpen()) {
			// A failed commit or rollback is only logged, and the finally block still closes the
			// EntityManager.
			try {
				if (isCommitOnClose()) {
					commit();
				} else {
					rollback();
				}
			} catch (Exception e) {
				logger.error("Error on close", e);
			} finally {
				em.close();
			}
		}
		logger.info("Close dao manager");
		if (em.isOpen()) {
			logger.error("Cant close entity manager");
		}
	}

	public void setDaoManagerListeners(List<DaoManagerListener> daoManagerListeners) {
		this.daoManagerListeners = daoManagerListeners;
		// Every listener in the new list is told of creation here, so setting the same list twice
		// notifies its listeners twice.
		for (DaoManagerListener dml : daoManagerListeners) {
			dml.daoManagerCreate(this);
		}
	}

	public List<DaoManagerListener> getDaoManagerListeners() {
		return daoManagerListeners;
	}

	public boolean isBeginTransaction() {
		return beginTransaction;
	}

	public void setBeginTransaction(boolean beginTransaction) {
		this.beginTransaction = beginTransaction;
		if (beginTransaction) {
			begin();
		}
	}

	@Override
	public void setIndexInteractor(LuceneInteractor indexInteractor) {
		throw new UnsupportedOperationException();
	}
}
