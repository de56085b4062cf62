/*
 * Reads the sample database through the entityManagerFactory inherited from SampleEMFUnit. Towns,
 * streets and buildings come through Ejb3DaoManager's DAOs, and desktop styles through a plain
 * JPQL query. The expected names and counts pin down the contents of the shipped sample.
 */
package ru.cyneza.geo.models.dao;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.Test;

import ru.cyneza.geo.dao.ejb3.Ejb3DaoManager;
import ru.cyneza.geo.layers.DesktopStyle;
import ru.cyneza.geo.models.geoobject.Street;
import ru.cyneza.geo.models.geoobject.Town;
import ru.cyneza.geo.models.geoobject.building.Building;

/**
 * SampleEMFUnit: the sample database shipped as ru/cyneza/geo/sampledb.zip is unpacked and read.
 */
public class SampleEMFUnitTest extends SampleEMFUnit {

    @Test
    public void readsTheSampleRows() {
        Ejb3DaoManager daoManager = new Ejb3DaoManager(entityManagerFactory.createEntityManager());
        Town town = daoManager.getTownDao().findByName("Новокузнецк");
        assertEquals("3843", town.getPhoneCode());
        List<String> streets = new ArrayList<String>();
        // getStreetsOf promises no order, so the names are sorted before comparing.
        for (Street street : daoManager.getTownDao().getStreetsOf(town)) {
            streets.add(street.getName());
        }
        Collections.sort(streets);
        assertEquals(Arrays.asList("Кирова", "Ленина"), streets);
        // Given the lower-case name, it still finds the capitalized street, so the search ignores
        // case.
        Street lenina = daoManager.getStreetDao().findAllByNameAndTownEx(town.getId(), "ленина").get(0);
        // A number pattern of 1 matches both 1 and 12а, so the search is a partial match and not
        // equality; the expected list also fixes their order.
        assertEquals(Arrays.asList("1", "12а"), numbers(daoManager.getBuildingDao()
                .findByStreetAndiLikeNumber(Arrays.asList(lenina.getId()), "1")));
        assertEquals(3, daoManager.getBuildingDao().findAll().size());
        daoManager.close();
    }

    @Test
    public void readsDesktopStyles() {
        EntityManager em = entityManagerFactory.createEntityManager();
        // The sample holds no desktop styles; the query shows that DesktopStyle is mapped and its
        // table can be read.
        assertEquals(0, em.createQuery("from DesktopStyle", DesktopStyle.class).getResultList().size());
        em.close();
    }

    private static List<String> numbers(List<Building> buildings) {
        List<String> result = new ArrayList<String>();
        for (Building building : buildings) {
            result.add(building.getNumber());
        }
        return result;
    }
}
