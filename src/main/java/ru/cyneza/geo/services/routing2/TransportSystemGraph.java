/*
 * Holds a directed graph as two adjacency maps, one going out of each vertex and one coming in to
 * each vertex. The two maps share one GraphEdgeState object per edge and always have the same
 * vertex keys. addVertex, addEdge and removeVertex update both maps together. getOutVertex and
 * getInVertex wrap map entries into fresh GraphEdge objects, and findShortestPath runs Dijkstra
 * over the out map. makeCopy gives a structure that can be changed without touching this one.
 */
package ru.cyneza.geo.services.routing2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Directed weighted graph of the transport system, with at most one edge from one vertex to
 * another. Iteration follows insertion order, so a search over the same graph gives the same path.
 */
public class TransportSystemGraph {

    /**
     * out.get(a).get(b) is the state of the edge from a to b, and in.get(b).get(a) holds the same
     * object, so every edge can be found from either end.
     */
    private final Map<GraphVertex, Map<GraphVertex, GraphEdgeState>> out;
    private final Map<GraphVertex, Map<GraphVertex, GraphEdgeState>> in;

    public TransportSystemGraph() {
        out = new LinkedHashMap<GraphVertex, Map<GraphVertex, GraphEdgeState>>();
        in = new LinkedHashMap<GraphVertex, Map<GraphVertex, GraphEdgeState>>();
    }

    /**
     * Copies the vertex and edge structure. Vertices and edge states are shared with this graph,
     * so adding or removing in the copy leaves this graph as it is.
     */
    public TransportSystemGraph makeCopy() {
        TransportSystemGraph copy = new TransportSystemGraph();
        for (Map.Entry<GraphVertex, Map<GraphVertex, GraphEdgeState>> entry : out.entrySet()) {
            // Giving the copy a new inner map for each vertex is what keeps its edge changes out
            // of this graph; copying only the outer map would share them.
            copy.out.put(entry.getKey(), new LinkedHashMap<GraphVertex, GraphEdgeState>(entry.getValue()));
        }
        for (Map.Entry<GraphVertex, Map<GraphVertex, GraphEdgeState>> entry : in.entrySet()) {
            copy.in.put(entry.getKey(), new LinkedHashMap<GraphVertex, GraphEdgeState>(entry.getValue()));
        }
        return copy;
    }

    public void addVertex(GraphVertex vertex) {
        // Only out is checked because in always has the same keys; adding a vertex that is already
        // present keeps its edges.
        if (!out.containsKey(vertex)) {
            out.put(vertex, new LinkedHashMap<GraphVertex, GraphEdgeState>());
            in.put(vertex, new LinkedHashMap<GraphVertex, GraphEdgeState>());
        }
    }

    /**
     * Adds both vertices if they are new. When the edge already exists, the lighter of the two
     * states stays, and the new one on equal weights.
     */
    public void addEdge(GraphVertex from, GraphVertex to, GraphEdgeState state) {
        addVertex(from);
        addVertex(to);
        // Example: an old weight of 60 and a new weight of 90 keep the old state, while a new
        // weight of 60 or 45 replaces it.
        GraphEdgeState old = out.get(from).get(to);
        if (old != null && old.getWeight() < state.getWeight()) {
            return;
        }
        // Both maps get the same state object, so in and out stay in step.
        out.get(from).put(to, state);
        in.get(to).put(from, state);
    }

    /**
     * Removes the vertex with every edge into or out of it.
     */
    public void removeVertex(GraphVertex vertex) {
        Map<GraphVertex, GraphEdgeState> outEdges = out.remove(vertex);
        Map<GraphVertex, GraphEdgeState> inEdges = in.remove(vertex);
        if (outEdges != null) {
            for (GraphVertex to : outEdges.keySet()) {
                Map<GraphVertex, GraphEdgeState> edges = in.get(to);
                // The null check covers an edge from the vertex to itself, whose in entry was
                // already removed above; it also makes an unknown vertex a no-op.
                if (edges != null) {
                    edges.remove(vertex);
                }
            }
        }
        if (inEdges != null) {
            for (GraphVertex from : inEdges.keySet()) {
                Map<GraphVertex, GraphEdgeState> edges = out.get(from);
                if (edges != null) {
                    edges.remove(vertex);
                }
            }
        }
    }

    /**
     * A snapshot, so edges and vertices may be added while iterating it.
     */
    public Iterable<GraphVertex> getAllVertex() {
        return new ArrayList<GraphVertex>(out.keySet());
    }

    /**
     * The state of the edge from a to b, or null when there is none.
     */
    public GraphEdgeState getEdgeState(GraphVertex a, GraphVertex b) {
        Map<GraphVertex, GraphEdgeState> edges = out.get(a);
        return edges == null ? null : edges.get(b);
    }

