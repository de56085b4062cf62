/*
 * Checks RenderingUtils.lighter and darker on hex colours. Grey 0x50 moves by 0x14 at factor 0.25,
 * light values stop at white, and blank input gives an empty string.
 */
package ru.cyneza.geo.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RenderingUtilsTest {

    @Test
    public void colourIsMadeLighterAndDarker() {
        assertEquals("#646464", RenderingUtils.lighter("#505050", 0.25));
        assertEquals("#ffffff", RenderingUtils.lighter("#f0f0f0", 0.5));
        assertEquals("#3c3c3c", RenderingUtils.darker("#505050", 0.25));
        assertEquals("", RenderingUtils.darker(" ", 0.25));
    }
}
