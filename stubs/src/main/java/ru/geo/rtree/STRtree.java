// Stand-in for ru.geo.rtree.STRtree (the maker's R-tree library, not served by any registry): an
// STR-packed R-tree, here JTS's own.
package ru.geo.rtree;

public class STRtree extends com.vividsolutions.jts.index.strtree.STRtree {

    private static final long serialVersionUID = 1L;
}
