/*
 * Holds one block of report text with a last-update timestamp. The timestamp is exposed through
 * EntityWithUpdatedAtDate for the registered UpdatedAtEntityListener.
 */
package ru.cyneza.geo.models.navigation;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.EntityWithUpdatedAtDate;
import ru.cyneza.geo.models.listeners.UpdatedAtEntityListener;

@Entity
@EntityListeners({ UpdatedAtEntityListener.class })
public class NaviTempReport extends EntityBeanSeq implements EntityWithUpdatedAtDate
{

	private static final long serialVersionUID = 1L;

	// Validation requires a report before the entity is persisted. The text column has no length
	// limit.
	@NotNull
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	private String report;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	public NaviTempReport()
	{
		super();
	}

	public void setUpdatedAt(Date updatedAt)
	{
		this.updatedAt = updatedAt;
	}

	public Date getUpdatedAt()
	{
		return updatedAt;
	}

	public void setReport(String report)
	{
		this.report = report;
	}

	public String getReport()
	{
		return report;
	}

}
