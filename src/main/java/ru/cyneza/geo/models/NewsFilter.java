/*
 * Persisted news filter in table catalog_newsfilter: a required name plus a set of
 * NewsFilterKeyword rows.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "catalog_newsfilter")
public class NewsFilter extends EntityBeanSeq {

	private static final long serialVersionUID = -8792984812824239626L;

	@Column(nullable = false)
	private String name;
	
	/**
	 * Deleting a filter also deletes its keywords. Without mappedBy, JPA maps this set on its own
	 * rather than through NewsFilterKeyword.newsfilter.
	 */
	@OneToMany(cascade=CascadeType.REMOVE)
	private Set<NewsFilterKeyword> newsFilterKeyword = new HashSet<NewsFilterKeyword>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set<NewsFilterKeyword> getNewsFilterKeyword() {
		return newsFilterKeyword;
	}

	public void setNewsFilterKeyword(Set<NewsFilterKeyword> newsFilterKeyword) {
		this.newsFilterKeyword = newsFilterKeyword;
	}
}
