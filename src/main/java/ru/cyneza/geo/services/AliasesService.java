package ru.cyneza.geo.services;

import java.util.Map;

import ru.cyneza.geo.models.UrlAliases;

/**
 * Сервис для работы с алиасами.
 *
 */
public interface AliasesService {
    /**
     * Найти алиас по id записи.
     * @param appName тип сервиса записи.
     * @param id id записи.
     * @return алиас.
     */
    String getAliasByAppAndID(UrlAliases.AppName appName, Long id);

    /**
     * @deprecated Должен исчезнуть в ближайшем будущем.
     */
    @Deprecated
    Long getIdByAliasAndApp(UrlAliases.AppName appName, String alias);

    /**
     * Найти список алиасов по списку id записей.
     * @param ids список id.
     * @param appName тип сервиса записей.
     * @return список алиасов вида (id ->  alias)
     */
    Map<Long, String> getAliasesByIds(Long[] ids, UrlAliases.AppName appName);
}
