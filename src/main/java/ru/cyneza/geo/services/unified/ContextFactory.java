/*
 * Hands writing and parsing to the given DefaultXMLParser. The tags a successful read parses are
 * kept in the factory, so getObjectTags answers for the latest such read, and gives an empty list
 * before any read.
 */
package ru.cyneza.geo.services.unified;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes unified XML messages and keeps the tags of the last one read.
 */
public class ContextFactory {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private List<ObjectTag> objectTags = new ArrayList<ObjectTag>();

    public byte[] write(DefaultXMLParser parser) throws IOException {
        return parser.write();
    }

    /**
     * False, keeping the tags read before, when the data is no message.
     */
    public boolean read(byte[] data, DefaultXMLParser parser) {
        try {
            // Assigned only after parsing returns, so a throw during parsing leaves the former
            // list in place.
            objectTags = parser.read(data);
            return true;
        } catch (Exception e) {
            logger.error("Can't read the message: " + e.getMessage(), e);
            return false;
        }
    }

    public Collection<ObjectTag> getObjectTags() {
        // The kept list itself, not a copy.
        return objectTags;
    }
}
