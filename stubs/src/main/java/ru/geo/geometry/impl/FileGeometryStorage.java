// Stand-in for ru.geo.geometry.impl.FileGeometryStorage (the maker's geometry-storage library, not
// served by any registry): keeps geometries by layer, writes them to one binary file (a header with
// the format version, then each layer with its geometries as WKB and their fields), reads such a file
// back and gives an R-tree per layer over the geometries' positions in it.
package ru.geo.geometry.impl;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.geo.geometry.GeoGeometry;
import ru.geo.geometry.GeometryStorage;
import ru.geo.rtree.STRtree;

public class FileGeometryStorage implements GeometryStorage {

    private static final int MAGIC = 0x47454f53; // "GEOS"

    private final File file;
    private final int version;
    private final Map<Long, List<GeoGeometry>> layers = new LinkedHashMap<Long, List<GeoGeometry>>();

    public FileGeometryStorage(File file, int version) {
        this.file = file;
        this.version = version;
    }

    /**
     * Reads a file written by {@link #save()}.
     */
    public static FileGeometryStorage read(File file) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            if (in.readInt() != MAGIC) {
                throw new IOException("Not a geometry storage file: " + file);
            }
            FileGeometryStorage storage = new FileGeometryStorage(file, in.readInt());
            int layerCount = in.readInt();
            WKBReader wkb = new WKBReader();
            for (int i = 0; i < layerCount; i++) {
                long layerId = in.readLong();
                int count = in.readInt();
                storage.layer(layerId);
                for (int j = 0; j < count; j++) {
                    storage.addGeometry(layerId, readGeometry(in, wkb));
                }
            }
            return storage;
        } finally {
            in.close();
        }
    }

    @Override
    public void addGeometry(Long layerId, GeoGeometry geometry) {
        layer(layerId).add(geometry);
    }

    /**
     * The geometries of a layer in the order they were added; an empty list for an unknown layer.
     */
    public List<GeoGeometry> getLayer(long layerId) {
        List<GeoGeometry> layer = layers.get(layerId);
        return layer == null ? Collections.<GeoGeometry>emptyList() : Collections.unmodifiableList(layer);
    }

    public Set<Long> getLayerIds() {
        return Collections.unmodifiableSet(layers.keySet());
    }

    public int getVersion() {
        return version;
    }

    public File getFile() {
        return file;
    }

    public void save() throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeInt(MAGIC);
            out.writeInt(version);
            out.writeInt(layers.size());
            WKBWriter wkb = new WKBWriter();
            for (Map.Entry<Long, List<GeoGeometry>> layer : layers.entrySet()) {
                out.writeLong(layer.getKey());
                out.writeInt(layer.getValue().size());
                for (GeoGeometry g : layer.getValue()) {
                    writeGeometry(out, wkb, g);
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * One R-tree per layer; each item is the geometry's position in its layer, bounded by its
     * envelope.
     */
    public Map<Long, STRtree> getIndexes() {
        Map<Long, STRtree> indexes = new LinkedHashMap<Long, STRtree>();
        for (Map.Entry<Long, List<GeoGeometry>> layer : layers.entrySet()) {
            STRtree index = new STRtree();
            List<GeoGeometry> geometries = layer.getValue();
            for (int i = 0; i < geometries.size(); i++) {
                index.insert(geometries.get(i).getGeometry().getEnvelopeInternal(), i);
            }
            indexes.put(layer.getKey(), index);
        }
        return indexes;
    }

    private List<GeoGeometry> layer(long layerId) {
        List<GeoGeometry> layer = layers.get(layerId);
        if (layer == null) {
            layer = new ArrayList<GeoGeometry>();
            layers.put(layerId, layer);
        }
        return layer;
    }

    private static void writeGeometry(DataOutputStream out, WKBWriter wkb, GeoGeometry g) throws IOException {
        out.writeByte(g.getType().ordinal());
        out.writeLong(g.getId());
        writeWkb(out, wkb, g.getGeometry());
        out.writeDouble(g.getHeight());
        out.writeBoolean(g.getGeoobjectId() != null);
        if (g.getGeoobjectId() != null) {
            out.writeLong(g.getGeoobjectId());
        }
        writeString(out, g.getLabel());
        out.writeBoolean(g.getInternalPoint() != null);
        if (g.getInternalPoint() != null) {
            out.writeDouble(g.getInternalPoint().x);
            out.writeDouble(g.getInternalPoint().y);
        }
        out.writeBoolean(g.isConvex());
        out.writeInt(g.getBridgeHeight());
        writeString(out, g.getText());
        out.writeDouble(g.getAngle());
        out.writeDouble(g.getSize());
        writeWkb(out, wkb, g.getLineString());
    }

    private static GeoGeometry readGeometry(DataInputStream in, WKBReader wkb) throws IOException {
        GeoGeometry.Type type = GeoGeometry.Type.values()[in.readByte()];
        long id = in.readLong();
        GeoGeometry g = new GeoGeometry(type, id, readWkb(in, wkb));
        g.setHeight(in.readDouble());
        if (in.readBoolean()) {
            g.setGeoobjectId(in.readLong());
        }
        g.setLabel(readString(in));
        if (in.readBoolean()) {
            g.setInternalPoint(new Coordinate(in.readDouble(), in.readDouble()));
        }
        g.setConvex(in.readBoolean());
        g.setBridgeHeight(in.readInt());
        g.setText(readString(in));
        g.setAngle(in.readDouble());
        g.setSize(in.readDouble());
        g.setLineString((LineString) readWkb(in, wkb));
        return g;
    }

    private static void writeWkb(DataOutputStream out, WKBWriter wkb, Geometry geometry) throws IOException {
        if (geometry == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = wkb.write(geometry);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static Geometry readWkb(DataInputStream in, WKBReader wkb) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        try {
            return wkb.read(bytes);
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
