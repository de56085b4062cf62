/*
 * Orders Edge3D walls for painting. sortEdges wraps each edge in a SortLeaf and links every pair
 * that compare finds covering each other. It then repeatedly emits the farthest leaf with no
 * predecessors left and releases its followers. compare and depthAt work in the frame given by
 * Edge3D.depth and across.
 */
package ru.cyneza.geo.geom.pseudo3d.topologicalsort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.geom.pseudo3d.Edge3D;

/**
 * Orders raised edges for drawing, farthest first: of two edges that cover each other across the
 * extrusion direction, the one lying farther along it is drawn before the other.
 */
public final class TopologicalSort {

    private TopologicalSort() {
    }

    /**
     * The edges in drawing order. Where the edges cover each other in a cycle, the farthest edge
     * of the cycle is placed first and its leaf is added to brokenLeafs.
     */
    public static List<Edge3D> sortEdges(List<Edge3D> edges, List<SortLeaf<Edge3D>> brokenLeafs) {
        final Map<SortLeaf<Edge3D>, Double> depths = new IdentityHashMap<SortLeaf<Edge3D>, Double>();
        List<SortLeaf<Edge3D>> leafs = new ArrayList<SortLeaf<Edge3D>>(edges.size());
        for (Edge3D edge : edges) {
            SortLeaf<Edge3D> leaf = new SortLeaf<Edge3D>(edge);
            leafs.add(leaf);
            // An edge's depth is the larger of its two end depths: ends at 3 and 7 give 7, so it
            // sorts ahead of an edge reaching only 5.
            depths.put(leaf, Math.max(edge.depth(edge.getX1(), edge.getY1()), edge.depth(edge.getX2(), edge.getY2())));
        }
        // Each unordered pair is compared once, so there are n(n-1)/2 comparisons; a result of 0
        // leaves the pair unlinked.
        for (int i = 0; i < leafs.size(); i++) {
            for (int j = i + 1; j < leafs.size(); j++) {
                int order = compare(leafs.get(i).getValue(), leafs.get(j).getValue());
                if (order > 0) {
                    leafs.get(i).addFollower(leafs.get(j));
                } else if (order < 0) {
                    leafs.get(j).addFollower(leafs.get(i));
                }
            }
        }

        Comparator<SortLeaf<Edge3D>> farthestFirst = new Comparator<SortLeaf<Edge3D>>() {
            @Override
            public int compare(SortLeaf<Edge3D> a, SortLeaf<Edge3D> b) {
                return Double.compare(depths.get(b), depths.get(a));
            }
        };
        // Sorting farthest first once makes both choices below prefer depth: the first free leaf
        // found and, in a cycle, element 0.
        List<SortLeaf<Edge3D>> remaining = new ArrayList<SortLeaf<Edge3D>>(leafs);
        Collections.sort(remaining, farthestFirst);
        List<Edge3D> result = new ArrayList<Edge3D>(edges.size());
        while (!remaining.isEmpty()) {
            SortLeaf<Edge3D> next = null;
            for (SortLeaf<Edge3D> leaf : remaining) {
                if (leaf.getPredecessors() == 0) {
                    next = leaf;
                    break;
                }
            }
            // Every remaining leaf still waits on another, so the edges form a cycle. The farthest
            // is taken anyway and recorded in the caller's list, which must then be non-null.
            if (next == null) {
                next = remaining.get(0);
                brokenLeafs.add(next);
            }
            remaining.remove(next);
            result.add(next.getValue());
            for (SortLeaf<Edge3D> follower : next.getFollowers()) {
                follower.removePredecessor();
            }
        }
        return result;
    }

    /**
     * Positive when a must be drawn before b (a lies farther where they cover each other across
     * the direction), negative for the reverse, 0 when they do not cover each other.
     */
    private static int compare(Edge3D a, Edge3D b) {
        double a1 = a.across(a.getX1(), a.getY1());
        double a2 = a.across(a.getX2(), a.getY2());
        double b1 = b.across(b.getX1(), b.getY1());
        double b2 = b.across(b.getX2(), b.getY2());
        // The across ranges are intersected: [0, 4] and [2, 6] give from 2 and to 4. A gap or a
        // shared end point leaves the pair unordered.
        double from = Math.max(Math.min(a1, a2), Math.min(b1, b2));
        double to = Math.min(Math.max(a1, a2), Math.max(b1, b2));
        if (to - from <= EPSILON) {
            return 0;
        }
        // Depth is compared only at the middle of the shared range, 3 in that example.
        double middle = (from + to) / 2;
        double difference = depthAt(a, middle) - depthAt(b, middle);
        if (Math.abs(difference) <= EPSILON) {
            return 0;
        }
        return difference > 0 ? 1 : -1;
    }

    private static final double EPSILON = 1e-9;

    /** The depth of the edge's point that lies at the given place across the direction. */
    private static double depthAt(Edge3D edge, double across) {
        double from = edge.across(edge.getX1(), edge.getY1());
        double to = edge.across(edge.getX2(), edge.getY2());
        double t = (across - from) / (to - from);
        double x = edge.getX1() + (edge.getX2() - edge.getX1()) * t;
        double y = edge.getY1() + (edge.getY2() - edge.getY1()) * t;
        return edge.depth(x, y);
    }
}
