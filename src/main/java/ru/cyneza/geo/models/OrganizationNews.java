/*
 * Plain holder pairing an organization id with the ids of its news items.
 */
package ru.cyneza.geo.models;

import java.util.LinkedList;
import java.util.List;

public class OrganizationNews {

	private Long organizationId;
	private List<Long> newsId;

	public Long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}

	public List<Long> getNewsId() {
		return newsId;
	}

	public void setNewsId(List<Long> newsId) {
		this.newsId = newsId;
	}

	/**
	 * Creates the list on the first add, so getNewsId returns null until an id is added or a list
	 * is set.
	 */
	public void addNews(Long id) {
		if (newsId == null) {
			newsId = new LinkedList<Long>();
		}
		newsId.add(id);
	}
}
