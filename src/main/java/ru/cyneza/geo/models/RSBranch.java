/*
 * Persisted branch covering a list of towns, with one main town, contact data, a required time
 * zone and name forms used for display. getShowingName chooses the genitive form if set, else the
 * name. Bounds are held only in memory, and getTownsIds flattens the towns to their ids.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;
import com.vividsolutions.jts.geom.MultiPolygon;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

import ru.cyneza.geo.models.geoobject.Town;

@Entity
public class RSBranch extends EntityBeanSeq {
	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Owning side of the link table rsbranchs_towns_link, which pairs rsbranch_id with town_id.
	 */
	@ManyToMany
	@JoinTable(name = "rsbranchs_towns_link", joinColumns = { @JoinColumn(name = "rsbranch_id", referencedColumnName = "id") }, inverseJoinColumns = { @JoinColumn(name = "town_id", referencedColumnName = "id") })
	private List<Town> towns = new ArrayList<Town>();

	@ManyToOne
	private Town mainTown;
	private String branchAdress;
	/**
	 * The Java transient keyword keeps this out of persistence and serialization, so it is null
	 * after load until setBounds is called.
	 */
	private transient MultiPolygon bounds;
	private String email;

	/**
	 * Bean validation rejects a branch whose timeZone is null when validation runs.
	 */
	@NotNull
	private String timeZone;

	private String preposition;

	@Column(name = "preposition_second")
	private String prepositionSecond;

	private String genitive;

	/**
	 * RSBranchStatsFactor.rsBranch owns this link. There is no initializer, so it is null on a new
	 * instance until set.
	 */
	@OneToMany(mappedBy="rsBranch")
	private List<RSBranchStatsFactor> statsFactors;

	public List<Town> getTowns() {
		return towns;
	}

	public void setTowns(List<Town> towns) {
		this.towns = towns;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Town getMainTown() {
		return mainTown;
	}

	public void setMainTown(Town mainTown) {
		this.mainTown = mainTown;
	}

	/**
	 * @return the branch bounds
	 */
	public MultiPolygon getBounds() {
		return bounds;
	}

	public void setBounds(MultiPolygon bounds) {
		this.bounds = bounds;
	}

	public List<Long> getTownsIds() {
		// Returns a new list, so changing it leaves towns alone. Ids keep the towns' order: towns
		// with ids 7 and 3 give [7, 3].
		return new ArrayList<Long>(CollectionUtils.collect(getTowns(), new Transformer() {

			@Override
			public Object transform(Object object) {
				return ((Town) object).getId();
			}
		}));
	}

	@Override
	public String toString() {
		return "RSBranch [name=" + name + "]";
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getPreposition() {
		return preposition;
	}

	public void setPreposition(String preposition) {
		this.preposition = preposition;
	}

    public void setBranchAdress(String branchAdress) {
	    this.branchAdress = branchAdress;
    }

    public String getBranchAdress() {
	    return branchAdress;
    }

    public String getGenitive() {
	    return genitive;
    }

    public void setGenitive(String genitive) {
	    this.genitive = genitive;
    }

	@Deprecated
    public String getGenitiveIfExist() {
		if (getGenitive() != null) {
			return getGenitive();
		} else {
			return getName();
		}
	}

	public String getShowingName() {
		// Any non-null genitive wins, even an empty string. Only a null genitive falls back to
		// name, which may itself be null.
		if (getGenitive() != null) {
			return getGenitive();
		} else {
			return getName();
		}
	}
	public List<RSBranchStatsFactor> getStatsFactors() {
		return statsFactors;
	}
	public void setStatsFactors(List<RSBranchStatsFactor> statsFactors) {
		this.statsFactors = statsFactors;
	}

	public void setPrepositionSecond(String prepositionSecond) {
		this.prepositionSecond = prepositionSecond;
	}

	public String getPrepositionSecond() {
		return prepositionSecond;
	}
}
