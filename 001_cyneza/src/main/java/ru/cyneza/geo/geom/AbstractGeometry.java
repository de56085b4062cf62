package ru.cyneza.geo.geom;

import com.vividsolutions.jts.geom.Envelope;

import ru.cyneza.geo.geom.feature.Feature;

/**
 * A map geometry that keeps its JTS geometry and the envelope taken from it.
 */
public abstract class AbstractGeometry<T extends com.vividsolutions.jts.geom.Geometry> implements Geometry<T> {

    private T jtsGeometry;
    private Feature feature;
    private Envelope envelope;

    protected AbstractGeometry(T jtsGeometry) {
        setJtsGeometry(jtsGeometry);
        init();
    }

    @Override
    public T getJtsGeometry() {
        return jtsGeometry;
    }

    public void setJtsGeometry(T jtsGeometry) {
        this.jtsGeometry = jtsGeometry;
    }

    /**
     * The JTS geometry's cached values are dropped and the envelope is taken again; the
     * coordinate sequences stay the same objects.
     */
    @Override
    public void init() {
        jtsGeometry.geometryChanged();
        envelope = new Envelope(jtsGeometry.getEnvelopeInternal());
    }

    public Envelope getEnvelope() {
        return envelope;
    }

    @Override
    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }
}
