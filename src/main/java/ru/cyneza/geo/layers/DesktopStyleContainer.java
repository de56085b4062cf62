/*
 * Keeps layer styles in an in-memory map keyed by style name, loaded from a Java-serialized file
 * at construction and written back only by saveAll. Edits change only the map until saveAll writes
 * the whole map again. Loading and saving share createObjectContainer and always close the
 * container in finally. The XML methods convert a single style through LayerStyleXMLBean and do
 * not touch the map.
 */
package ru.cyneza.geo.layers;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ru.cyneza.container.serial.objectcontainer.AbstractObjectContainer;
import ru.cyneza.container.serial.objectcontainer.JavaSerializeObjectContainer;
import ru.cyneza.geo.models.layers.LayerStyleXMLBean;
import ru.cyneza.geo.models.layers.Style;
import ru.cyneza.geo.models.layers.container.StyleContainer;
import ru.cyneza.geo.models.serialization.XStreamBeanPatternFactory;

@SuppressWarnings("unchecked")
public class DesktopStyleContainer implements StyleContainer {

	/**
	 * The map is replaced by the loaded one or by setCache. A style with a name already present
	 * replaces the earlier one.
	 */
	protected Map<String, Style> cache = new HashMap<String, Style>();
	protected String fileName;

	/**
	 * A missing file leaves the map empty, and a load failure propagates out of the constructor.
	 */
	public DesktopStyleContainer(String fileName) {
		this.fileName = fileName;
		loadAll();
	}

	protected void loadAll() {
		if (new File(fileName).exists()) {
			AbstractObjectContainer conatiner = createObjectContainer(AbstractObjectContainer.State.READ);
			try {
				// The cast is unchecked, so a mismatch in the stored entry types surfaces only
				// when entries are read.
				cache = (Map<String, Style>) conatiner.load();
			} finally {
				conatiner.close();
			}
		}
	}

	public Style getStyle(String layerStyleName) {
		return cache.get(layerStyleName);
	}

	public void addStyle(Style layerStyle) {
		cache.put(layerStyle.getStyleName(), layerStyle);
	}

	public void removeStyle(String layerStyleName) {
		cache.remove(layerStyleName);
	}

	public void saveAll() {
		// The Serializable cast requires that the current map implementation be serializable.
		AbstractObjectContainer objectContainer = createObjectContainer(AbstractObjectContainer.State.WRITE_CREATE_NEW);
		try {
			objectContainer.save((Serializable) cache);
		} finally {
			objectContainer.close();
		}
	}

	public void setCache(Map<String, Style> cache) {
		this.cache = cache;
	}

	protected AbstractObjectContainer createObjectContainer(AbstractObjectContainer.State state) {
		JavaSerializeObjectContainer objectContainer = new JavaSerializeObjectContainer();
		objectContainer.setFileName(fileName);
		objectContainer.setState(state);
		objectContainer.setPassword(null);
		return objectContainer;
	}

	/**
	 * A null style gives an empty string rather than XML.
	 */
	public String getStyleXML(Style style) {
		if (style == null) {
			return "";
		}
		LayerStyleXMLBean xmlBean = new LayerStyleXMLBean();
		xmlBean.setStyleName(style.getStyleName());
		xmlBean.setBean(style, XStreamBeanPatternFactory.getInstance());
		return xmlBean.getXml();
	}

	/**
	 * The xml string goes to the bean exactly as given, with no null or empty check here.
	 */
	public Style getStyleFromXml(String xml) {
		LayerStyleXMLBean xmlBean = new LayerStyleXMLBean();
		xmlBean.setXml(xml);
		return xmlBean.getBean(XStreamBeanPatternFactory.getInstance());
	}

}
