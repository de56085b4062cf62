/*
 * Writes EventLog rows that describe site activity: news, organization votes, photos, board
 * offers, comments and deletion markers. Each add method returns false for null input and writes
 * nothing. Otherwise it fills the text, author name and user, time, event id, branch and type,
 * saves the row between its own begin and commit, and returns true. Removing a comment deletes no
 * rows; instead it appends a DELETE_EVENT marker for each log row tied to the comment.
 */
package ru.cyneza.geo.services.impl;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.dao.GenericDao;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.dao.EmployeeDao;
import ru.cyneza.geo.models.EventLog;
import ru.cyneza.geo.models.EventLogType;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.comments.OneComment;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.market.Offer;
import ru.cyneza.geo.models.market.offers.EstateOffer;
import ru.cyneza.geo.models.market.offers.UsedGoodsOffer;
import ru.cyneza.geo.models.widgets.news.NewsInformation;
import ru.cyneza.geo.services.EventLogService;
import ru.cyneza.news.models.Tiding;

public class EventLogServiceImpl implements EventLogService {
	
	private DaoManager daoManager;
	
	public EventLogServiceImpl(DaoManager daoManager) {
		this.daoManager = daoManager;
	}

	@Override
	public boolean organizationNewsAddLog(NewsInformation newsInformation, User user) {
		if (newsInformation == null) {
			return false;
		}
		EventLog eventLog = new EventLog();
		eventLog.setText(newsInformation.getTitle());
		eventLog.setDiscuss(true);
		eventLog.setDate(new Date());
		eventLog.setEventId(newsInformation.getId());
		eventLog.setEventType(EventLogType.ORGANIZATION_NEWS);

		if (user != null) {
			eventLog.setName(user.getPageDisplayName());
			eventLog.setUser(user);
		}
		
		RSBranch branch = null;
		// The branch is set only when the news belongs to a feed; it is reached through feed,
		// organization and abstract organization.
		if (newsInformation.getNewsFeed() != null) {
			branch = newsInformation.getNewsFeed().getOrganization().getAbstractOrganization().getRsBranch();
		}
		eventLog.setBranch(branch);
				
		// Each log write opens and commits its own unit of work, so rows saved by separate calls
		// are committed separately.
		daoManager.begin();
		daoManager.getGenericDao().save(eventLog);
		daoManager.commit();
		return true;
	}

	@Override
	public boolean newsAddLog(Tiding tiding, User user) {
		if (tiding == null) {
			return false;
		}
		EventLog eventLog = new EventLog();
		eventLog.setText(tiding.getTitle());
		eventLog.setDiscuss(true);
		eventLog.setDate(new Date());
		eventLog.setEventId(tiding.getId());
		eventLog.setEventType(EventLogType.NEWS);

		if (user != null) {
			eventLog.setName(user.getPageDisplayName());
			eventLog.setUser(user);
			
			// For site news the branch comes from the author's employee record via EmployeeDao; an
			// anonymous author or a person without an id leaves the branch unset.
			if (user.getPerson() != null && user.getPerson().getId() != null) {
				final RSBranch branch = daoManager.getDao(EmployeeDao.class).findRSBranch(user.getPerson().getId());
				eventLog.setBranch(branch);
			}
		}
				
		daoManager.begin();
		daoManager.getGenericDao().save(eventLog);
		daoManager.commit();
		return true;
	}
	
	@Override
	public boolean voteOrganizationLog(Organization organization) {
		if (organization == null) {
			return false;
		}
		 
		EventLog eventLog = new EventLog();
		eventLog.setText(organization.getAbstractOrganization().getFullName());
		eventLog.setDiscuss(true);
		// Vote entries are anonymous: the name is empty and there is no user.
		eventLog.setName("");
		eventLog.setUser(null);
		eventLog.setDate(new Date());
		eventLog.setEventId(organization.getId());
		eventLog.setEventType(EventLogType.ORGANIZATION_VOTE);
		eventLog.setBranch(organization.getAbstractOrganization().getRsBranch());
		
		daoManager.begin();
		daoManager.getGenericDao().save(eventLog);
		daoManager.commit();
		return true;
	}
	
