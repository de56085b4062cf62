/*
 * Stores one ModuleCardConfig per Module as XStream XML and keeps a transient parsed copy. getBean
 * parses on first use. setBean serializes an object into configXml. setConfigXml swaps the text
 * and clears the copy so the next read parses again. The updatedAt field is exposed through
 * EntityWithUpdatedAtDate for the registered UpdatedAtEntityListener.
 */
package ru.cyneza.geo.models.navigation;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;
import com.thoughtworks.xstream.XStream;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.models.EntityWithUpdatedAtDate;
import ru.cyneza.geo.models.listeners.UpdatedAtEntityListener;

/**
 * {@link NaviXMLCardConfig} {@link Entity}
 *
 */
@Entity
@EntityListeners({ UpdatedAtEntityListener.class })
public class NaviXMLCardConfig extends EntityBeanSeq implements EntityWithUpdatedAtDate
{
	private static final long serialVersionUID = 1L;
	private final transient Logger logger = LoggerFactory.getLogger(getClass());
	// The column is non-null and holds at most 25000 characters of XML.
	@Column(name = "configXml", nullable = false, length = 25000)
	private String configXml;

	// The unique, non-null module_id ties each config to exactly one module, and each module to at
	// most one config.
	@OneToOne(optional = false)
	@JoinColumn(nullable = false, name = "module_id", unique = true)
	private Module module;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	// The cached result of parsing configXml. Being transient, it is not stored and is rebuilt on
	// demand.
	transient ModuleCardConfig bean;

	// Registers the simple class name as the XML tag, so the XML written by setBean and the XML
	// read by getBean use the same element name.
	protected void setAliases(XStream xStream)
	{
		xStream.alias(ModuleCardConfig.class.getSimpleName(), ModuleCardConfig.class);
	}

	// Lazy parse that permits only types under ru.cyneza.geo. A parse error is logged and
	// gives null, and the next call tries again.
	public ModuleCardConfig getBean()
	{
		if (bean == null)
		{
			/* parse xml */
			try
			{
				XStream xStream = new XStream();
				XStream.setupDefaultSecurity(xStream);
				xStream.allowTypesByWildcard(new String[] { "ru.cyneza.geo.**" });
				setAliases(xStream);
				bean = (ModuleCardConfig) xStream.fromXML(configXml);
			}
			catch (Exception e)
			{
				logger.error("Cast class exception", e);
				return null;
			}
		}
		return bean;
	}

	// Caches the given object and assigns configXml directly, so getBean returns this same
	// instance without parsing it. Failures are logged only.
	public void setBean(ModuleCardConfig bean)
	{
		try
		{
			this.bean = bean;
			XStream xStream = new XStream();
			setAliases(xStream);
			this.configXml = xStream.toXML(bean);
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
		}
	}

	// Drops any cached bean, so getBean parses the new XML on its next call.
	public void setConfigXml(String configXml)
	{
		this.configXml = configXml;
		this.bean = null;
	}

	public String getConfigXml()
	{
		return configXml;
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

	public void setModule(Module module)
	{
		this.module = module;
	}

	public Module getModule()
	{
		return module;
	}

}
