/*
 * Declares id-keyed operations: reading ratings and voting, opening cards and personal pages,
 * resolving organization URLs singly or in bulk, and mapping between ids and aliases, several
 * scoped by an app string.
 */
package ru.cyneza.geo.services.advanced;

import java.util.Map;

public interface AdvancedInfoService{
  public int getRatingOf(long id);
  public RatingResponse getRatingOfV1(long id, String app);
  public boolean voteFor(long id, int rate, String app);
  public boolean voteForV1(long id, String rate, String app);
  public Map<Long, String> getCards(long id);
  public void openCard(long id);
  public void openPersonalPage(long id);
  public void openPersonalPage(long id, String app);
  public String getOrganizationUrl(long id);
  public Map<Long, String> getOrganizationUrls(Long[] ids, String app);
  public Long getIdByAliasAndApp(String alias, String app);
  public String getAliasByAppAndId(long id, String app);
}
