/*
 * Enum of search targets, each carrying a distinct power-of-two bit.
 */
package ru.cyneza.geo.models;

/**
 * What a map search looks for. The index of each model is one bit of the search type that
 * MapService.complete takes, so several models are asked for at once by OR-ing their indexes.
 */
public enum SearchModel {
    TOWN(1),
    STREET(2),
    ORGANIZATION(4);

    private final short index;

    SearchModel(int index) {
        // Narrowed to short; 1, 2 and 4 all fit, and TOWN with ORGANIZATION ORed together gives 5.
        this.index = (short) index;
    }

    public short getIndex() {
        return index;
    }
}
