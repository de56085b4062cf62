/*
 * Stores one ModuleCardConfig per Module as XStream XML in a single column. It keeps a transient
 * parsed copy so the XML is read at most once per successful parse. getBean parses lazily. setBean
 * writes XML from an object. setConfigXml replaces the text and drops the parsed copy. The
 * updatedAt field is exposed through EntityWithUpdatedAtDate for the registered
 * UpdatedAtEntityListener.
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
 * {@link ModuleCardConfigXML} {@link Entity}
 *
 */
@Entity
@EntityListeners({ UpdatedAtEntityListener.class })
public class ModuleCardConfigXML extends EntityBeanSeq implements EntityWithUpdatedAtDate
{
	private static final long serialVersionUID = 1L;
	private final transient Logger logger = LoggerFactory.getLogger(getClass());
	// The XML text is required and limited to 25000 characters, so a larger serialized config will
	// not fit the column.
	@Column(name = "configXml", nullable = false, length = 25000)
	private String configXml;

	private String name;

	// The unique join column allows at most one config row per module.
	@OneToOne(optional = false)
	@JoinColumn(nullable = false, name = "module_id", unique = true)
	private Module module;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	// The parsed form of configXml. Being transient, it is neither persisted nor serialized, and
	// it is rebuilt by getBean.
	transient ModuleCardConfig bean;

	// Maps the element name "ModuleCardConfig" to the class. Reading and writing both call this
	// method, so they use the same XML tag.
	protected void setAliases(XStream xStream)
	{
		xStream.alias(ModuleCardConfig.class.getSimpleName(), ModuleCardConfig.class);
	}

	// Parses lazily and accepts only types under ru.cyneza.geo. On failure it logs and
	// returns null without caching, so every call retries the parse.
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

	// Keeps the given object as the cached bean and writes configXml directly rather than through
	// setConfigXml, so the cache stays filled. Errors during serialization are logged and not
	// rethrown.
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

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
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
