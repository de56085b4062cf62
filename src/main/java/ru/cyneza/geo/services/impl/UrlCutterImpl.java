/*
 * Stores long URLs as short links and resolves them back. A link is saved under a key the caller
 * chooses when that key is free, and otherwise under an id the DAO supplies. Both save paths
 * return the public short address: the global context, then the "go" link path, then "/" and the
 * id.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;

import ru.cyneza.geo.dao.UrlCutterDao;
import ru.cyneza.geo.models.urlReduction.ShortLink;
import ru.cyneza.geo.services.PortalConstants;
import ru.cyneza.geo.services.UrlCutter;
import ru.cyneza.utils.I18NUtils;

public class UrlCutterImpl implements UrlCutter
{

    private DaoManager daoManager;
    private PortalConstants portalConstants;

    public UrlCutterImpl(DaoManager daoManager, PortalConstants portalConstants)
    {
        this.daoManager = daoManager;
        this.portalConstants = portalConstants;
    }

    @Override
    public String saveUrl(String url, String key)
    {
        // The key is transliterated and spaces become underscores, so a key that transliterates to
        // "my page" is stored as id "my_page".
        String engKey = I18NUtils.translitRussian(key);
        engKey = engKey.replace(" ", "_");
        if (daoManager.getGenericDao().findById(ShortLink.class, engKey) != null)
        {
            // A key that is already taken is not overwritten; the link is saved again with a
            // generated id instead.
            return saveUrl(url);
        }
        ShortLink shortLink = new ShortLink();
        shortLink.setUrl(url);
        shortLink.setId(engKey);
        daoManager.begin();
        daoManager.<UrlCutterDao>getDao(UrlCutterDao.class).save(shortLink, engKey);
        daoManager.commit();
        return portalConstants.getGlobalContext() + portalConstants.getGoLink() + "/" + engKey;
    }

    @Override
    public String saveUrl(String url)
    {
        // No id is set here; the returned address uses whatever id the object holds after save and
        // commit.
        ShortLink shortLink = new ShortLink();
        shortLink.setUrl(url);
        daoManager.begin();
        daoManager.<UrlCutterDao>getDao(UrlCutterDao.class).save(shortLink);
        daoManager.commit();
        return portalConstants.getGlobalContext() + portalConstants.getGoLink() + "/" + shortLink.getId();
    }

    @Override
    public String getUrl(String key)
    {
        ShortLink shortLink = daoManager.getGenericDao().findById(ShortLink.class, key);
        // An unknown key yields null.
        return shortLink != null ? shortLink.getUrl() : null;
    }
}
