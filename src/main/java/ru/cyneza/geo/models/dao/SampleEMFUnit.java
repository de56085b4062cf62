/*
 * Builds the shared factory over the bundled sample database before each test class.
 */
package ru.cyneza.geo.models.dao;

import org.junit.BeforeClass;

public class SampleEMFUnit extends CustomSampleEMFUnit {

	@BeforeClass
	public static void initTest() {
		CustomSampleEMFUnit.init();
	}
}
