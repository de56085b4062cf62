/*
 * Keeps cabinet constants as string key-value pairs, cached in memory. The constructor loads every
 * CabinetConstant row into the map once. contains and get read only the map, while put writes to
 * the database and then updates the map.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.filter.DefaultFilter;
import com.googlecode.daosupport.models.Constant;
import com.googlecode.daosupport.models.EntityBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.services.CabinetConstants;
import ru.cyneza.geo.web.widgets.constants.CabinetConstant;

public class CabinetConstantsImpl implements CabinetConstants {

	private final DaoManager daoManager;

	/**
	 * Only the constructor and put fill this map, so database changes made any other way are not
	 * seen until a new instance is built.
	 */
	private final Map<String, String> constantsMap = new HashMap<String, String>();

	public CabinetConstantsImpl(DaoManager daoManager) {
		this.daoManager = daoManager;
		List<? extends Constant> constants = daoManager.getGenericDao().findAll(CabinetConstant.class);
		for (Constant constant : constants) {
			constantsMap.put(constant.getId(), constant.getValue());
		}
	}

	@Override
	public boolean contains(String key) {
		return constantsMap.containsKey(key);
	}

	@Override
	public String get(String key) {
		return constantsMap.get(key);
	}

	@Override
	public String put(String key, String value) {
		// The lookup is by id; if a row exists, the first match has its value changed in place
		// without an explicit save call, and otherwise a new CabinetConstant is created and saved.
		List<Constant> consts = daoManager.getGenericDao().findAll(Constant.class, new DefaultFilter().eq("id", key));
		if (consts.isEmpty()) {
			Constant constant = newConstantInstance();
			constant.setId(key);
			constant.setValue(value);
			daoManager.getGenericDao().save((EntityBean) constant);
		} else {
			consts.get(0).setValue(value);
		}
		// Returns the value previously cached for the key, or null if there was none.
		return constantsMap.put(key, value);
	}

	/**
	 * Being protected, it lets a subclass supply another entity class; reflection failures are
	 * rethrown unchecked.
	 */
	protected Constant newConstantInstance() {
		try {
			return (Constant) CabinetConstant.class.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
