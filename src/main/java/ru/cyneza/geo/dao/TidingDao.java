package ru.cyneza.geo.dao;

import ru.cyneza.news.models.Tiding;

/**
 * DAO of the news items.
 */
public interface TidingDao extends Dao<Tiding> {

    /**
     * Number of comments in the comment thread of the news item.
     */
    Long findCommentsCount(Tiding tiding);
}
