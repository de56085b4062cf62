/*
 * Records the envelopes loaded so far. For each request it either reports coverage or returns a
 * grown envelope to load and records that envelope.
 */
package ru.cyneza.container.chachestrategy;

import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides what a geometry container loads for a query: the query envelope grown on each side by
 * the given share of its larger side (0 loads exactly the envelope), unless an area loaded before
 * already covers it.
 */
public class BasicCahceEnvelopeStrategy {

    private final double expansion;
    private final List<Envelope> loaded = new ArrayList<Envelope>();

    public BasicCahceEnvelopeStrategy(double expansion) {
        this.expansion = expansion;
    }

    public boolean isLoaded(Envelope envelope) {
        for (Envelope e : loaded) {
            // Coverage counts only within a single recorded envelope, so a query spanning two
            // loaded areas that together cover it still loads.
            if (e.covers(envelope)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The envelope to load for the query; it is remembered as loaded.
     */
    public Envelope load(Envelope envelope) {
        Envelope load = new Envelope(envelope);
        // With expansion 0.5, a 10 by 4 envelope grows by 5 on each side, giving 20 by 14.
        load.expandBy(expansion * Math.max(envelope.getWidth(), envelope.getHeight()));
        loaded.add(load);
        return load;
    }
}
