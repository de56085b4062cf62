/*
 * Looks up a localized street type by id and locale string with native SQL; the EntityManager must
 * be set through setEntityManager, because there is no constructor that takes one.
 */
package ru.cyneza.geo.dao.ejb3;

import ru.cyneza.geo.dao.LocaleStreetTypeDAO;
import ru.cyneza.geo.models.LocaleStreetType;

public class EJB3LocaleStreetTypeDao extends EJB3Dao<LocaleStreetType> implements LocaleStreetTypeDAO {

    private static final long serialVersionUID = 1L;

    /**
     * The locale is compared verbatim, so it must use the same format that is stored in the table;
     * no match returns null.
     */
    public LocaleStreetType findByidAndLocale(Long id, String locale) {
        StringBuilder sql = new StringBuilder("SELECT * FROM locale_streettype ");
        sql.append(" WHERE locale = :locale AND id = :id ");

        return (LocaleStreetType) firstOrNull(getEntityManager().createNativeQuery(sql.toString(), LocaleStreetType.class)
                .setParameter("id", id)
                .setParameter("locale", locale)
                .getResultList());
    }

    @Override
    public Class<LocaleStreetType> getPersitentClass() {
        return LocaleStreetType.class;
    }

}
