/*
 * Looks up a localized town type by id and locale string with native SQL; no match returns null,
 * and the EntityManager must be set through setEntityManager before use.
 */
package ru.cyneza.geo.dao.ejb3;

import ru.cyneza.geo.dao.LocaleTownTypeDAO;
import ru.cyneza.geo.models.LocaleTownType;

public class EJB3LocaleTownTypeDAO extends EJB3Dao<LocaleTownType> implements LocaleTownTypeDAO {

    private static final long serialVersionUID = 1L;

    public LocaleTownType getByIdAndLocale(Long id, String locale) {
        StringBuilder sql = new StringBuilder("SELECT * FROM locale_towntype ");
        sql.append(" WHERE locale = :locale AND id = :id ");

        return (LocaleTownType) firstOrNull(getEntityManager().createNativeQuery(sql.toString(), LocaleTownType.class)
                .setParameter("id", id)
                .setParameter("locale", locale)
                .getResultList());
    }

    @Override
    public Class<LocaleTownType> getPersitentClass() {
        return LocaleTownType.class;
    }
}
