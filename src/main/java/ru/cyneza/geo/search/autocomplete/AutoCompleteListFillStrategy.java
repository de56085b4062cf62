/*
 * Contract for suggesting matches to typed text, reading through the DaoManager passed on each
 * call.
 */
package ru.cyneza.geo.search.autocomplete;

import java.util.List;

import ru.cyneza.geo.dao.DaoManager;

/**
 * Fills an autocomplete list with the objects that match the text typed so far.
 */
public interface AutoCompleteListFillStrategy {

    /**
     * Elements are of any type, so callers must know what a given strategy returns.
     */
    List<?> fillList(String text, DaoManager daoManager);

    /**
     * The list is filled only for texts at least this long.
     */
    int getMinimalTextLength();
}
