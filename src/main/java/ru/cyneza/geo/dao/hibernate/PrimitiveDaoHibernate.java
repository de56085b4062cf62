/*
 * Finds the primitives whose geometry contains a given point, either in one layer or in every
 * layer a user can access. findPrimitiveByEntryPointInItsUserLayer reads the user's layer ids with
 * native SQL. For each layer it reads the layer's name and calls findPrimitiveByEntryPointInLayer.
 * That method selects the matching geometry ids with ST_Intersects and then loads the Primitive
 * entities by geometryId with a JPQL query. Results are grouped into PrimitiveLayer objects, one
 * per layer that had at least one hit.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.PrimitiveDao;
import ru.cyneza.geo.models.infrastructure.PrimitiveLayer;
import ru.cyneza.geo.models.infrastructure.primitive.Primitive;

public class PrimitiveDaoHibernate extends DaoHibernate<Long, Primitive> implements PrimitiveDao {

	public Class<Primitive> getPersitentClass() {
		return Primitive.class;
	}

	@Override
	public List<PrimitiveLayer> findPrimitiveByEntryPointInItsUserLayer(String userLogin, Double x, Double y) {

		// The login is lowercased here and in the SQL, so matching is case-insensitive. A null
		// userLogin throws NullPointerException at toLowerCase. The list is declared as BigInteger
		// because those are the ids the native query yields to this code.
		@SuppressWarnings("unchecked")
		List<BigInteger> layers = getEntityManager().createNativeQuery(""
				+ "select l.id "
				+ " from layer as l "
				+ " join weblinker_layeraccess as layeraccess on l.id = layeraccess.layer_id "
				+ " join users as u on u.id = layeraccess.user_id "
				+ " where lower(u.login) = :userLogin ")
				.setParameter("userLogin", userLogin.toLowerCase()).getResultList();
		
		// A user with no accessible layers gets an empty new list and no further queries run.
		if (layers.isEmpty()) {
			return new ArrayList<PrimitiveLayer>();
		}
		List<PrimitiveLayer> primitiveLayer = new ArrayList<PrimitiveLayer>();
		for (BigInteger layerId : layers) {			
			// Each layer costs one name query, one geometry query and, when there are hits, one
			// primitive query. Ten layers can therefore mean up to thirty round trips.
			String nameLayer = (String) firstOrNull(
					getEntityManager().createNativeQuery("select l.name "
							+ " from layer as l where l.id = :layerId ")
							.setParameter("layerId", layerId)
							.getResultList());

			List<Primitive> primitives = findPrimitiveByEntryPointInLayer(layerId, x, y);
			// Layers without a hit are left out, so the result can be empty even when the user has
			// layers.
			if (!primitives.isEmpty()) {
				primitiveLayer.add(new PrimitiveLayer(nameLayer, primitives));
			}
		}
		return primitiveLayer;
	}

	@Override
	public List<Primitive> findPrimitiveByEntryPointInLayer(BigInteger layerId, Double x, Double y) {
		// The point is built in SQL as the text POINT(x y) with SRID 3395. x and y go through
		// longValue, so fractions are dropped (37.9 becomes 37), and a null coordinate throws
		// NullPointerException. ST_Intersects also counts a point lying on a geometry's boundary.
		@SuppressWarnings("unchecked")
		List<Long> geometryId =  getEntityManager()
				.createNativeQuery(
						"select geo.id from geometries as geo "
								+ " join layer as l on l.id =geo.layer_id "
								+ " where l.id = :layerId " 
								+ " and ST_Intersects( " 
								+ " ST_GeomFromText('POINT(' || :xPoint || ' ' || :yPoint || ')', 3395), geo.geometry) = TRUE ")
				.setParameter("xPoint", x.longValue())
				.setParameter("yPoint", y.longValue())
				.setParameter("layerId", layerId)
				.getResultList();
		// Returning early avoids building the query with an empty "in ()" list.
		if (geometryId.isEmpty()) {
			return new ArrayList<Primitive>();
		}		
		// The ids are joined with commas into the JPQL text: ids 5 and 9 give "in (5,9)".
		return createReadQuery(" select p "
				+ " from Primitive p "
				+ " where p.geometryId in ("+ StringUtils.join(geometryId, ",") + ") ").getResultList();
	}
}
