/*
 * Packs a layer's name, style XML, geometry-descriptor XML, feature list and settings attributes
 * into one serializable object. It is built either from a descriptor plus a geometry container, or
 * from a descriptor and a SaveMode. The is* checks classify an instance by which XML strings are
 * non-empty and whether features is null. merge overwrites the name and XML from another context,
 * then upserts features by their "id" attribute and deletes those whose ids are listed under the
 * removed-features attribute.
 */
package ru.cyneza.geo.models.layers.context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.container.GeometryContainer;
import ru.cyneza.container.VersioningContainer;
import ru.cyneza.geo.geom.Geometry;
import ru.cyneza.geo.geom.feature.Feature;
import ru.cyneza.geo.models.layers.LayerDescriptor;

public class LayerContext implements Serializable {
    /**
     * Key under which each feature's attribute map is expected to hold a Long identifier; merge
     * and getFeatureIndex match features by it.
     */
    private static final String ID_ATTRIBUTE = "id";
    private static final String DIRECTION_LAYER_ID_ATTRIBUTE = "directionLayerId";
    private static final String DIRECTION_ATTRIBUTE = "direction";
    private static final String ACTIVE_ATTRIBUTE = "active";
    private static final String SELECTABLE_ATTRIBUTE = "selectable";
    /**
     * Attribute key for removed geometry ids; it is filled only when the container is a
     * VersioningContainer, and merge reads it back as an ArrayList of Long ids.
     */
    private static final String REMOVED_FEATURES_ATTRIBUTE = "removedFeatures";

    /**
     * Название слоя.
     */
    private String name;
    /**
     * Стили слоя в XML формате.
     */
    private String styleXml;
    /**
     * Дескриптор контейнера с геометрий в XML формате.
     */
    private String geometryDescriptorXml;
    /**
     * Список всех features, попавших в LayerContext.
     */
    private List<Feature> features;
    /**
     * Настроечные аттрибуты
     */
    private Map<String, Object> attributes;

    /**
     * Transient, like layerDescriptor below, so after deserialization both are null and only the
     * strings, features and attributes remain.
     */
    private transient GeometryContainer geometryContainer;

    private transient LayerDescriptor layerDescriptor;

    /**
     * Chooses what the descriptor-and-mode constructor fills: STYLE gives style XML and flags,
     * GEOMETRY_DESCRIPTOR gives descriptor XML with an empty attribute map, STYLE_AND_GD gives
     * both; features stay null in every mode.
     */
    public enum SaveMode {
        STYLE,
        GEOMETRY_DESCRIPTOR,
        STYLE_AND_GD
    }

    /**
     * Takes each geometry's feature in container order; with a non-null descriptor it also fills
     * name, both XML strings and attributes, otherwise only features are set and isLayer stays
     * false.
     */
    public LayerContext(LayerDescriptor layerDescriptor, GeometryContainer geometryContainer) {
        this.layerDescriptor = layerDescriptor;
        this.geometryContainer = geometryContainer;
        // Преобразовываем геометрии в пачку features
        List<Feature> features = new ArrayList<Feature>();
        // Any exception ends collection without propagating, so a failure at the third geometry
        // leaves a list of two features.
        try {
            for (Geometry<?> geometry : geometryContainer.getGeometries()) {
                features.add(geometry.getFeature());
            }
        } catch (Exception e) {
            // уже собранные features сохраняются
        }

        // Если при создании передаем дескриптор, то нужно создать layerContext со стилем и дескриптором слоя
        if (layerDescriptor != null) {
            Map<String, Object> attributes = getAttributesFromLayerDescriptor(layerDescriptor);
            // Only versioning containers report removed geometry; merge on another context later
            // uses this entry to delete those features.
            if (geometryContainer instanceof VersioningContainer) {
                attributes.put(REMOVED_FEATURES_ATTRIBUTE, ((VersioningContainer) geometryContainer).getRemovedGeometry());
            }
            constructor(
                    layerDescriptor.getName(),
                    layerDescriptor.getStyleContainer().getStyleXML(layerDescriptor.getStyleObject()),
                    layerDescriptor.getGdContainer().getDescriptorXML(layerDescriptor.getGeometryContainerDesciptor()),
                    features,
                    attributes
            );
        } else {
            this.features = features;
        }

    }

    /**
     * A null saveMode falls into the last branch and behaves like STYLE_AND_GD.
     */
    public LayerContext(LayerDescriptor layerDescriptor, SaveMode saveMode) {
        if (SaveMode.STYLE == saveMode) {
            constructor(
                    layerDescriptor.getName(),
                    layerDescriptor.getStyleContainer().getStyleXML(layerDescriptor.getStyleObject()),
                    null,
                    null,
                    getAttributesFromLayerDescriptor(layerDescriptor)
            );
        } else if (SaveMode.GEOMETRY_DESCRIPTOR == saveMode) {
            // Attributes are an empty map here, so getAttribute returns null for the selectable,
            // active and direction keys.
            constructor(
                    layerDescriptor.getName(),
                    null,
                    layerDescriptor.getGdContainer().getDescriptorXML(layerDescriptor.getGeometryContainerDesciptor()),
                    null,
                    new HashMap<>()
            );
        } else {
            constructor(
                    layerDescriptor.getName(),
                    layerDescriptor.getStyleContainer().getStyleXML(layerDescriptor.getStyleObject()),
                    layerDescriptor.getGdContainer().getDescriptorXML(layerDescriptor.getGeometryContainerDesciptor()),
                    null,
                    getAttributesFromLayerDescriptor(layerDescriptor)
            );
        }
    }

