/*
 * Keeps geometry container descriptors in memory, keyed by name. At construction, every stored XML
 * bean row is read and turned into a descriptor through a shared XStream factory. Adding and
 * removing descriptors change only the map. saveAll writes the map back row by row, saving new
 * names and merging existing ones. Two helpers convert a single descriptor to or from XML without
 * touching storage.
 */
package ru.cyneza.geo.models.layers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyneza.geo.dao.DaoManager;
import ru.cyneza.geo.dao.GCDescriptorXMLBeanDao;
import ru.cyneza.geo.models.layers.container.GDContainer;
import ru.cyneza.geo.models.serialization.XStreamBeanPatternFactory;

public class XmlGDContainer implements GDContainer {

	private Map<String, GeometryContainerDescriptor> cache =
            new HashMap<String, GeometryContainerDescriptor>();
	private DaoManager daoManager;

	private final XStreamBeanPatternFactory xStreamBeanPatternFactory;

	public XmlGDContainer(DaoManager daoManager, ClassLoader classLoader) {
		// This form leaves the DAO manager open.
		this(daoManager, false, classLoader);
	}

	public XmlGDContainer(DaoManager daoManager, boolean closeDaoManager, ClassLoader classLoader) {
		this.daoManager = daoManager;
		xStreamBeanPatternFactory = new XStreamBeanPatternFactory();
		if (classLoader != null) {
			// A class loader lets XStream resolve descriptor classes that the default loader
			// cannot see.
			xStreamBeanPatternFactory.getxStream().setClassLoader(classLoader);
		}

		List<GCDescriptorXMLBean> beans = daoManager.findAll(GCDescriptorXMLBean.class);
		for (GCDescriptorXMLBean bean : beans) {
			// If two rows share a name, the one read later replaces the earlier one in the map.
			cache.put(bean.getName(), bean.getBean(xStreamBeanPatternFactory));
		}
		// Closing happens only after loading. saveAll later uses the daoManager field, which
		// setDaoManager can replace.
		if (closeDaoManager) {
			daoManager.close();
		}
	}

	public DaoManager getDaoManager() {
		return daoManager;
	}

	public void setDaoManager(DaoManager daoManager) {
		this.daoManager = daoManager;
	}

	@Override
	public void addDescriptor(GeometryContainerDescriptor descriptor) {
		// Keyed by descriptor name, so adding a descriptor with the same name replaces the old
		// one.
		cache.put(descriptor.getName(), descriptor);
	}

	@Override
	public GeometryContainerDescriptor getDescriptor(
			String geometryContainer) {
		return cache.get(geometryContainer);
	}

	@Override
	public void removeDescriptor(String name){
		// Changes only the map. saveAll writes only the entries still in the map, so the stored
		// row stays.
		cache.remove(name);
	}

	@Override
	public void saveAll(){
        GCDescriptorXMLBeanDao beanDao = daoManager.getGCDescriptorXMLBeanDao();
        for (GeometryContainerDescriptor gcDescriptor : cache.values()) {
            // The lookup by name decides between save for a new row and merge for an existing one.
            GCDescriptorXMLBean bean = beanDao.findByName(gcDescriptor.getName());
            if (bean == null) {
                bean = new GCDescriptorXMLBean();
                bean.setName(gcDescriptor.getName());
                bean.setBean(gcDescriptor, xStreamBeanPatternFactory);
                beanDao.save(bean);
            } else {
                bean.setBean(gcDescriptor, xStreamBeanPatternFactory);
                beanDao.merge(bean);
            }
        }
	}

	@Override
	public String getDescriptorXML(GeometryContainerDescriptor descriptor) {
        if (descriptor == null) {
            return "";
        }
        GCDescriptorXMLBean xmlBean = new GCDescriptorXMLBean();
        xmlBean.setName(descriptor.getName());
        xmlBean.setBean(descriptor, xStreamBeanPatternFactory);
        return xmlBean.getXml();
	}

	@Override
	public GeometryContainerDescriptor getDescriptorFromXml(String xml) {
		if (xml == null || xml.length() == 0){
			return null;
		}
		GCDescriptorXMLBean xmlBean = new GCDescriptorXMLBean();
        xmlBean.setXml(xml);
		return xmlBean.getBean(xStreamBeanPatternFactory);
	}

	@Override
	public Collection<GeometryContainerDescriptor> getDescriptors() {
		// Returns the map's live values view, so later adds and removes show through it.
		return cache.values();
	}

	public Map<String, GeometryContainerDescriptor> getCache() {
		return cache;
	}
}
