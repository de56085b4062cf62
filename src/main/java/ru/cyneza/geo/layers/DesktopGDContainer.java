/*
 * Keeps geometry container descriptors in an in-memory map keyed by descriptor name, filled from a
 * Java-serialized file when constructed and written back only by saveAll. Adding, getting and
 * removing touch only the map, so changes are lost unless saveAll runs afterwards. Loading and
 * saving both go through createObjectContainer, which sets up a JavaSerializeObjectContainer for
 * the same fileName, and both close it in a finally block. The XML methods do not use the map;
 * they convert a single descriptor to and from XML through GCDescriptorXMLBean and the shared
 * XStreamBeanPatternFactory instance.
 */
package ru.cyneza.geo.layers;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ru.cyneza.container.serial.objectcontainer.AbstractObjectContainer;
import ru.cyneza.container.serial.objectcontainer.JavaSerializeObjectContainer;
import ru.cyneza.geo.models.layers.GCDescriptorXMLBean;
import ru.cyneza.geo.models.layers.GeometryContainerDescriptor;
import ru.cyneza.geo.models.layers.container.GDContainer;
import ru.cyneza.geo.models.serialization.XStreamBeanPatternFactory;

@SuppressWarnings("unchecked")
public class DesktopGDContainer implements GDContainer{
	
	/**
	 * loadAll and setCache replace this map, so it is a HashMap only until one of them runs. A
	 * descriptor whose name is already present replaces the earlier one.
	 */
	protected Map<String, GeometryContainerDescriptor> cache = new HashMap<String, GeometryContainerDescriptor>();
	protected String fileName;

	/**
	 * The file is read before the constructor returns. A missing file leaves the map empty, and a
	 * load failure propagates out of the constructor.
	 */
	public DesktopGDContainer(String fileName) {
		this.fileName = fileName;
		loadAll();
	}

	public void addDescriptor(GeometryContainerDescriptor descriptor) {
		cache.put(descriptor.getName(), descriptor);
	}

	public GeometryContainerDescriptor getDescriptor(String geometryContainer) {
		return cache.get(geometryContainer);
	}

	public void removeDescriptor(String name) {
		cache.remove(name);
	}

	@SuppressWarnings("unchecked")
	protected void loadAll() {
		if (new File(fileName).exists()) {
			AbstractObjectContainer conatiner = createObjectContainer(AbstractObjectContainer.State.READ);
			try {
				// The cast is unchecked, so the file must hold a Map of names to descriptors.
				// Wrong entry types surface only later, when entries are read.
				cache = (Map<String, GeometryContainerDescriptor>) conatiner.load();
			} finally {
				conatiner.close();
			}
		}
	}

	public void saveAll() {
		// Every save writes the whole map, not just what changed. The Serializable cast requires
		// that the current map implementation be serializable.
		AbstractObjectContainer objectContainer = createObjectContainer(AbstractObjectContainer.State.WRITE_CREATE_NEW);
		try {
			objectContainer.save((Serializable) cache);
		} finally {
			objectContainer.close();
		}
	}
	
	protected AbstractObjectContainer createObjectContainer(AbstractObjectContainer.State state) {
		JavaSerializeObjectContainer objectContainer = new JavaSerializeObjectContainer();
		objectContainer.setFileName(fileName);
		objectContainer.setState(state);
		objectContainer.setPassword(null);
		return objectContainer;
	}

	/**
	 * A null descriptor gives an empty string, and getDescriptorFromXml turns that back into null.
	 */
	public String getDescriptorXML(GeometryContainerDescriptor descriptor) {
		if (descriptor == null) {
			return "";
		}
		GCDescriptorXMLBean xmlBean = new GCDescriptorXMLBean();
		xmlBean.setName(descriptor.getName());
		xmlBean.setBean(descriptor, XStreamBeanPatternFactory.getInstance());
		return xmlBean.getXml();
	}

	public GeometryContainerDescriptor getDescriptorFromXml(String xml) {
		if (xml == null || xml.length() == 0) {
			return null;
		}
		GCDescriptorXMLBean xmlBean = new GCDescriptorXMLBean();
		xmlBean.setXml(xml);
		return xmlBean.getBean(XStreamBeanPatternFactory.getInstance());
	}

	/**
	 * This is a live view of the map: later adds and removes show up in it, and removing through
	 * it removes from the cache.
	 */
	public Collection<GeometryContainerDescriptor> getDescriptors() {
		return cache.values();
	}

	public void setCache(Map<String, GeometryContainerDescriptor> cache) {
		this.cache = cache;
	}

}
