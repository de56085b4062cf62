/*
 * Builds the shared factory over a new empty temporary database before each test class.
 */
package ru.cyneza.geo.models.dao;

import org.junit.BeforeClass;

public class TempEMFUnit extends CustomTempEMFUnit {

	@BeforeClass
	public static void initTest() {
		CustomTempEMFUnit.init();
	}

}
