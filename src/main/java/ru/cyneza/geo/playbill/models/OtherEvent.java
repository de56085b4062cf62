/*
 * JPA entity for an event held at a place. It has a required type, a required start date, an
 * optional end date and a list of hour entries owned by the event. It also keeps two lists of
 * people records and two boolean flags. The start-date and place accessors override members of the
 * PlaceEvent superclass. getEndAt falls back to the start date, so an event with only a start date
 * reads as a one-day range.
 */
package ru.cyneza.geo.playbill.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Index;

@Entity
public class OtherEvent extends PlaceEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Required both by validation and by the mapping. getStringRepresentation reads it with no
	 * null check, so an event built without a type throws there.
	 */
	@NotNull @ManyToOne(optional = false)
	private OtherEventType type;

	/**
	 * TemporalType.DATE stores only the calendar date, so any time of day set on these values is
	 * dropped when saved.
	 */
	@Temporal(TemporalType.DATE)
	@NotNull @Index(name="movieshedule_startat_idx")
	private Date startAt;

	@Temporal(TemporalType.DATE)
    @Index(name="movieshedule_endat_idx")
	private Date endAt;

	/**
	 * The hours are owned through OtherEventHour's "event" field. Deleting the event deletes its
	 * hours, and DELETE_ORPHAN also deletes an hour that is removed from this list. The list
	 * starts empty, so a new event never returns null here unless setHours(null) is called.
	 */
	@OneToMany(mappedBy = "event", cascade = CascadeType.REMOVE)
	@org.hibernate.annotations.Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	private List<OtherEventHour> hours = new ArrayList<OtherEventHour>();

	/**
	 * Loaded lazily, so reading it after the persistence context has closed can fail.
	 */
	@NotNull  @ManyToOne(optional = false, fetch = FetchType.LAZY)
	private Place place;

	/**
	 * These two lists have no mappedBy and are not initialised, so their getters return null on a
	 * new instance until a setter runs.
	 */
	@OneToMany(cascade = {CascadeType.REMOVE})
	@org.hibernate.annotations.Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	private List<WaitPeople> waitPeoples;

    @OneToMany(cascade = {CascadeType.REMOVE})
    @org.hibernate.annotations.Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    private List<NotWaitPeople> notWaitPeoples;

	private boolean toMain;
    private boolean photosToMain;

	@Override
	public Date getStartAt() {
		return startAt;
	}

	@Override
	public void setStartAt(Date startAt) {
		this.startAt = startAt;
	}

	/**
	 * @return the end date, or the start date when no end date is set
	 */
    public Date getEndAt() {
        // With no end date, the end is the start, so a one-day event needs only startAt.
        if(endAt==null){
          return  startAt;
        }
    	return endAt;
    }

	public void setEndAt(Date endAt) {
		this.endAt = endAt;
	}

	public List<OtherEventHour> getHours() {
		return hours;
	}

	public void setHours(List<OtherEventHour> hours) {
		this.hours = hours;
	}

	@Override
	public Place getPlace() {
		return place;
	}

	@Override
	public void setPlace(Place place) {
		this.place = place;
	}

	public OtherEventType getType() {
		return type;
	}

	public void setType(OtherEventType type) {
		this.type = type;
	}

	@Override
	public String getStringRepresentation() {
		// Joins the type name and the event name with " :", so type "Concert" and name "Jazz" give
		// "Concert :Jazz".
		return getType().getName()+" :"+getName();
	}

	public boolean isToMain() {
		return toMain;
	}

	public void setToMain(boolean toMain) {
		this.toMain = toMain;
	}

	public void setWaitPeoples(List<WaitPeople> waitPeoples) {
		this.waitPeoples = waitPeoples;
	}

	public List<WaitPeople> getWaitPeoples() {
		return waitPeoples;
	}

    public void setNotWaitPeoples(List<NotWaitPeople> notWaitPeoples) {
        this.notWaitPeoples = notWaitPeoples;
    }

    public List<NotWaitPeople> getNotWaitPeoples() {
        return notWaitPeoples;
    }

    public void setPhotosToMain(boolean photosToMain) {
        this.photosToMain = photosToMain;
    }

    public boolean isPhotosToMain() {
        return photosToMain;
    }

}
