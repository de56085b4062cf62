package ru.cyneza.geo.dao.internal.models;

import java.util.Set;

/**
 * The less detailed information of the event necessary for sheet of the event
 */
public abstract class BriefEventInformation {
	/**
	 * Hours as a set of strings; equal strings collapse into one entry.
	 */
	private Set<String> hours;
	private Integer commentCount;
	/**
	 * Image id, left null when the event has no main image.
	 */
	private Long mainImage;

	/**
	 * @return the hours
	 */
	public Set<String> getHours() {
		return hours;
	}

	/**
	 * @param hours
	 *            the hours to set
	 */
	public void setHours(Set<String> hours) {
		this.hours = hours;
	}

	/**
	 * @return the commentCount
	 */
	public Integer getCommentCount() {
		return commentCount;
	}

	/**
	 * @param commentCount
	 *            the commentCount to set
	 */
	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * @return the mainImage
	 */
	public Long getMainImage() {
		return mainImage;
	}

	/**
	 * @param mainImage
	 *            the mainImage to set
	 */
	public void setMainImage(Long mainImage) {
		this.mainImage = mainImage;
	}

}
