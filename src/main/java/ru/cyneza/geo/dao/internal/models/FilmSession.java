/*
 * One showing, meaning a time and whether it is 3D, created for each session row by the film
 * session transformer.
 */
package ru.cyneza.geo.dao.internal.models;

import java.util.Date;

public class FilmSession {
	private boolean is3D;
	private Date time;

	public boolean is3D() {
		return is3D;
	}

	public void set3D(boolean is3D) {
		this.is3D = is3D;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
