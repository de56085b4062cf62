package ru.cyneza.geo.dao.internal.models;

/**
 * Brief view of an event that is not a movie. OtherEventBriefInformationResultTransformer fills
 * eventId and leaves otherEventId null.
 */
public class BriefInformationOtherEvent extends BriefEventInformation {

	private Long eventId;
	private Long otherEventId;
	/**
	 * Boxed so that an unset count stays null rather than zero.
	 */
	private Integer imagesCount;
	private Long placeId;
	private String nameOrg;

	/**
	 * @return the otherEventId
	 */
	public Long getOtherEventId() {
		return otherEventId;
	}

	/**
	 * @param otherEventId
	 *            the otherEventId to set
	 */
	public void setOtherEventId(Long otherEventId) {
		this.otherEventId = otherEventId;
	}

	/**
	 * @return the imagesCount
	 */
	public Integer getImagesCount() {
		return imagesCount;
	}

	/**
	 * @param imagesCount
	 *            the imagesCount to set
	 */
	public void setImagesCount(Integer imagesCount) {
		this.imagesCount = imagesCount;
	}

	/**
	 * @return the placeId
	 */
	public Long getPlaceId() {
		return placeId;
	}

	/**
	 * @param placeId
	 *            the placeId to set
	 */
	public void setPlaceId(Long placeId) {
		this.placeId = placeId;
	}

	/**
	 * @return the nameOrg
	 */
	public String getNameOrg() {
		return nameOrg;
	}

	/**
	 * @param nameOrg
	 *            the nameOrg to set
	 */
	public void setNameOrg(String nameOrg) {
		this.nameOrg = nameOrg;
	}

	/**
	 * @return the eventId
	 */
	public Long getEventId() {
		return eventId;
	}

	/**
	 * @param eventId
	 *            the eventId to set
	 */
	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

}
