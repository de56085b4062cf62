/*
 * Checks the desktop station autocomplete against a fresh local database: four stations are saved,
 * and the prefix queries are checked against their names.
 */
package ru.cyneza.geo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ru.cyneza.geo.dao.DaoManagerDesktop;
import ru.cyneza.geo.dao.DaoManagerFactory;
import ru.cyneza.geo.models.routing2.StationPlace;

/**
 * Station autocomplete on the desktop's local database.
 */
public class StationPlaceAutoCompleteTest {

    @Test
    public void fillsStationPlacesByPrefix() throws Exception {
        // A new temporary directory on every run, so there is never earlier data in the database.
        DaoManagerFactory factory = new DaoManagerFactory(Files.createTempDirectory("geo-db").resolve("db").toString());
        DaoManagerDesktop dm = factory.createDaoManager();
        try {
            dm.begin();
            for (String name : new String[] { "Пароходная", "Парк Победы", "Опарино", "Парковая" }) {
                StationPlace place = new StationPlace();
                place.setName(name);
                dm.save(place);
            }
            // Sends the saves to the database before the queries. The rollback in finally discards
            // them afterwards.
            dm.flush();
            DesktopAutoCompleteListFillStationPlace fill = new DesktopAutoCompleteListFillStationPlace();
            // "Опарино" contains the letters but does not start with them, so it never matches.
            // With 2 as the third argument the test expects the first two matches in name order,
            // and "Парк" sorts before "Паро".
            assertEquals(Arrays.asList("Парк Победы", "Парковая"), names(fill.fillList("па", dm, 2)));
            // Without the third argument all three names starting with the prefix come back.
            assertEquals(3, fill.fillList("Па", dm).size());
            // A one-letter prefix with the third argument 2 is expected to give nothing, even
            // though four names start with it.
            assertTrue(fill.fillList("П", dm, 2).isEmpty());
        } finally {
            dm.rollback();
            dm.close();
        }
    }

    private static List<String> names(List<?> places) {
        List<String> names = new ArrayList<String>();
        for (Object place : places) {
            names.add(((StationPlace) place).getName());
        }
        return names;
    }
}
