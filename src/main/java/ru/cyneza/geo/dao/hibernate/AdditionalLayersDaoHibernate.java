/*
 * Hibernate-backed lookup of additional map layers.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.List;

import ru.cyneza.geo.dao.AdditionalLayersDao;
import ru.cyneza.geo.models.layers.AdditionalLayer;
import ru.cyneza.geo.models.playbill.WebTown;

public class AdditionalLayersDaoHibernate extends DaoHibernate<Long, AdditionalLayer> implements AdditionalLayersDao {


	public Class<AdditionalLayer> getPersitentClass() {
		return AdditionalLayer.class;
	}

	@Override
	public List<AdditionalLayer> findAdditionalLayersByProp(String key, WebTown webTown) {
		// The key is compared with LIKE against the lowercased layer key and is passed through
		// unchanged, so callers supply a lowercase pattern with any wildcards; the town must be
		// among the layer's towns.
		return getEntityManager().createQuery("from AdditionalLayer l where (lower(l.key) like :key) and (:town in elements(l.towns))" )
                .setParameter("key", key)
                .setParameter("town", webTown)
                .getResultList();
	}

}
