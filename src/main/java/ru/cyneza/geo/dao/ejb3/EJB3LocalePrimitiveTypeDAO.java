/*
 * Finds the localized primitive type that belongs to a given infrastructure through native SQL.
 * This class has no EntityManager constructor, so setEntityManager must be called before use.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.Locale;

import ru.cyneza.geo.dao.LocalePrimitiveTypeDAO;
import ru.cyneza.geo.models.LocalePrimitiveType;

public class EJB3LocalePrimitiveTypeDAO extends EJB3Dao<LocalePrimitiveType> implements LocalePrimitiveTypeDAO {

    private static final long serialVersionUID = 1L;

    @Override
    public Class<LocalePrimitiveType> getPersitentClass() {
        return LocalePrimitiveType.class;
    }

    /**
     * Left-joins each of six primitive tables on both type and infrastructure, then keeps a type
     * row only if at least one join matched. GROUP BY folds together the duplicate rows produced
     * when a type is used by several primitives. The locale is bound as a language tag, so a
     * Locale for Russian in Russia becomes "ru-RU". There is no ORDER BY, so when several types
     * qualify, the one firstOrNull picks depends on the database.
     */
    public LocalePrimitiveType findByInfrastructureId(Long infrastructureId, Locale locale) {
        StringBuilder sql = new StringBuilder("SELECT lpt.* FROM locale_primitivetype lpt");

        sql.append("    LEFT JOIN buildingprimitive bp ON bp.type_id = lpt.id and bp.infrastructure_id = " +
                ":infrstructureId ");
        sql.append("    LEFT JOIN areaprimitive ap ON ap.type_id = lpt.id and ap.infrastructure_id = " +
                ":infrstructureId ");
        sql.append("    LEFT JOIN markerprimitive mp ON mp.type_id = lpt.id and mp.infrastructure_id = " +
                ":infrstructureId ");
        sql.append("    LEFT JOIN roadprimitive rp ON rp.type_id = lpt.id and rp.infrastructure_id = " +
                ":infrstructureId ");
        sql.append("    LEFT JOIN routes_routestationprimitive rrp ON rrp.type_id = lpt.id and rrp.infrastructure_id" +
                " = :infrstructureId ");
        sql.append("    LEFT JOIN routes_transportwayprimitive rtwp ON rtwp.type_id = lpt.id and " +
                "rtwp.infrastructure_id = :infrstructureId ");
        sql.append("  WHERE lpt.locale = :locale ");
        sql.append("    AND (bp.id is NOT NULL OR ap.id is NOT NULL OR mp.id is NOT NULL");
        sql.append("      OR rp.id IS NOT NULL OR rrp.id is NOT NULL OR rtwp.id IS NOT NULL)");
        sql.append("  GROUP BY lpt.id, lpt.code, lpt.name, lpt.locale;");

        return (LocalePrimitiveType) firstOrNull(getEntityManager().createNativeQuery(sql.toString(), LocalePrimitiveType.class)
                .setParameter("infrstructureId", infrastructureId)
                .setParameter("locale", locale.toLanguageTag())
                .getResultList());

    }
}
