/*
 * Node of the drawing-order graph. TopologicalSort lowers the count of preceding leaves as it
 * emits them, and a leaf is free once the count reaches 0.
 */
package ru.cyneza.geo.geom.pseudo3d.topologicalsort;

import java.util.ArrayList;
import java.util.List;

/**
 * A value in the sort with the values that must come after it.
 */
public class SortLeaf<T> {

    private final T value;
    private final List<SortLeaf<T>> followers = new ArrayList<SortLeaf<T>>();
    private int predecessors;

    public SortLeaf(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    void addFollower(SortLeaf<T> follower) {
        followers.add(follower);
        // Each call counts once, so a pair linked twice needs two removals before the follower is
        // free.
        follower.predecessors++;
    }

    List<SortLeaf<T>> getFollowers() {
        return followers;
    }

    int getPredecessors() {
        return predecessors;
    }

    void removePredecessor() {
        predecessors--;
    }
}
