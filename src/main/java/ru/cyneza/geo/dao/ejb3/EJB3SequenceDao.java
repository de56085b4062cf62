/*
 * Returns the Sequence row with a given name and creates it on first use. A new row starts with
 * value 0 and is saved through the base save method before it is returned.
 */
package ru.cyneza.geo.dao.ejb3;

import com.googlecode.daosupport.models.EntityBean;

import java.util.List;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.SequenceDao;
import ru.cyneza.geo.models.Sequence;

public class EJB3SequenceDao extends EJB3Dao<Sequence> implements SequenceDao {
    public EJB3SequenceDao() {
    }

    public EJB3SequenceDao(EntityManager entityManager) {
	super(entityManager);
    }

    public Sequence findByName(String name) {
	@SuppressWarnings("unchecked")
	List<Sequence> result = getEntityManager().createQuery("select s from Sequence s where name = ?1").setParameter(1,
		name).getResultList();

	Sequence seq;
	// A missing name is not an error. The first call for a name saves a row with value 0, and
	// later calls find that row and return its stored value.
	if (result.isEmpty()) {
	    seq = new Sequence();
	    seq.setName(name);
	    seq.setValue(0l);
	    save(seq);
	} else {
	    seq = result.get(0);
	}
	return seq;
    }

	@Override
	public Class<Sequence> getPersitentClass() {
		return Sequence.class;
	}
}
