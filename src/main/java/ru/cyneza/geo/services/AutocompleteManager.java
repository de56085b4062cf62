/*
 * Contract that answers queries, echoing the caller's request id, and looks up one suggestion by
 * id.
 */
package ru.cyneza.geo.services;

/**
 * Suggestions for what a user has typed so far.
 */
public interface AutocompleteManager {

    AutocompleteResponse autocomplete(String query, long requestId);

    AutocompleteItem getById(long id);
}
