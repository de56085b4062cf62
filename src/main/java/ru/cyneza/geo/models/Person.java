/*
 * Persistent profile of a person, holding names, consent dates, biography text, job, contact data
 * and relations to places and friends. getFio builds the name form that toString and User's
 * display-name methods use. getPersonContact substitutes PersonContact.NULL when no contact is
 * embedded.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.CollectionFactory;
import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Type;

@Entity
public class Person extends EntityBeanSeq {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared empty Person, returned by User.getPerson when no person is set; every caller
	 * receives this same instance, so state set on it is seen by all of them.
	 */
	public static final Person NULL = new Person();

	private String firstName;

	private String lastName;

	private String middleName;

	@Column(name = "user_terms_date")
	private Date userTermsDate;

	@Column(name = "promo_material_terms_date")
	private Date promoMaterialTermsDate;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	private String interests;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	private String aboutMe;

	/**
	 * Stored as a date without a time of day.
	 */
	@Temporal(TemporalType.DATE)
	private Date birthday;

	private String position;

	private String employer;

	/**
	 * Inverse side of User.person: the foreign key lives in the users table, so setting only this
	 * field does not link the rows.
	 */
	@OneToOne(mappedBy = "person")
	private User user;

	private Sex sex;

	private FamilyStatus familyStatus;

	/**
	 * Deleting a Person deletes its places, and a place removed from this list is deleted as an
	 * orphan.
	 */
	@OneToMany(mappedBy="person", cascade = CascadeType.REMOVE)
	@Cascade(value = org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	private List<PersonPlace> personPlaces;

	/**
	 * Starts as an empty set so isFriend works on a new instance without a friends list being set
	 * first.
	 */
	@ManyToMany
	private Set<Person> friends = CollectionFactory.newSet();

	@Embedded
	private PersonContact personContact;

	/**
	 * Relies on the set's contains, so the result depends on how Person equality is defined.
	 */
	public boolean isFriend(Person person) {
		return getFriends().contains(person);
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMiddleName() {
		return middleName;
	}

	/**
	 * Joins first and last name with a space, skipping null parts and leaving out the middle name;
	 * a first name alone gives that name plus a trailing space, and both null give an empty
	 * string.
	 */
	public String getFio() {
		String fio = "";
		if (getFirstName() != null) {
			fio += getFirstName() + " ";
		}
		if (getLastName() != null) {
			fio += getLastName();
		}
		return fio;
	}

	@Override
	public String toString() {
		return getFio();
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}

	public String getInterests() {
		return interests;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	public Sex getSex() {
		return sex;
	}

	public void setPersonContact(PersonContact personContact) {
		this.personContact = personContact;
	}

	/**
	 * Does not return null: a missing embedded contact yields the shared PersonContact.NULL.
	 */
	public PersonContact getPersonContact() {
		if(personContact == null) {
			return PersonContact.NULL;
		}
		return personContact;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public void setFriends(Set<Person> friends) {
		this.friends = friends;
	}

	public Set<Person> getFriends() {
		return friends;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getEmployer() {
		return employer;
	}

	public void setEmployer(String employer) {
		this.employer = employer;
	}

	public void setFamilyStatus(FamilyStatus familyStatus) {
		this.familyStatus = familyStatus;
	}

	public FamilyStatus getFamilyStatus() {
		return familyStatus;
	}

	public void setPersonPlaces(List<PersonPlace> personPlaces) {
		this.personPlaces = personPlaces;
	}

	public List<PersonPlace> getPersonPlaces() {
		return personPlaces;
	}

	public Date getUserTermsDate() {
		return userTermsDate;
	}

	public void setUserTermsDate(Date userTermsDate) {
		this.userTermsDate = userTermsDate;
	}

	public Date getPromoMaterialTermsDate() {
		return promoMaterialTermsDate;
	}

	public void setPromoMaterialTermsDate(Date promoMaterialTermsDate) {
		this.promoMaterialTermsDate = promoMaterialTermsDate;
	}
}
