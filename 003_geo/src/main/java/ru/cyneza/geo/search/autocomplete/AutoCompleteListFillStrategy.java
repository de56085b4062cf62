package ru.cyneza.geo.search.autocomplete;

import java.util.List;

import ru.cyneza.geo.dao.DaoManager;

/**
 * Fills the list of an autocomplete field with the entries that match the typed text.
 */
public interface AutoCompleteListFillStrategy {

    List<?> fillList(String text, DaoManager daoManager);

    /**
     * The shortest text the list is filled for.
     */
    int getMinimalTextLength();
}
