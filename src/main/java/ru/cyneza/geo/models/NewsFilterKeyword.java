/*
 * Persisted keyword row in catalog_newsfilterkeyword. It holds a required keyword text and a
 * many-to-one link to its NewsFilter through the default join column.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "catalog_newsfilterkeyword")
public class NewsFilterKeyword extends EntityBeanSeq {

	private static final long serialVersionUID = 1321938379080996046L;
	
	/**
	 * Non-null column: a keyword with null text cannot be inserted.
	 */
	@Column(nullable = false)
	private String keyword;
	
	@ManyToOne
	private NewsFilter newsfilter;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public NewsFilter getNewsfilter() {
		return newsfilter;
	}

	public void setNewsfilter(NewsFilter newsfilter) {
		this.newsfilter = newsfilter;
	}	
}
