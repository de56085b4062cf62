/*
 * Looks up station places whose lowercased name starts with the lowercased typed text, sorted by
 * name, to fill an autocomplete list; the interface method delegates to the limited variant with
 * no cap.
 */
package ru.cyneza.geo.search;

import java.util.Collections;
import java.util.List;

import javax.persistence.TypedQuery;

import ru.cyneza.geo.dao.DaoManager;
import ru.cyneza.geo.models.routing2.StationPlace;
import ru.cyneza.geo.search.autocomplete.AutoCompleteListFillStrategy;

public class DesktopAutoCompleteListFillStationPlace implements AutoCompleteListFillStrategy {

    @Override
    public List<?> fillList(final String text, final DaoManager daoManager) {
        // The interface overload passes a limit of 0, so both entry points share one
        // implementation.
        return fillList(text, daoManager, 0);
    }

    public List<?> fillList(final String text, final DaoManager daoManager, final int limit) {
        // Null text, or text shorter than the minimal length, returns an empty list without
        // querying; for example "a" gives nothing, while "ab" runs the query.
        if (text == null || text.length() < getMinimalTextLength()) {
            return Collections.emptyList();
        }
        TypedQuery<StationPlace> query = daoManager.getEntityManager().createQuery(
                "select s from StationPlace s where lower(s.name) like ?1 order by s.name", StationPlace.class);
        // Appending % makes this a prefix match, so "Mo" binds "mo%".
        query.setParameter(1, text.toLowerCase() + "%");
        // A zero or negative limit leaves the result size unbounded.
        if (limit > 0) {
            query.setMaxResults(limit);
        }
        return query.getResultList();
    }

    @Override
    public int getMinimalTextLength() {
        // A fixed two-character minimum, independent of the query text.
        return 2;
    }
}
