/*
 * Collects the showings of one movie in one hall, identified by hall id and name.
 */
package ru.cyneza.geo.dao.internal.models;

import java.util.ArrayList;
import java.util.List;

public class FilmSessionsInHall {
	private String hallName;
	private Long hallId;
	private List<FilmSession> session = new ArrayList<FilmSession>();

	public String getHallName() {
		return hallName;
	}

	public void setHallName(String name) {
		this.hallName = name;
	}

	public List<FilmSession> getSession() {
		return session;
	}

	public void setSession(List<FilmSession> times) {
		this.session = times;
	}

	/**
	 * Appends to whichever list is current, so it adds to a list passed to setSession; after
	 * setSession(null) it throws NullPointerException.
	 */
	public void addSession(FilmSession session) {
		this.session.add(session);
	}

	public Long getHallId() {
		return hallId;
	}

	public void setHallId(Long hallId) {
		this.hallId = hallId;
	}

}
