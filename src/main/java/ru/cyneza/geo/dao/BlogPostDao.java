package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.BlogPost;

/**
 * DAO of the posts of the site blog.
 */
public interface BlogPostDao extends Dao<BlogPost> {
}
