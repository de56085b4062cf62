/*
 * Looks up the portal advertising position that is active for a branch on that branch's local
 * current date and returns its content. Both public methods follow one path: they compute the
 * local date, query AdvertismentPositionDao for matching positions, and reduce the list with
 * extractFirst. They share only the DAO manager given at construction.
 */
package ru.cyneza.geo.models.advertisment;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.lightstack.log.LoggerFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

import ru.cyneza.geo.dao.AdvertismentPositionDao;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.advertisment.position.portal.NewsRubricBannerPosition;
import ru.cyneza.geo.models.advertisment.position.portal.SelectedNewsPosition;
import ru.cyneza.news.models.Rubric;
import ru.cyneza.news.models.Tiding;
import ru.cyneza.util.DateUtils;

public class PortalAdvertismentService {

    private static final Logger logger = LoggerFactory.make();
    private final DaoManager daoManager;

    public PortalAdvertismentService(DaoManager daoManager) {
        this.daoManager = daoManager;
    }

    /**
     * Returns null when no selected-news position is active for the branch today.
     */
    public Tiding getSelectedNews(RSBranch branch) {
        SelectedNewsPosition pos = extractFirst(daoManager.getDao(AdvertismentPositionDao.class)
                .findActiveSelectedNewsPosition(getLocalDate(branch), branch));
        return pos == null ? null : pos.getNews();
    }

    /**
     * Empty list gives null; more than one element is logged as an error using the first element's
     * class name, yet the first element is still returned.
     */
    private <T> T extractFirst(List<T> list) {
        if (list.size() == 0) {
            return null;
        } else if (list.size() > 1) {
            logger.error("Illegal adevertisment position: {}. Too match.", list.get(0).getClass().getSimpleName());
        }
        return list.get(0);
    }

    /**
     * Converts the current time using the branch's time zone, so a branch ahead of the server may
     * already be on the next day.
     */
    private Date getLocalDate(RSBranch branch) {
        Calendar calendar = Calendar.getInstance();
        return DateUtils.toLocalDate(calendar, new Date(), branch.getTimeZone());
    }

    /**
     * Returns the active rubric banner's HTML, or null when none matches branch, rubric and date.
     */
    public String getRubricSponsor(RSBranch branch, Rubric rubric) {
        NewsRubricBannerPosition pos = extractFirst(daoManager.getDao(AdvertismentPositionDao.class)
                .findActiveNewsRubricBannerPosition(getLocalDate(branch), branch, rubric));
        return pos == null ? null : pos.getHtml();
    }
}
