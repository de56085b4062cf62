/*
 * Immutable pairing of suggestion items with the client's request id. A client that sends several
 * requests can use the id to tell which answer belongs to which.
 */
package ru.cyneza.geo.services;

import java.util.List;

/**
 * The suggestions for one request, with the id the client sent so it can match the answer.
 */
public class AutocompleteResponse {

    /**
     * The list is stored as passed, not copied, so later changes by the caller show through.
     */
    private final List<AutocompleteItem> items;
    private final long requestId;

    public AutocompleteResponse(List<AutocompleteItem> items, long requestId) {
        this.items = items;
        this.requestId = requestId;
    }

    public List<AutocompleteItem> getItems() {
        return items;
    }

    public long getRequestId() {
        return requestId;
    }
}
