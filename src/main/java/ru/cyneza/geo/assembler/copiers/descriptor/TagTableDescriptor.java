/*
 * A table descriptor that also carries a mutable set of tag ids, which callers fill in.
 */
package ru.cyneza.geo.assembler.copiers.descriptor;

import java.util.HashSet;
import java.util.Set;

/**
 * The tag table, with the ids of the special tags that get a group of their own.
 */
public class TagTableDescriptor extends DefaultTableDescriptor {

    private final Set<Long> specialTags = new HashSet<Long>();

    public TagTableDescriptor(String tableName) {
        super(tableName);
    }

    /**
     * The live set is returned for callers to fill; an id added twice is stored once.
     */
    public Set<Long> getSpecialTags() {
        return specialTags;
    }
}
