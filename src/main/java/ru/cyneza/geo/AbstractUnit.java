/*
 * Gives every subclass a logger named after its actual runtime class.
 */
package ru.cyneza.geo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractUnit {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

}
