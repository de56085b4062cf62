/*
 * Daosupport DAO of advertisement positions, with queries for the portal positions active on a
 * date in a branch. These are selected-news positions, and news-rubric banner positions that are
 * further narrowed by rubric.
 */
package ru.cyneza.geo.dao;

import com.googlecode.daosupport.dao.Dao;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.advertisment.position.AdvertismentPosition;
import ru.cyneza.geo.models.advertisment.position.portal.NewsRubricBannerPosition;
import ru.cyneza.geo.models.advertisment.position.portal.SelectedNewsPosition;
import ru.cyneza.news.models.Rubric;

public interface AdvertismentPositionDao extends Dao<Long, AdvertismentPosition> {

    List<SelectedNewsPosition> findActiveSelectedNewsPosition(Date date, RSBranch branch);
    List<NewsRubricBannerPosition> findActiveNewsRubricBannerPosition(Date date, RSBranch branch, Rubric rubric);
}