    /**
     * Builds a fresh mutable map on each call, so the container constructor can add the
     * removed-features entry to it.
     */
    private Map<String, Object> getAttributesFromLayerDescriptor(LayerDescriptor layerDescriptor) {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put(SELECTABLE_ATTRIBUTE, layerDescriptor.isSelectable());
        attributes.put(ACTIVE_ATTRIBUTE, layerDescriptor.isActive());
        attributes.put(DIRECTION_ATTRIBUTE, layerDescriptor.isDirection());
        attributes.put(DIRECTION_LAYER_ID_ATTRIBUTE, layerDescriptor.getDirectionLayerId());
        return attributes;
    }

    /**
     * Shared initializer for both constructors; it assigns references without copying, so the list
     * and map passed in are the ones this context holds and mutates.
     */
    protected void constructor(String name, String styleXml, String geometryDescriptorXml, List<Feature> features, Map<String, Object> attributes) {
        this.name = name;
        this.styleXml = styleXml;
        this.geometryDescriptorXml = geometryDescriptorXml;
        this.features = features;
        this.attributes = attributes;
    }

    /**
     * Creates the map lazily because the container-only constructor leaves attributes null.
     */
    public void setAttribute(String name, Object object) {
        if (attributes == null) {
            this.attributes = new HashMap<>();
        }
        this.attributes.put(name, object);
    }

    public Object getAttribute(String name) {
        if (attributes == null) {
            return null;
        }
        return attributes.get(name);
    }

    public List<Feature> getFeatures() {
        return this.features;
    }

    public String getStyleXml() {
        return styleXml;
    }

    public String getGeometryDescriptorXml() {
        return geometryDescriptorXml;
    }

    public String getName() {
        return name;
    }

    /**
     * A full layer needs both XML strings non-empty and a feature list, which may be empty.
     */
    public boolean isLayer() {
        return styleXml != null && styleXml.length() > 0 &&
               geometryDescriptorXml != null && geometryDescriptorXml.length() > 0 && features != null;
    }

    /**
     * This and the next two checks match the SaveMode results, each requiring features to be null.
     */
    public boolean isStyle() {
        return styleXml != null && styleXml.length() > 0 &&
                (geometryDescriptorXml == null || geometryDescriptorXml.length() == 0) && features == null;
    }

    public boolean isGeometryDescriptor() {
        return (styleXml == null || styleXml.length() == 0) &&
                geometryDescriptorXml != null && geometryDescriptorXml.length() > 0 && features == null;
    }

    /**
     * Differs from isLayer only in requiring null features, so when both strings are non-empty
     * exactly one of the two holds.
     */
    public boolean isStyleAndGeometryDescriptor() {
        return styleXml != null && styleXml.length() > 0 &&
                geometryDescriptorXml != null && geometryDescriptorXml.length() > 0 && features == null;
    }

    /**
     * Name and both XML strings are always replaced, even with null; features change only when the
     * other context has a list.
     */
    public void merge(LayerContext mergeContext) {
        this.name = mergeContext.getName();
        this.styleXml = mergeContext.getStyleXml();
        this.geometryDescriptorXml = mergeContext.getGeometryDescriptorXml();
        List<Feature> mergeFeatures = mergeContext.getFeatures();
        if (mergeFeatures == null) {
            return;
        }
        // With no list of its own, this context takes a copy of the incoming list and skips the
        // removal step below.
        if (features == null) {
            this.features = new ArrayList<Feature>(mergeFeatures);
        } else {
            for (Feature feature : mergeFeatures) {
                // Incoming features without an id are skipped; a match replaces the first feature
                // with that id in place, otherwise the feature is appended. For ids [1,2] and
                // incoming [2,3], feature 2 is replaced at index 1 and 3 is appended, giving
                // [1,2,3].
                Long id = getFeatureIdAttribute(feature);
                if (id != null) {
                    int featureIndex = getFeatureIndex(id);
                    if (featureIndex != -1) {
                        getFeatures().set(featureIndex, feature);
                    } else {
                        getFeatures().add(feature);
                    }
                }
            }
            // удаление объектов
            @SuppressWarnings("unchecked")
            ArrayList<Long> removedFeatures = (ArrayList<Long>) mergeContext.getAttribute(REMOVED_FEATURES_ATTRIBUTE);
            // Removal runs after the upserts, so an id both sent and listed as removed ends up
            // deleted; each listed id removes only its first match.
            if (removedFeatures != null) {
                for (Long remove : removedFeatures) {
                    int featureIndex = getFeatureIndex(remove);
                    if (featureIndex != -1) {
                        getFeatures().remove(featureIndex);
                    }
                }
            }
        }
    }

    private Long getFeatureIdAttribute(Feature feature) {
        // The cast throws ClassCastException if the id attribute holds something other than a
        // Long, such as an Integer.
        return (Long) feature.getAttributes().get(ID_ATTRIBUTE);
    }

    /**
     * Linear scan for the first index whose id equals the given one; it returns -1 when nothing
     * matches or when the list or id is null.
     */
    private int getFeatureIndex(Long idAttribute) {
        if(getFeatures() == null || idAttribute == null) {
            return -1;
        }
        for (int i = 0; i < getFeatures().size(); i++) {
            Long id = getFeatureIdAttribute(getFeatures().get(i));
            if (id != null && id.equals(idAttribute)) {
                return i;
            }
        }
        return -1;
    }

    public GeometryContainer getGeometryContainer() {
        return geometryContainer;
    }

    public LayerDescriptor getLayerDescriptor() {
        return layerDescriptor;
    }
}
