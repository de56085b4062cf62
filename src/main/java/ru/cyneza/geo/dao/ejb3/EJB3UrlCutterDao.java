/*
 * Stores ShortLink entities by string id through its own EntityManager field, which
 * setEntityManager must fill before any other call. save without an id draws random ids until
 * findById returns null, then persists through save with an id; removeById ignores ids it cannot
 * find.
 */
package ru.cyneza.geo.dao.ejb3;

import com.googlecode.daosupport.dao.Dao;
import com.googlecode.daosupport.dao.EntityManagerBasedDao;

import java.security.SecureRandom;

import javax.persistence.EntityManager;

import ru.cyneza.geo.dao.UrlCutterDao;
import ru.cyneza.geo.models.urlReduction.ShortLink;

/**
 * Short links in the table of ShortLink; generated ids are 6 letters and digits not taken yet.
 */
public class EJB3UrlCutterDao implements UrlCutterDao, EntityManagerBasedDao {

    /**
     * 62 characters over 6 positions give 62^6 = 56,800,235,584 possible ids.
     */
    private static final String ID_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int ID_LENGTH = 6;
    /**
     * One shared SecureRandom; its instances are thread-safe and its output unpredictable.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private EntityManager entityManager;

    @Override
    public EntityManager getEntityManager() {
        return entityManager;
    }

    @Override
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
    public void save(ShortLink shortLink) {
        String id;
        do {
            StringBuilder generated = new StringBuilder(ID_LENGTH);
            for (int i = 0; i < ID_LENGTH; i++) {
                generated.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
            }
            id = generated.toString();
        } while (findById(id) != null);
        save(shortLink, id);
    }

    @Override
    public void save(ShortLink shortLink, String id) {
        // The id is set before persist because the key is assigned here; an id already stored
        // makes persist or the later flush fail.
        shortLink.setId(id);
        entityManager.persist(shortLink);
    }

    @Override
    public ShortLink findById(String id) {
        return entityManager.find(ShortLink.class, id);
    }

    @Override
    public void removeById(String id) {
        ShortLink shortLink = findById(id);
        // find returns null for an unknown id, and remove needs the managed instance that find
        // returns.
        if (shortLink != null) {
            entityManager.remove(shortLink);
        }
    }

    @Override
    public Dao<?, ?> setResultLimit(int resultLimit) {
        // The limit is ignored and this is returned, so chained calls keep working.
        return this;
    }
}
