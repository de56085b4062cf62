/*
 * Builds the ORM metadata for the example classes by hand, with no annotations to scan.
 * createConfiguration first registers one ClassMetaData per class through entity() and adds the
 * plain properties through column(). It then wires the associations, whose metadata objects
 * reference the ClassMetaData of both ends, so those ends must already exist. The association
 * helper reuses column() and then marks the property as a lazy association. Inheritance is set
 * last, because entity() starts every class with no strategy.
 */
package ru.cyneza.geo.orm.example;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import ru.cyneza.geo.orm.Configuration;
import ru.cyneza.geo.orm.ConfigurationFactory;
import ru.cyneza.geo.orm.InheritedStrategy;
import ru.cyneza.geo.orm.InheritedStrategyMetaData;
import ru.cyneza.geo.orm.associations.Association;
import ru.cyneza.geo.orm.associations.AssociationType;
import ru.cyneza.geo.orm.associations.BelongsToMetaData;
import ru.cyneza.geo.orm.associations.CascadeDeleteOperation;
import ru.cyneza.geo.orm.associations.HasAnyMetaData;
import ru.cyneza.geo.orm.associations.ManyToManyMetaData;
import ru.cyneza.geo.orm.metadata.ClassMetaData;
import ru.cyneza.geo.orm.metadata.PropertyMetaData;

/**
 * The example's mapping, built by hand: region 1-n city (city.region_id), city n-m tag (table
 * city_tag), and for the inheritance test Sight with its subclass Museum in one table sight.
 */
public class ExampleMapping implements ConfigurationFactory {

    public Configuration createConfiguration() {
        Configuration cfg = new Configuration();
        // A null root makes a root class with its own id primary key; the order of the column
        // calls is the order of each class's properties.
        ClassMetaData region = entity(cfg, Region.class, "region", null);
        ClassMetaData city = entity(cfg, City.class, "city", null);
        ClassMetaData tag = entity(cfg, Tag.class, "tag", null);
        column(region, "name", String.class);
        column(city, "name", String.class);
        column(city, "founded", Date.class);
        column(tag, "name", String.class);

        // city.region: belongs-to, its column is the foreign key
        BelongsToMetaData toRegion = new BelongsToMetaData();
        toRegion.setFromClass(city);
        toRegion.setToClass(region);
        toRegion.setForeingKeyName("region_id");
        // Cascade on save is set only on this belongs-to; the has-many and the many-to-many below
        // set none.
        toRegion.setOnCascadeSave(true);
        Association belongsTo = new Association();
        belongsTo.setType(AssociationType.BELONGS_TO);
        belongsTo.setBelongsToMetaData(toRegion);
        PropertyMetaData cityRegion = association(city, "region", "region_id", Region.class, belongsTo);

        // region.cities: has-many over the same key, removing a region removes its cities
        HasAnyMetaData toCities = new HasAnyMetaData();
        toCities.setFromClass(region);
        toCities.setToClass(city);
        toCities.setForeingKeyName("region_id");
        toCities.setCascadeOperation(CascadeDeleteOperation.DELETE);
        // Points back at city.region, so both sides share the single region_id column.
        toCities.setMappedBy(cityRegion);
        Association hasMany = new Association();
        hasMany.setType(AssociationType.HAS_MANY);
        hasMany.setHasAnyMetaData(toCities);
        // The empty column name keeps cities out of region's select; the list is reached through
        // the key on city.
        association(region, "cities", "", List.class, hasMany);

        // city.tags: many-to-many through city_tag(city_id, tag_id)
        ManyToManyMetaData toTags = new ManyToManyMetaData();
        toTags.setFromClass(city);
        toTags.setToClass(tag);
        toTags.setParent(true);
        toTags.setFromForeingKeyName("city_id");
        toTags.setToForeingKeyName("tag_id");
        Association manyToMany = new Association();
        manyToMany.setType(AssociationType.MANY_TO_MANY);
        manyToMany.setManyToManyMetaData(toTags);
        association(city, "tags", "", List.class, manyToMany);

        mapSights(cfg);
        return cfg;
    }

