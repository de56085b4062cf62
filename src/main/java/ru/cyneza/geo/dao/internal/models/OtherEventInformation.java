package ru.cyneza.geo.dao.internal.models;

import java.util.ArrayList;
import java.util.List;

import ru.cyneza.geo.models.contact.PSTNPhoneContact;
import ru.cyneza.geo.models.contact.WebPageContact;
import ru.cyneza.geo.playbill.models.OtherEvent;

/**
 * Full details of an event that is not a movie, built on EventInformation.
 */
public class OtherEventInformation extends EventInformation {

	private OtherEvent otherEvent;
	private BriefInformationOtherEvent briefInformationOtherEvent;
	/**
	 * The contact lists start empty, so the getters return null only after a setter is passed
	 * null. The getters hand out the stored lists, so changes made through them change this
	 * object. The setters keep the caller's list rather than a copy.
	 */
	private List<PSTNPhoneContact> phoneContacts = new ArrayList<PSTNPhoneContact>();
	private List<WebPageContact> webPageContacts = new ArrayList<WebPageContact>();
	private String personalPageUrl;
	/**
	 * Null until it is set.
	 */
	private Long orderNumber;

	/**
	 * @return the otherEvent
	 */
	public OtherEvent getOtherEvent() {
		return otherEvent;
	}

	/**
	 * @param otherEvent
	 *            the otherEvent to set
	 */
	public void setOtherEvent(OtherEvent otherEvent) {
		this.otherEvent = otherEvent;
	}

	/**
	 * @return the briefInformationOtherEvent
	 */
	public BriefInformationOtherEvent getBriefInformationOtherEvent() {
		return briefInformationOtherEvent;
	}

	/**
	 * @param briefInformationOtherEvent
	 *            the briefInformationOtherEvent to set
	 */
	public void setBriefInformationOtherEvent(BriefInformationOtherEvent briefInformationOtherEvent) {
		this.briefInformationOtherEvent = briefInformationOtherEvent;
	}

	/**
	 * @return the phoneContacts
	 */
	public List<PSTNPhoneContact> getPhoneContacts() {
		return phoneContacts;
	}

	/**
	 * @param phoneContacts
	 *            the phoneContacts to set
	 */
	public void setPhoneContacts(List<PSTNPhoneContact> phoneContacts) {
		this.phoneContacts = phoneContacts;
	}

	/**
	 * @return the webPageContacts
	 */
	public List<WebPageContact> getWebPageContacts() {
		return webPageContacts;
	}

	/**
	 * @param webPageContacts
	 *            the webPageContacts to set
	 */
	public void setWebPageContacts(List<WebPageContact> webPageContacts) {
		this.webPageContacts = webPageContacts;
	}

	/**
	 * @return the personalPageUrl
	 */
	public String getPersonalPageUrl() {
		return personalPageUrl;
	}

	/**
	 * @param personalPageUrl
	 *            the personalPageUrl to set
	 */
	public void setPersonalPageUrl(String personalPageUrl) {
		this.personalPageUrl = personalPageUrl;
	}

	/**
	 * @return the orderNumber
	 */
	public Long getOrderNumber() {
		return orderNumber;
	}

	/**
	 * @param orderNumber
	 *            the orderNumber to set
	 */
	public void setOrderNumber(Long orderNumber) {
		this.orderNumber = orderNumber;
	}

}
