// Stand-in for ru.geo.rtree.io.STRNodeIOUtils (the maker's R-tree library, not served by any
// registry): writes an R-tree node depth first. A node is the int 0, its bounds (minX, minY, maxX,
// maxY; an empty node has maxX < minX), its child count and its children; a leaf item is the int 1,
// its bounds and its int item.
package ru.geo.rtree.io;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.AbstractNode;
import com.vividsolutions.jts.index.strtree.Boundable;
import com.vividsolutions.jts.index.strtree.ItemBoundable;

import java.io.IOException;

import ru.geo.tiny.stream.DataOutputStream;

public final class STRNodeIOUtils {

    public static final int NODE = 0;
    public static final int ITEM = 1;

    private STRNodeIOUtils() {
    }

    public static void writeBoundable(Boundable boundable, DataOutputStream out) throws IOException {
        Envelope bounds = boundable.getBounds() == null ? new Envelope() : (Envelope) boundable.getBounds();
        if (boundable instanceof AbstractNode) {
            out.writeInt(NODE);
            writeEnvelope(bounds, out);
            AbstractNode node = (AbstractNode) boundable;
            out.writeInt(node.getChildBoundables().size());
            for (Object child : node.getChildBoundables()) {
                writeBoundable((Boundable) child, out);
            }
        } else if (boundable instanceof ItemBoundable) {
            out.writeInt(ITEM);
            writeEnvelope(bounds, out);
            out.writeInt(((Number) ((ItemBoundable) boundable).getItem()).intValue());
        } else {
            throw new IOException("Unknown boundable " + boundable.getClass().getName());
        }
    }

    private static void writeEnvelope(Envelope envelope, DataOutputStream out) throws IOException {
        out.writeDouble(envelope.getMinX());
        out.writeDouble(envelope.getMinY());
        out.writeDouble(envelope.getMaxX());
        out.writeDouble(envelope.getMaxY());
    }
}
