/*
 * Stores string constants as database entities of a subclass-chosen type, each row's id being the
 * key.
 */
package ru.cyneza.geo.web.coretapesry;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.filter.DefaultFilter;
import com.googlecode.daosupport.models.Constant;
import com.googlecode.daosupport.models.EntityBean;
import com.googlecode.daosupport.services.ConstantService;

import java.util.List;

public abstract class ConstantServiceDbImpl<T extends Constant> implements ConstantService {

	private final DaoManager daoManager;

	public ConstantServiceDbImpl(DaoManager daoManager) {

		this.daoManager = daoManager;
	}

	protected abstract Class<T> getConstantClass();

	@Override
	public boolean contains(String key) {

		return find(key) != null;
	}

	@Override
	public String get(String key) {

		T find = find(key);

		return find != null ? find.getValue() : null;

	}

	private T find(String key) {

		List<T> list = daoManager.getGenericDao().findAll(getConstantClass(), new DefaultFilter().eq("id", key));

		// Finds by id equal to key; with no match it gives null, so contains is false and get
		// returns null.
		return list.size() == 0 ? null : list.get(0);

	}

	@Override
	public String put(String key, String value) {

		T find = find(key);

		if (find != null) {

			find.setValue(value);

		} else {

			// A new key creates the entity through its no-argument constructor and saves it; any
			// failure there is rethrown unchecked.
			try {

				find = getConstantClass().newInstance();

				find.setId(key);

				find.setValue(value);

				daoManager.getGenericDao().save((EntityBean) find);

			} catch (Exception e) {

				throw new RuntimeException(e);
			}
		}

		// Returns the value just stored, not the one it replaced.
		return find.getValue();

	}

}
