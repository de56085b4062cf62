package ru.cyneza.geo.search;

import java.util.List;

import javax.persistence.Query;

import ru.cyneza.geo.dao.DaoManager;
import ru.cyneza.geo.search.autocomplete.AutoCompleteListFillStrategy;

public class DesktopAutoCompleteListFillStationPlace implements AutoCompleteListFillStrategy {

    @Override
    public List<?> fillList(final String text, final DaoManager daoManager) {
        // The interface overload passes a limit of 0, so both entry points share one
        // implementation.
        return fillList(text, daoManager, 0);
    }

    public List<?> fillList(final String text, final DaoManager daoManager, final int limit) {
        // The station places whose name starts with the text, in any case; a limit of 0 means all.
        Query query = daoManager.getEntityManager()
                .createQuery("from StationPlace p where lower(p.name) like :text order by p.name")
                .setParameter("text", text.toLowerCase() + "%");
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
