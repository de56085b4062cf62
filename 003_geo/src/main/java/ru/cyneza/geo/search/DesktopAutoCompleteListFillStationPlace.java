package ru.cyneza.geo.search;

import java.util.List;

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
        throw new UnsupportedOperationException();
    }

    @Override
    public int getMinimalTextLength() {
        // A fixed two-character minimum, independent of the query text.
        return 2;
    }
}
