/*
 * Turns one JDBC row into an entity proxy, driven by class metadata. The class comes either from
 * the configured metadata or, for single-table inheritance with discriminators in SQL, from the
 * row's discriminator column. Each property is then filled from its column, recursing into
 * embedded classes and recording or loading associations. setClassMetaData must run before mapRow,
 * since it sets the state mapRow reads.
 */
package ru.cyneza.geo.orm;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.springframework.jdbc.core.RowMapper;

import ru.cyneza.geo.orm.associations.AssociationType;
import ru.cyneza.geo.orm.metadata.ClassMetaData;
import ru.cyneza.geo.orm.metadata.PropertyMetaData;

public class ORMRowMapper implements RowMapper {
    private boolean useDescriminatorWhenCreateProxy;
    private String descriminatorColumn;
    private ClassMetaData classMetaData;
    private PersistentContext persistentContext;

    public ORMRowMapper(PersistentContext persistentContext) {
        this.persistentContext = persistentContext;
    }

    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        ClassMetaData mapMetaData;
        // With discriminators on, the concrete class is looked up per row, so one query can yield
        // proxies of several subclasses; otherwise every row uses the configured metadata.
        if (useDescriminatorWhenCreateProxy) {
            String descriminator = rs.getString(descriminatorColumn);
            mapMetaData = persistentContext.getClassMetaDataByDescriminator(descriminator);
        } else {
            mapMetaData = classMetaData;
        }
        EntityProxy proxy = persistentContext.createProxy(mapMetaData.getClazz());

        for (PropertyMetaData propertyMetaData : mapMetaData.getAllProperties()) {
            mapProperty(propertyMetaData, rs, proxy);
        }
        // Filling the proxy went through its setters; as read it is not dirty.
        proxy.getEntityState().setDirty(false);

        return proxy;
    }

    /**
     * Fills one property of bean from the row; an association reads no column of its own here,
     * only a belongs-to foreign key.
     */
    private void mapProperty(PropertyMetaData property, ResultSet rs, EntityProxy bean) throws SQLException {
        if (property.isAssociation()) {
            if (property.getAssociation().getType().equals(AssociationType.BELONGS_TO)) {
                // A missing foreign key (SQL NULL) is stored as null.
                Long key = RsMapper.getLong(rs, property.getAssociation().getBelongsToMetaData().getForeingKeyName());
                // The key goes into the property's PropertyInfo rather than the entity field; the
                // associated object is not built at this point.
                bean.getPropertyInfos().get(property.getName()).setBelongsToKey(key);
            }
            // Lazy associations are left for the getter interceptor to load on access; eager ones
            // are loaded now, while this row is being mapped.
            if (property.isLazy()) {
                return;
            } else {
                persistentContext.loadAssociation(property, bean);
            }
        } else if (property.isEmbedded()) {
            // An embedded class is filled from columns of the same row: a separate proxy is
            // populated recursively and then set as this property's value.
            EntityProxy proxy = persistentContext.createProxy(property.getEmbeddedClass().getClazz());
            for (PropertyMetaData embedded : property.getEmbeddedClass().getAllProperties()) {
                mapProperty(embedded, rs, proxy);
            }
            persistentContext.setSimpleProperty(bean, property.getName(), proxy);
        } else {
            // The column getter is chosen by the declared Java type, treating primitive and
            // wrapper alike; for example an int or Integer property goes through
            // RsMapper.getInteger, while a type not listed falls back to rs.getObject with no
            // conversion.
            Object value;
            Class<?> propType = property.getType();
            if (propType.equals(String.class)) {
                value = rs.getString(property.getColumnName());
            } else if (propType.equals(int.class) || propType.equals(Integer.class)) {
                value = RsMapper.getInteger(rs, property.getColumnName());
            } else if (propType.equals(boolean.class) || propType.equals(Boolean.class)) {
                value = RsMapper.getBoolean(rs, property.getColumnName());
            } else if (propType.equals(long.class) || propType.equals(Long.class)) {
                value = RsMapper.getLong(rs, property.getColumnName());
            } else if (propType.equals(double.class) || propType.equals(Double.class)) {
                value = RsMapper.getDouble(rs, property.getColumnName());
            } else if (propType.equals(float.class) || propType.equals(Float.class)) {
                value = RsMapper.getFloat(rs, property.getColumnName());
            } else if (propType.equals(short.class) || propType.equals(Short.class)) {
                value = RsMapper.getShort(rs, property.getColumnName());
            } else if (propType.equals(byte.class) || propType.equals(Byte.class)) {
                value = RsMapper.getByte(rs, property.getColumnName());
            } else if (propType.equals(Timestamp.class)) {
                value = rs.getTimestamp(property.getColumnName());
            } else if (propType.equals(Date.class)) {
                // A java.util.Date property receives a Timestamp, so its time of day is kept.
                value = rs.getTimestamp(property.getColumnName());
            } else {
                value = rs.getObject(property.getColumnName());
            }

            persistentContext.setSimpleProperty(bean, property.getName(), value);
        }
    }

    public void setClassMetaData(ClassMetaData classMetaData) {
        this.classMetaData = classMetaData;
        // Discriminator-based class choice is enabled only for SINGLE_TABLE inheritance with
        // discriminators in SQL; otherwise the flag is reset so a previous call's setting does not
        // carry over.
        if (classMetaData.getInheritedStrategy().equals(InheritedStrategy.SINGLE_TABLE)
                && classMetaData.isUseDescriminatorsInSql()) {
            this.useDescriminatorWhenCreateProxy = true;
            this.descriminatorColumn = classMetaData.getInheritedStrategyMetaData().getDiscriminatorColumn();
        } else {
            this.useDescriminatorWhenCreateProxy = false;
        }
    }

    public ClassMetaData getClassMetaData() {
        return classMetaData;
    }
}
