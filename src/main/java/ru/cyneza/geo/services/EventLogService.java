package ru.cyneza.geo.services;

import ru.cyneza.geo.models.EventLogType;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.comments.OneComment;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.market.Offer;
import ru.cyneza.geo.models.widgets.news.NewsInformation;
import ru.cyneza.news.models.Tiding;

/**
 * Writes entries for user and organization activity into the news feed. Each add method returns a
 * boolean result.
 */
public interface EventLogService {

    /**
     * Создание записи в ленту новостей
     * 
     * @param oneComment
     * @param p_type
     * @param branch
     */
    public boolean oneCommentAddLog(OneComment oneComment, EventLogType p_type, RSBranch branch);

    /**
     * Создание записи в ленту новостей организации
     * 
     * @param information
     * @param user
     */
    public boolean organizationNewsAddLog(NewsInformation information, User user);

    /***
     * Добавление лога о новости
     * @param p_tiding
     * @param user
     */
    public boolean newsAddLog(Tiding p_tiding, User user);

    /**
     * Добавление лога об орг. за которую проголосовали
     * 
     * @param organization
     */
    public boolean voteOrganizationLog(Organization organization);

    boolean photoAddLog(GeoObject geoobject, Long sourceId, RSBranch rsBranch);

    public boolean boardAddLog(Offer offer);

	/**
	 * Counterpart of oneCommentAddLog. It removes the feed entry for the given comment.
	 */
	public void removeOneCommentFromLog(OneComment oneComment);
}