    /**
     * Throws NullPointerException when there is no edge from a to b.
     */
    public short getEdgeWeight(GraphVertex a, GraphVertex b) {
        return getEdgeState(a, b).getWeight();
    }

    /**
     * Edges leaving the vertex (a snapshot; empty for an unknown vertex).
     */
    public Iterable<GraphEdge> getOutVertex(GraphVertex vertex) {
        List<GraphEdge> result = new ArrayList<GraphEdge>();
        Map<GraphVertex, GraphEdgeState> edges = out.get(vertex);
        if (edges != null) {
            for (Map.Entry<GraphVertex, GraphEdgeState> entry : edges.entrySet()) {
                // Each call builds new GraphEdge objects; only the state inside them is shared
                // with the graph.
                result.add(new GraphEdge(vertex, entry.getKey(), entry.getValue()));
            }
        }
        return result;
    }

    /**
     * Edges entering the vertex (a snapshot; empty for an unknown vertex).
     */
    public Iterable<GraphEdge> getInVertex(GraphVertex vertex) {
        List<GraphEdge> result = new ArrayList<GraphEdge>();
        Map<GraphVertex, GraphEdgeState> edges = in.get(vertex);
        if (edges != null) {
            for (Map.Entry<GraphVertex, GraphEdgeState> entry : edges.entrySet()) {
                result.add(new GraphEdge(entry.getKey(), vertex, entry.getValue()));
            }
        }
        return result;
    }

    /**
     * Dijkstra over the edge weights. Returns the vertices from start to finish, both included, or
     * null when finish cannot be reached (or either vertex is not in the graph).
     */
    public List<GraphVertex> findShortestPath(GraphVertex start, GraphVertex finish) {
        if (!out.containsKey(start) || !out.containsKey(finish)) {
            return null;
        }
        // distance holds the best known time for each vertex, previous holds its predecessor on
        // that best path, and done holds the vertices whose time is final.
        Map<GraphVertex, Integer> distance = new HashMap<GraphVertex, Integer>();
        Map<GraphVertex, GraphVertex> previous = new HashMap<GraphVertex, GraphVertex>();
        Set<GraphVertex> done = new HashSet<GraphVertex>();
        // The queue may hold several entries for one vertex; the done check below drops the stale
        // ones.
        PriorityQueue<QueueEntry> queue = new PriorityQueue<QueueEntry>();

        distance.put(start, 0);
        queue.add(new QueueEntry(start, 0));
        while (!queue.isEmpty()) {
            QueueEntry head = queue.poll();
            GraphVertex vertex = head.vertex;
            // Example: edges S to A 5, S to B 2, B to A 1. S settles at 0 and queues A at 5 and B
            // at 2. B settles at 2 and queues A at 3. A settles at 3. The old entry for A at 5
            // then fails here and is skipped.
            if (!done.add(vertex)) {
                continue;
            }
            // With non-negative weights, finish's distance is final the first time it is polled,
            // so the search stops without exploring the rest of the graph.
            if (vertex == finish) {
                break;
            }
            int base = head.distance;
            for (Map.Entry<GraphVertex, GraphEdgeState> edge : out.get(vertex).entrySet()) {
                GraphVertex to = edge.getKey();
                int candidate = base + edge.getValue().getWeight();
                Integer known = distance.get(to);
                // Only a strictly shorter time updates the entry, so on equal times the first
                // predecessor found stays.
                if (!done.contains(to) && (known == null || candidate < known)) {
                    distance.put(to, candidate);
                    previous.put(to, vertex);
                    queue.add(new QueueEntry(to, candidate));
                }
            }
        }
        // finish is in done only if the loop reached it; if the queue runs empty first, there is
        // no path.
        if (!done.contains(finish)) {
            return null;
        }
        List<GraphVertex> path = new ArrayList<GraphVertex>();
        // Walks predecessors back from finish; start never gets a previous entry, which ends the
        // loop. When start equals finish, the path is that single vertex.
        for (GraphVertex vertex = finish; vertex != null; vertex = previous.get(vertex)) {
            path.add(vertex);
        }
        Collections.reverse(path);
        return path;
    }

    /**
     * Orders entries by distance only, so PriorityQueue.poll gives the entry with the smallest
     * time.
     */
    private static class QueueEntry implements Comparable<QueueEntry> {
        private final GraphVertex vertex;
        private final int distance;

        QueueEntry(GraphVertex vertex, int distance) {
            this.vertex = vertex;
            this.distance = distance;
        }

        public int compareTo(QueueEntry other) {
            return Integer.compare(distance, other.distance);
        }
    }
}
