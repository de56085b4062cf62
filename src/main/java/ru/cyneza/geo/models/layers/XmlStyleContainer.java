/*
 * Keeps layer styles in memory, keyed by style name. On construction they are loaded from stored
 * XML bean rows through a shared XStream factory. Changes stay in the map until saveAll saves new
 * rows or merges existing ones by name. It can also start empty with no DAO manager, in which case
 * one must be set before saveAll runs. getStyleXML and getStyleFromXml convert a single style to
 * or from XML.
 */
package ru.cyneza.geo.models.layers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.dao.DaoManager;
import ru.cyneza.geo.dao.LayerStyleXMLBeanDao;
import ru.cyneza.geo.models.layers.container.StyleContainer;
import ru.cyneza.geo.models.serialization.XStreamBeanPatternFactory;

public class XmlStyleContainer implements StyleContainer {

	protected Map<String, Style> cache = new HashMap<String, Style>();
	protected DaoManager daoManager;

	private final XStreamBeanPatternFactory xStreamBeanPatternFactory;

    public XmlStyleContainer(ClassLoader classLoader) {
        // Starts with an empty cache and a null DAO manager.
        this(null, false, classLoader);
    }

    public XmlStyleContainer(DaoManager daoManager, ClassLoader classLoader) {
		this(daoManager, false, classLoader);
	}

	public XmlStyleContainer(DaoManager daoManager, boolean closeDaoManager, ClassLoader classLoader) {
		this.daoManager = daoManager;
		xStreamBeanPatternFactory = new XStreamBeanPatternFactory();
		if (classLoader != null) {
			xStreamBeanPatternFactory.getxStream().setClassLoader(classLoader);
		}
		loadAll(daoManager, closeDaoManager);
	}

	/**
	 * Called from the constructor, so a subclass override runs before the subclass's own fields
	 * are set up.
	 */
	protected void loadAll(DaoManager daoManager, boolean closeDaoManager) {
		// without a DAO manager the container starts empty
		if (daoManager == null) {
			return;
		}
		List<LayerStyleXMLBean> beans = daoManager.findAll(LayerStyleXMLBean.class);
		for (LayerStyleXMLBean bean : beans) {
			Style style = bean.getBean(xStreamBeanPatternFactory);
			// The row's style name replaces any name inside the XML, so the map key always matches
			// the stored name.
			style.setStyleName(bean.getStyleName());
			cache.put(style.getStyleName(), style);
		}
		if (closeDaoManager) {
			// Closing happens only after a load. With a null manager the method returns earlier,
			// so nothing is closed.
			daoManager.close();
		}
	}

	@Override
	public Style getStyle(String styleName) {
		return cache.get(styleName);
	}

	@Override
	public void addStyle(Style style) {
		// A style with the same name replaces the earlier one.
		cache.put(style.getStyleName(), style);
	}

	@Override
	public void removeStyle(String styleName){
		cache.remove(styleName);
	}

	@Override
	public void saveAll(){
        LayerStyleXMLBeanDao beanDao = daoManager.getLayerStyleXmlBeanDao();
        for(Style style : cache.values()) {
            // Looks up the stored row by name to choose between save and merge. Styles removed
            // from the map are left in storage.
            LayerStyleXMLBean bean = beanDao.findByName(style.getStyleName());
            if (bean == null) {
                bean = new LayerStyleXMLBean();
                bean.setStyleName(style.getStyleName());
                bean.setBean(style, xStreamBeanPatternFactory);
                beanDao.save(bean);
            } else {
                bean.setBean(style, xStreamBeanPatternFactory);
                beanDao.merge(bean);
            }
        }
	}

	public DaoManager getDaoManager() {
		return daoManager;
	}

	public void setDaoManager(DaoManager daoManager) {
		this.daoManager = daoManager;
	}

	@Override
	public String getStyleXML(Style style) {
        if (style == null) {
            return "";
        }
        LayerStyleXMLBean xmlBean = new LayerStyleXMLBean();
        xmlBean.setStyleName(style.getStyleName());
        xmlBean.setBean(style, xStreamBeanPatternFactory);
        return xmlBean.getXml();
	}

	@Override
	public Style getStyleFromXml(String xml) {
        // Unlike getStyleXML, there is no null or empty check here, and the text is passed
        // straight to the bean.
        LayerStyleXMLBean xmlBean = new LayerStyleXMLBean();
        xmlBean.setXml(xml);
		return xmlBean.getBean(xStreamBeanPatternFactory);
	}

	public Map<String, Style> getCache() {
		return cache;
	}
}
