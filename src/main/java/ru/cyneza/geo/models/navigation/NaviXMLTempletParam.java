/*
 * Abstract base for named parameters whose value of type T is kept as XStream XML in one table
 * shared by all subclasses. A transient bean caches the parsed value. getBean fills it from xml,
 * and setXml clears it. Subclasses supply the XML aliases through setAliases, which both reading
 * and writing call.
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
public abstract class NaviXMLTempletParam<T> extends EntityBeanSeq implements EntityWithUpdatedAtDate
{

	private final transient Logger logger = LoggerFactory.getLogger(getClass());
	private static final long serialVersionUID = 1L;
	// With single-table inheritance, the unique constraint on name applies across every subclass,
	// so two different parameter types cannot share a name.
	@Column(nullable = false)
	private String name;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	// The cached parsed value. It is transient, so it is never stored, and it is cleared whenever
	// xml changes.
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
		// Parses on demand and permits only types under ru.cyneza.geo. A failure logs,
		// returns null and caches nothing.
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

	// Serializes the object and stores it through setXml. Because setXml clears the cache, the
	// object passed here is not kept, and the next getBean returns a freshly parsed copy. Errors
	// are logged only.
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

	// Calls getBean, so printing may trigger a parse. If the parse fails, the result is the text
	// "null".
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
