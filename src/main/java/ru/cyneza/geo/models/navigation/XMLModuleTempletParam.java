/*
 * Abstract base for named parameters whose value of type T lives as XStream XML in a single table
 * shared by subclasses. A transient bean holds the parsed value. getBean fills it lazily from xml,
 * and setXml empties it so the next read parses again. Each subclass defines the XML aliases in
 * setAliases, which both reading and writing use.
 */
package ru.cyneza.geo.models.navigation;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;
import com.thoughtworks.xstream.XStream;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.models.EntityWithUpdatedAtDate;
import ru.cyneza.geo.models.listeners.UpdatedAtEntityListener;

/**
 * Сущность для хранения параметров, хранящихся в xml
 */
@Entity
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = { "name" }) })
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@EntityListeners({ UpdatedAtEntityListener.class })
public abstract class XMLModuleTempletParam<T> extends EntityBeanSeq implements EntityWithUpdatedAtDate
{

	private final transient Logger logger = LoggerFactory.getLogger(getClass());
	private static final long serialVersionUID = 1L;
	// Single-table inheritance makes this unique name constraint span all subclasses, so no two
	// parameters of any subtype may share a name.
	@Column(nullable = false)
	private String name;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	// The parsed value cache. It is transient, so it is not persisted, and it is reset by setXml.
	transient T bean;

	/**
	 * XML-представление объекта {@link #bean}.
	 */
	@Column(name = "xml_data", nullable = false, length = 8092)
	private String xml;

	protected abstract void setAliases(XStream xStream);

	/**
	 * @return the bean
	 */
	public T getBean()
	{
		// Parsed on first use, with types restricted to ru.cyneza.geo. Errors are logged,
		// null is returned and the parse is retried later.
		if (bean == null)
		{
			try
			{
				XStream xStream = new XStream();
				XStream.setupDefaultSecurity(xStream);
				xStream.allowTypesByWildcard(new String[] { "ru.cyneza.geo.**" });
				setAliases(xStream);
				bean = (T) xStream.fromXML(xml);
			}
			catch (Exception e)
			{
				logger.error("Cast class exception", e);
				return null;
			}
		}
		return bean;
	}

	// Writes the XML through setXml, which also resets the cache. A later getBean therefore parses
	// a new instance instead of returning this one. Serialization errors are only logged.
	public void setBean(T bean)
	{
		try
		{
			this.bean = bean;
			XStream xStream = new XStream();
			setAliases(xStream);
			setXml(xStream.toXML(bean));
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setXml(String xml)
	{
		this.bean = null;
		this.xml = xml;
	}

	public String getXml()
	{
		return xml;
	}

	// Delegates to getBean, which may parse the XML. A failed parse prints as "null".
	@Override
	public String toString()
	{
		return getBean() + "";
	}

	@Override
	public void setUpdatedAt(Date updatedAt)
	{
		this.updatedAt = updatedAt;

	}

	@Override
	public Date getUpdatedAt()
	{
		return this.updatedAt;
	}

}
