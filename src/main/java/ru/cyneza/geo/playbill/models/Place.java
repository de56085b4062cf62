/*
 * Abstract JPA base for places, with every subclass stored in one table. It holds a name,
 * descriptions, an optional organization, a main image, an image list and user marks. getRating
 * and isVoted work directly over the marks list. Subclasses supply isSimple and the type label
 * that getStringRepresentation begins with.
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
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.hibernate.annotations.Type;
import org.hibernate.validator.constraints.Length;

import ru.cyneza.geo.models.ImageInFS;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.geoobject.building.Building;
import ru.cyneza.geo.models.social.Mark;
import ru.cyneza.geo.models.social.Markable;
import ru.cyneza.geo.playbill.models.competition.WithCompetition;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class Place extends EntityBeanSeq implements Markable, WithCompetition {
	private static final long serialVersionUID = 1L;

	private String name;

	@ManyToOne(optional = true)
	private Organization organization;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	private String description;

	/**
	 * Checked by bean validation on save: at most 150 characters.
	 */
	@Length(max=150)
	private String shortDescription;

	/**
	 * Stored through the place_marks join table. CascadeType.ALL makes persisting, merging or
	 * removing a place apply to its marks as well.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "place_marks", joinColumns = @JoinColumn(name = "place_id", referencedColumnName = "id"), inverseJoinColumns = @JoinColumn(name = "mark_id", referencedColumnName = "id"))
	private List<Mark> marks = new ArrayList<Mark>();

	/**
	 * The single main image has no cascade and is separate from the images list below.
	 */
	@OneToOne
	private ImageInFS image;

	@OneToMany(cascade = CascadeType.ALL)
	@JoinTable(name = "place_images", joinColumns = @JoinColumn(name = "place_id", referencedColumnName = "id"), inverseJoinColumns = @JoinColumn(name = "image_id", referencedColumnName = "id"))
	private List<ImageInFS> images = new ArrayList<ImageInFS>();

	public Organization getOrganization() {
		if (organization == null) {
			return new Organization();
		}
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public List<Mark> getMarks() {
		return marks;
	}

	@Override
	public void setMarks(List<Mark> marks) {
		this.marks = marks;
	}

	public ImageInFS getImage() {
		return image;
	}

	public void setImage(ImageInFS image) {
		this.image = image;
	}

	@Override
	public Integer getRating() {
		// Rounded mean of mark values, or 0 with no marks. For marks 4, 5, 5: 14 / 3 = 4.67, which
		// rounds to 5. For marks 3 and 4, Math.round turns 3.5 into 4.
		Integer rating = 0;
		if (marks.size() > 0) {
			for (Mark mark : marks) {
				rating += mark.getValue();
			}
			rating = (int) Math.round(((double) rating) / marks.size());
		}
		return rating;
	}

	@Override
	public boolean isVoted(User user) {
		// Marks without an author are skipped, so anonymous marks never count as a vote by the
		// user.
		for (Mark mark : marks) {
			if (mark.getAuthor() != null) {
				if (mark.getAuthor().equals(user)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void evaluateRating() {

	}

	public abstract boolean isSimple();

	public List<ImageInFS> getImages() {
		return images;
	}

	public void setImages(List<ImageInFS> images) {
		this.images = images;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String description) {
		this.shortDescription = description;
	}

    @Override
    public String getStringRepresentation(){
        // The local name shadows the field, and the stored name is not used here. For type
        // "Cinema" with a building, the result is "Cinema: ," followed by the address. Without a
        // building it is just "Cinema: ".
        String name = getTypeName()+": ";
        Building building = getOrganization().getBuilding();
        if(building!=null){
           name += ","+building.getFullAddress();
        }
      return name;
    }

    /**
     * Subclass label that starts getStringRepresentation.
     */
    protected abstract String getTypeName();

}
