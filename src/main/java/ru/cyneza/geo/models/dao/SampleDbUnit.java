/*
 * Sets the 4geo.persistent.use.sampleunit system property once before each subclass's tests run.
 */
package ru.cyneza.geo.models.dao;

import org.junit.BeforeClass;

import ru.cyneza.geo.AbstractUnit;

public class SampleDbUnit extends AbstractUnit {

    @BeforeClass
    public static void setUpClass() {
        System.setProperty("4geo.persistent.use.sampleunit", "true");
    }
}
