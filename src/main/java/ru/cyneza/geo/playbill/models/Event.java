/*
 * Abstract base for playbill events stored with JOINED inheritance, so each subclass has its own
 * table joined to the event table. It holds photos and user marks. The marks are reached through
 * the event_marks join table, and all operations on an event cascade to them. getRating and
 * isVoted both read that marks list.
 */
package ru.cyneza.geo.playbill.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.social.Mark;
import ru.cyneza.geo.models.social.Markable;

/**
 * A playbill event (a movie or another event): its photos and the marks users gave it.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class Event extends EntityBeanSeq implements Markable {
    private static final long serialVersionUID = 1L;

    @ManyToMany
    private List<EventPhoto> images = new ArrayList<EventPhoto>();

    /**
     * CascadeType.ALL: persisting, merging or removing an event does the same to its marks.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinTable(name = "event_marks", joinColumns = @JoinColumn(name = "event_id"), inverseJoinColumns = @JoinColumn(name = "mark_id"))
    private List<Mark> marks = new ArrayList<Mark>();

    public List<EventPhoto> getImages() {
        return images;
    }

    public void setImages(List<EventPhoto> images) {
        this.images = images;
    }

    public List<Mark> getMarks() {
        return marks;
    }

    public void setMarks(List<Mark> marks) {
        this.marks = marks;
    }

    /**
     * Mean of the mark values rounded half up, 0 without marks.
     */
    public Integer getRating() {
        // The early return keeps the division below from dividing by zero.
        if (marks.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (Mark mark : marks) {
            sum += mark.getValue();
        }
        // E.g. marks 4, 5 and 5 give 14 / 3 = 4.67, rounded to 5; marks 3 and 4 give 3.5, rounded
        // to 4.
        return (int) Math.round(((double) sum) / marks.size());
    }

    /**
     * True if any mark's author equals the user; marks without an author are skipped, and a null
     * user never matches because equals is called on the author.
     */
    public boolean isVoted(User user) {
        for (Mark mark : marks) {
            if (mark.getAuthor() != null && mark.getAuthor().equals(user)) {
                return true;
            }
        }
        return false;
    }

    public void evaluateRating() {
    }
}
