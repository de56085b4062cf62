package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.urlReduction.ShortLink;

/**
 * DAO of short links.
 */
public interface UrlCutterDao extends com.googlecode.daosupport.dao.Dao<String, ShortLink> {

    /** Saves the link under a newly generated short id, which it is given. */
    void save(ShortLink shortLink);

    /** Saves the link under the given id. */
    void save(ShortLink shortLink, String id);
}
