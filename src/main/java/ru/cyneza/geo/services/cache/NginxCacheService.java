/*
 * Declares cache invalidation for everything, one URL, or a theme's comments.
 */
package ru.cyneza.geo.services.cache;

public interface NginxCacheService {
  public void resetAll();
  public void resetByURL(String url);
  public void resetCommentCache(long themeId, String url);
}
