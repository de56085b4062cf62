// Stand-in for ru.geo.glyph.creator.impl.QuadTreeOverlapController (the maker's glyph library, not
// served by any registry): remembers the boxes of placed labels in a quad-tree and tells whether new
// boxes would overlap them.
package ru.geo.glyph.creator.impl;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.quadtree.Quadtree;

import java.util.List;

public class QuadTreeOverlapController {

    private final Quadtree placed = new Quadtree();

    public boolean overlaps(List<Envelope> boxes) {
        for (Envelope box : boxes) {
            for (Object candidate : placed.query(box)) {
                if (((Envelope) candidate).intersects(box)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void add(List<Envelope> boxes) {
        for (Envelope box : boxes) {
            placed.insert(box, box);
        }
    }
}
