/*
 * Extends the id-keyed service with variants of the organization-URL and alias lookups that also
 * take a locale string.
 */
package ru.cyneza.geo.services.advanced;

import java.util.Map;

public interface AdvancedInfoServiceLocale extends AdvancedInfoService {
    public String getOrganizationUrlLocale(long id, String locale);

    public String getAliasByAppAndIdLocale(long id, String app, String locale);

    public Map<Long, String> getOrganizationUrlsLocale(Long[] ids, String app, String locale);
}
