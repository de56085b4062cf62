/*
 * Abstract JPA root for map objects. All subtypes share one table, and rows are cached in the
 * Hibernate second-level cache with read-write concurrency. Each object has a name, an optional
 * height, a geometry id, an eagerly loaded type, lazy links to its next and previous siblings,
 * free-form extra text, an infrastructure and an order rate. getMapLabel and getDescription are
 * overridable text hooks, which Building overrides.
 */
package ru.cyneza.geo.models.geoobject;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

import ru.cyneza.geo.models.geoobject.building.Infrastructure;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@Cache(usage=CacheConcurrencyStrategy.READ_WRITE)
public abstract class GeoObject extends EntityBeanSeq {

	private static final long serialVersionUID = 1L;
    protected String name;
    
    protected Double objectHeight;

    /**
     * Stored as a plain id value, not as a mapped relation.
     */
    private Long geometryId;
    
    /**
     * Тип объекта
     */
    @ManyToOne(fetch = FetchType.EAGER)
	private GeoobjectType geoobjectType;
    
    /**
     * The sibling links are set one at a time. Setting one side never updates the matching link on
     * the other object.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private GeoObject nextSibling;
    
    @ManyToOne(fetch = FetchType.LAZY)
    private GeoObject prevSibling;

    /**
     * The column is limited to 1000 characters.
     */
    @Column(length = 1000)
    private String extra;
    
    @ManyToOne
    @JoinColumn(name = "infrastructure_id")
	private Infrastructure infrastructure;

    /**
     * Порядковый номер
     */
    @Column(updatable = false)
    private int orderRate;

    public void setName(String name){
        this.name = name;
    }
    
    public String getName() {
        return name;
    }

    public void setGeometryId(Long geometryId) {
        this.geometryId = geometryId;
    }

    public Long getGeometryId() {
        return geometryId;
    }    
    
    /**
     * Функция возвращает текст метки объекта на карте
     */
    public String getMapLabel(){
    	// Goes through getName, so a subclass that overrides getName changes the label.
    	// getDescription instead reads the field directly.
    	return getName();
    }
    
    /**
     * Функция возвращает описание объекта
     */
    public String getDescription(){
    	return name;
    }
    
    @Override
    public String toString() {
    	// Example: a Building with id 5 named "A" gives "class: Building, id: 5, name: A".
    	return String.format("class: %s, id: %s, name: %s", this.getClass().getSimpleName(), getId(), getName());
    }

	public Double getObjectHeight() {
		return objectHeight;
	}

	public void setObjectHeight(Double objectHeight) {
		this.objectHeight = objectHeight;
	}

	public void setNextSibling(GeoObject nextSibling) {
		this.nextSibling = nextSibling;
	}

	public void setPrevSibling(GeoObject prevSibling) {
		this.prevSibling = prevSibling;
	}   
	
	public void setGeoobjectType(GeoobjectType geoobjectType) {
		this.geoobjectType = geoobjectType;
	}
	
	public GeoobjectType getGeoobjectType() {
		return geoobjectType;
	}

	public GeoObject getNextSibling() {
		return nextSibling;
	}

	public GeoObject getPrevSibling() {
		return prevSibling;
	}	
	
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public Infrastructure getInfrastructure() {
		return infrastructure;
	}

	public void setInfrastructure(Infrastructure infrastructure) {
		this.infrastructure = infrastructure;
	}

	public int getOrderRate() {
		return orderRate;
	}

	/**
	 * The column is not updatable. A new value is written on insert, but updates to an existing
	 * row leave the stored value unchanged.
	 */
	public void setOrderRate(int orderRate) {
		this.orderRate = orderRate;
	}
}