    /**
     * Single-table inheritance: rows of Sight and Museum in table sight, told apart by column kind.
     */
    private void mapSights(Configuration cfg) {
        ClassMetaData sight = entity(cfg, Sight.class, "sight", null);
        column(sight, "name", String.class);
        // Passing sight as root gives Museum no id of its own; it shares the id and the table
        // sight.
        ClassMetaData museum = entity(cfg, Museum.class, "sight", sight);
        column(museum, "hours", String.class);
        // Sight answers to S and lists Museum, so a Sight query also takes M rows, while Museum
        // answers only to M. Example: a row with kind M read through findById(Sight) comes back as
        // a Museum.
        singleTable(cfg, sight, "S", museum);
        singleTable(cfg, museum, "M");
    }

    public Configuration createConfiguration(Collection<Class<?>> classes) {
        Configuration cfg = createConfiguration();
        // Builds the full mapping first, then keeps only the requested classes in the class set.
        cfg.classSet().retainAll(classes);
        return cfg;
    }

    public void addExtendedClasses(Collection<Class<?>> classes) {
        throw new UnsupportedOperationException("this mapping is built by hand");
    }

    /**
     * Only true is accepted, matching association(), which makes every association lazy.
     */
    public void setAllAssociationLazy(boolean allAssociationLazy) {
        if (!allAssociationLazy)
            throw new UnsupportedOperationException("this mapping loads associations lazily");
    }

    private static ClassMetaData entity(Configuration cfg, Class<?> clazz, String table, ClassMetaData root) {
        ClassMetaData cmd = new ClassMetaData();
        cmd.setClazz(clazz);
        cmd.setTableName(table);
        cmd.setPrimaryKeyName("id");
        cmd.setInheritedStrategy(InheritedStrategy.NONE);
        cmd.setRootClass(root);
        if (root == null)
            column(cmd, "id", Long.class).setPrimaryKey(true);
        cfg.addMetaData(clazz, cmd);
        return cmd;
    }

    private static PropertyMetaData column(ClassMetaData cmd, String name, Class<?> type) {
        PropertyMetaData pmd = new PropertyMetaData();
        pmd.setClassMetaData(cmd);
        pmd.setName(name);
        // The property name doubles as its column name; association() overwrites it when the two
        // differ.
        pmd.setColumnName(name);
        pmd.setType(type);
        cmd.getProperties().add(pmd);
        return pmd;
    }

    /**
     * A collection has no column of its own ("") and is left out of the select.
     */
    private static PropertyMetaData association(ClassMetaData cmd, String name, String column, Class<?> type,
                                                Association association) {
        PropertyMetaData pmd = column(cmd, name, type);
        pmd.setColumnName(column);
        // Example: "region_id" is selected, while "" (cities, tags) is not.
        pmd.setIncludeToSelect(column.length() > 0);
        pmd.setAssociation(true);
        pmd.setAssociation(association);
        pmd.setLazy(true);
        return pmd;
    }

    private static void singleTable(Configuration cfg, ClassMetaData cmd, String discriminator,
                                    ClassMetaData... subclasses) {
        InheritedStrategyMetaData inheritance = new InheritedStrategyMetaData();
        // Every single-table class here uses column kind, which OrmTestBase creates as not null.
        inheritance.setDiscriminatorColumn("kind");
        inheritance.setDiscriminatorValue(discriminator);
        cmd.setInheritedStrategy(InheritedStrategy.SINGLE_TABLE);
        cmd.setInheritedStrategyMetaData(inheritance);
        cmd.setUseDescriminatorsInSql(true);
        cmd.setInheritedClasses(subclasses);
        cfg.addClassWithDescriminator(discriminator, cmd);
    }
}