	@Override
	public boolean photoAddLog(GeoObject geoObject, Long photoId, RSBranch branch) {
		if (geoObject == null) {
			return false;
		}
		EventLog eventLog = new EventLog();
		eventLog.setDiscuss(true);
		eventLog.setName("");
		eventLog.setUser(null);
		eventLog.setDate(new Date());
		// The event id is the photo's id, not the geo object's id. The text is the object's name,
		// or the full address when the object is a Building.
		eventLog.setEventId(photoId);
		eventLog.setBranch(branch);
		eventLog.setEventType(EventLogType.BUILDING_PHOTO);
		
		String text = geoObject.getName();
		if ((Object) geoObject instanceof Building) {
			Building building = (Building) (Object) geoObject;
			text = building.getFullAddress();
		}
		
		eventLog.setText(text);
				
		daoManager.begin();
		daoManager.getGenericDao().save(eventLog);
		daoManager.commit();
		return true;
	}

	@Override
	public boolean boardAddLog(Offer offer) {
		if (offer == null) {
			return false;
		}
		EventLog eventLog = new EventLog();
		eventLog.setDiscuss(true);
		eventLog.setDate(new Date());
		eventLog.setEventId(offer.getId());
		eventLog.setBranch(offer.getBranch());
		// The displayed name comes from the offer's contact person, even when a registered user is
		// attached.
		eventLog.setName(offer.getContactInfo().getPerson());
		if (offer.getUser() != null) {
			eventLog.setUser(offer.getUser());			
		}
		
		// Only UsedGoodsOffer and EstateOffer are logged; any other offer type returns false
		// without saving. Estate text is "street, number", for example "Lenina, 5".
		if (offer instanceof UsedGoodsOffer) {
			UsedGoodsOffer usedGoodsOffer = (UsedGoodsOffer) offer;
			eventLog.setText(usedGoodsOffer.getTitle());
			eventLog.setEventType(EventLogType.GOODS_OFFER);
		} else if (offer instanceof EstateOffer) {
			EstateOffer estateOffer = (EstateOffer) offer;
			String text = estateOffer.getBuilding().getStreet() + ", " + estateOffer.getBuilding().getNumber();
			eventLog.setText(text);
			eventLog.setEventType(EventLogType.ESTATE_OFFER);
		} else {
			return false;
		}
		
		daoManager.begin();
		daoManager.getGenericDao().save(eventLog);
		daoManager.commit();
		
		return true;
	}
	
	@Override
	public boolean oneCommentAddLog(OneComment oneComment, EventLogType type,
			RSBranch branch) {
		if (oneComment == null) {
			return false;
		}
		EventLog eventLog = new EventLog();
		eventLog.setText(oneComment.getText());
		eventLog.setDiscuss(true);
		String userName = "";
		User user = null;
		// An anonymous comment logs its anonAuthor name with a null user; a registered author's
		// display name and user are stored instead.
		if (oneComment.getUser() == null) {
			userName = oneComment.getAnonAuthor();
		} else {
			userName = oneComment.getUser().getDisplayName();
			user = oneComment.getUser();
		}
		eventLog.setName(userName);
		eventLog.setUser(user);
		eventLog.setDate(new Date());
		eventLog.setEventId(oneComment.getId());
		eventLog.setBranch(branch);
		eventLog.setEventType(type);
				
		daoManager.begin();
		daoManager.getGenericDao().save(eventLog);
		daoManager.commit();
		return true;
	}	

	@Override
	public void removeOneCommentFromLog(OneComment oneComment) {
		GenericDao genericDao = daoManager.getGenericDao();
		daoManager.begin();
		// Every log row whose eventId equals the comment id gets a marker, and all markers are
		// saved in one begin and commit.
		List<EventLog> events = genericDao.findAllByProperty(EventLog.class, "eventId", oneComment.getId());
		for (EventLog event : events) {
			removeEventFromLog(event);
		}
		daoManager.commit();		
	}

	private void removeEventFromLog(EventLog event) {
		GenericDao genericDao = daoManager.getGenericDao();
		EventLog eventLog = new EventLog();
		eventLog.setText("");
		eventLog.setDiscuss(true);
		eventLog.setName("");
		eventLog.setUser(null);
		eventLog.setDate(new Date());
		// The marker's eventId is the id of the log row being hidden, not the comment id. The
		// branch is copied so the marker lands in the same branch feed.
		eventLog.setEventId(event.getId());
		eventLog.setBranch(event.getBranch());
		eventLog.setEventType(EventLogType.DELETE_EVENT);
		genericDao.save(eventLog);
	}
}
