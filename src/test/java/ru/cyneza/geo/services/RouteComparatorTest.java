/*
 * Checks RouteComparator's order on route numbers alone. Anonymous DTOs carry only a number.
 */
package ru.cyneza.geo.services;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ru.cyneza.geo.services.routing2.legacy.TransportRouteDto;
import ru.cyneza.geo.services.routing2.legacy.TransportTypeDto;

public class RouteComparatorTest {

    /**
     * Type and id return null, so only the number is given to the comparator.
     */
    private static TransportRouteDto route(final String number) {
        return new TransportRouteDto() {
            public TransportTypeDto getTransportTypeDto() {
                return null;
            }

            public String getRouteNumber() {
                return number;
            }

            public Long getId() {
                return null;
            }
        };
    }

    @Test
    public void routesAreOrderedByNumberThenLetter() {
        List<TransportRouteDto> routes = new ArrayList<TransportRouteDto>();
        for (String n : new String[]{"13a", "", "13", "A", "2"}) {
            routes.add(route(n));
        }
        Collections.sort(routes, new RouteComparator());
        List<String> numbers = new ArrayList<String>();
        for (TransportRouteDto r : routes) {
            numbers.add(r.getRouteNumber());
        }
        // The expected order puts the empty number first and compares the digits as numbers (2
        // before 13). A bare number comes before its lettered variant (13 before 13a), and a
        // number with no digits comes last.
        assertEquals(Arrays.asList("", "2", "13", "13a", "A"), numbers);
    }
}
