// Stand-in for the web service client library (ru.geo.webservice), which no registry serves:
// checks of the parameters a web service answered with.
package ru.geo.webservice.services;

public final class ParamChecker {

    private ParamChecker() {
    }

    public static final class Map {

        private Map() {
        }

        /**
         * Whether the map is there and has a non-null value under each key.
         */
        public static boolean hasKeys(java.util.Map<?, ?> map, String... keys) {
            if (map == null) {
                return false;
            }
            for (String key : keys) {
                if (map.get(key) == null) {
                    return false;
                }
            }
            return true;
        }
    }
}
