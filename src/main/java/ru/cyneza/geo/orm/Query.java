/*
 * Builds one SQL select for a mapped class from its metadata: callers add criteria, orderings and
 * association joins, then compile() assembles the from, join, where and order clauses and caches
 * the string. resolve turns property paths into alias-qualified column names, and for dotted paths
 * through associations it registers the joins itself, so criteria rendered inside compile can
 * still add joins. JoinElement records, for each alias, the association property and the alias it
 * hangs from. createRunnable hands the cached SQL to a RunnableQuery, so compile must run first.
 */
package ru.cyneza.geo.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.orm.associations.AssociationType;
import ru.cyneza.geo.orm.associations.BelongsToMetaData;
import ru.cyneza.geo.orm.associations.HasAnyMetaData;
import ru.cyneza.geo.orm.associations.ManyToManyMetaData;
import ru.cyneza.geo.orm.metadata.ClassMetaData;
import ru.cyneza.geo.orm.metadata.PropertyMetaData;
import ru.cyneza.geo.orm.restrictions.Criterian;
import ru.cyneza.geo.orm.restrictions.PropertyResolver;

/**
 * Implements PropertyResolver so that each Criterian can call resolve while it renders.
 */
public class Query<T> implements PropertyResolver {
    Logger logger = LoggerFactory.getLogger(Query.class);
    /**
     * Prefix for the aliases of many-to-many through tables; compile numbers them joined_0,
     * joined_1 and so on within one compile.
     */
    private static final String JOIN_ALIAS = "joined";
    private PersistentContext persistentContext;
    private Class<T> clazz;
    private ClassMetaData classMetaData;
    /**
     * Maps each join alias to its element; resolve, classOf and the nested-alias form of join look
     * aliases up here.
     */
    private Map<String, JoinElement> joins = new HashMap<String, Query<T>.JoinElement>();
    /**
     * Keeps aliases in the order they were added, because the map has no order and a nested join's
     * on-clause names an alias that must already appear earlier in the SQL.
     */
    private List<String> joinsOrder = new ArrayList<String>();
    private List<Criterian> restrictions = new ArrayList<Criterian>();
    /**
     * Holds finished fragments such as "c.name ASC", resolved when asc or desk is called rather
     * than at compile time.
     */
    private List<String> orders = new ArrayList<String>();
    /**
     * Null until the first compile; after that compile returns this string unchanged, so criteria,
     * orders or joins added later do not show up.
     */
    private String sql;

    public Query(PersistentContext persistentContext, Class<T> clazz) {
        setClazz(clazz);
        setPersistentContext(persistentContext);
        // Metadata is looked up once here, and its alias names the root table throughout the SQL.
        setClassMetaData(persistentContext.getClassMetaData(clazz));
    }

    public Query<T> add(Criterian criterian) {
        this.restrictions.add(criterian);
        return this;
    }

    public Query<T> asc(String order) {
        // resolve may register joins as a side effect, so ordering by a path such as "region.name"
        // also adds the join it needs.
        this.orders.add(resolve(order) + " ASC");
        return this;
    }

    public Query<T> desk(String order) {
        this.orders.add(resolve(order) + " DESC");
        return this;
    }

    /**
     * A name like "r.country" is read as join alias "r" plus a property of that join; any other
     * name is looked up as a property of the root class.
     */
    public Query<T> join(String propertyName, String alias) {
        checkAlias(alias);
        String[] split = propertyName.split("\\.");
        if (split.length == 2) {
            join(split[0], split[1], alias);
        } else {
            // The new join hangs from the root alias.
            addJoin(alias, new JoinElement(classMetaData.getAlias(), classMetaData.getProperty(propertyName)));
        }
        return this;
    }

    /**
     * nestedAlias must already be registered; the property is looked up on the class that its
     * association points to, which lets joins be chained.
     */
    public Query<T> join(String nestedAlias, String propertyName, String alias) {
        checkAlias(alias);
        PropertyMetaData pmd = joins.get(nestedAlias).getPropertyMetaData();
        if (pmd == null) {
            throw new OrmException("No alias for join association");
        }
        if (!pmd.isAssociation()) {
            throw new OrmException("Can`t join not association type");
        }
        ClassMetaData toClass = pmd.getAssociation().getMetaData().getToClass();
        addJoin(alias, new JoinElement(nestedAlias, toClass.getProperty(propertyName)));
        return this;
    }

    /**
     * Returns the metadata for an alias: the root class for the root alias, otherwise the class at
     * the far end of that join's association; compile uses it to find the primary key for has-one
     * and has-many joins.
     */
    private ClassMetaData classOf(String alias) {
        if (alias.equals(classMetaData.getAlias())) {
            return classMetaData;
        }
        return joins.get(alias).getPropertyMetaData().getAssociation().getMetaData().getToClass();
    }

    private void addJoin(String alias, JoinElement element) {
        this.joins.put(alias, element);
        this.joinsOrder.add(alias);
    }

    /**
     * Rejects the root alias so that a join cannot shadow the root table in the SQL.
     */
    private void checkAlias(String alias) {
        if (alias.equals(classMetaData.getAlias())) {
            throw new OrmException("You can`t use " + alias + " alais for joined associations");
        }
    }

    /**
     * Maps a property path to "alias.column" in three ways: a single name is a root column,
     * "alias.prop" with a known join alias is that join's column, and any other path is walked
     * segment by segment.
     */
    @Override
    public String resolve(String property) {
        String[] split = property.split("\\.");
        if (split.length == 1) {
            PropertyMetaData pmd = classMetaData.getProperty(property);
            return classMetaData.getAlias() + "." + pmd.getColumnName();
        } else if (split.length == 2 && joins.containsKey(split[0])) {
            return split[0] + "."
                    + joins.get(split[0]).getPropertyMetaData().getAssociation().getMetaData().getToClass()
                            .getProperty(split[1]).getColumnName();
        } else {
            // Embedded segments switch cmd to the embedded class without a join, while association
            // segments get a generated alias and move cmd to the target class.
            ClassMetaData cmd = classMetaData;
            String lastAlias = null;
            for (int i = 0; i < split.length - 1; i++) {
                String name = split[i];
                PropertyMetaData pmd = cmd.getProperty(name);
                if (pmd.isEmbedded()) {
                    cmd = pmd.getEmbeddedClass();
                } else {
                    // Dots in the table name are replaced so the alias is a plain identifier.
                    // Table "geo.city" with property "region" gives alias "geo_city_region"; a join
                    // after it adds its property to that alias, e.g. "geo_city_region_country".
                    String alias = (lastAlias == null ? cmd.getTableName().replaceAll("\\.", "_") : lastAlias) + "_" + pmd.getName();
                    // A path used again, in a criterion or an order, reuses the alias already
                    // registered instead of joining a second time.
                    if (!joins.containsKey(alias)) {
                        if (lastAlias == null) {
                            join(pmd.getName(), alias);
                        } else {
                            join(lastAlias, pmd.getName(), alias);
                        }
                    }
                    lastAlias = alias;
                    cmd = pmd.getAssociation().getMetaData().getToClass();
                }
            }
            // When every segment was embedded, no join was made and the column belongs to the root
            // alias; for example "address.street" becomes the root alias plus the embedded street
            // column.
            if (lastAlias == null) {
                return classMetaData.getAlias() + "." + cmd.getProperty(split[split.length - 1]).getColumnName();
            }
            // After a join, the last segment is appended as written, not mapped through getColumnName.
            return lastAlias + "." + split[split.length - 1];
        }
    }

    public String compile() {
        if (sql == null) {
            int ji = 0;
            String from;
            // Only a TABLE_PER_CLASS root with at least one inherited class reads from the
            // subselect; every other root reads its plain table.
            if (this.classMetaData.getInheritedStrategy().equals(InheritedStrategy.TABLE_PER_CLASS)
                    && !ArrayUtils.isEmpty(classMetaData.getInheritedClasses())) {
                from = "(" + classMetaData.getSubselectForPerTable() + ")";
            } else {
                from = classMetaData.getTableName();
            }

            // The where clause is built before the joins because render calls resolve, which may
            // still register joins that the loop below must see.
            String whereClause = "";
            if (this.restrictions.size() > 0) {
                whereClause += " where";
                for (Iterator<Criterian> iterator = restrictions.iterator(); iterator.hasNext();) {
                    Criterian criterian = iterator.next();
                    // Criteria added one by one must all hold, so they are joined with "and".
                    whereClause += " " + criterian.render(this);
                    if (iterator.hasNext())
                        whereClause += " and";
                }
            }

            String orderClause = "";
            if (this.orders.size() > 0) {
                // Entries are separated by commas in the order asc and desk were called.
                orderClause += " order by " + StringUtils.join(orders, ",");
            }

            String joinClause = "";
            for (String alias : joinsOrder) {
                JoinElement je = joins.get(alias);
                PropertyMetaData pmd = je.getPropertyMetaData();
                // For belongs-to, the foreign key is on the parent alias and points at the joined
                // table's primary key, giving for example " inner join region r on
                // r.id=c.region_id".
                if (pmd.getAssociation().getType().equals(AssociationType.BELONGS_TO)) {
                    BelongsToMetaData metaData = pmd.getAssociation().getBelongsToMetaData();
                    ClassMetaData toClass = metaData.getToClass();
                    String joinTable;
                    // Unlike the root, a joined class with TABLE_PER_CLASS uses its subselect
                    // whether or not it has inherited classes.
                    if (toClass.getInheritedStrategy().equals(InheritedStrategy.TABLE_PER_CLASS)) {
                        joinTable = "(" + toClass.getSubselectForPerTable() + ")";
                    } else {
                        joinTable = toClass.getTableName();
                    }
                    String fk = metaData.getForeingKeyName();
                    String pk = toClass.getPrimaryKeyName();

                    joinClause += " inner join " + joinTable + " " + alias + " on " + alias + "." + pk + "="
                            + je.getNestedAlias() + "." + fk;
                }
                // For has-one and has-many, the foreign key sits on the joined table and is
                // matched against the parent alias's primary key.
                if (pmd.getAssociation().getType().equals(AssociationType.HAS_MANY)
                        || pmd.getAssociation().getType().equals(AssociationType.HAS_ONE)) {
                    HasAnyMetaData metaData = pmd.getAssociation().getHasAnyMetaData();
                    ClassMetaData toClass = metaData.getToClass();
                    String joinTable;
                    if (toClass.getInheritedStrategy().equals(InheritedStrategy.TABLE_PER_CLASS)) {
                        joinTable = "(" + toClass.getSubselectForPerTable() + ")";
                    } else {
                        joinTable = toClass.getTableName();
                    }
                    String fk = metaData.getForeingKeyName();
                    String pk = classOf(je.getNestedAlias()).getPrimaryKeyName();

                    joinClause += " inner join " + joinTable + " " + alias + " on " + alias + "." + fk + "="
                            + je.getNestedAlias() + "." + pk;
                }
                // Many-to-many takes two inner joins: first the through table, matched on its from
                // key against the parent's primary key, then the target table, matched on its
                // primary key against the through table's to key.
                if (pmd.getAssociation().getType().equals(AssociationType.MANY_TO_MANY)) {
                    ManyToManyMetaData metaData = pmd.getAssociation().getManyToManyMetaData();
                    ClassMetaData toClass = metaData.getToClass();
                    String joinTable;
                    if (toClass.getInheritedStrategy().equals(InheritedStrategy.TABLE_PER_CLASS)) {
                        joinTable = "(" + toClass.getSubselectForPerTable() + ")";
                    } else {
                        joinTable = toClass.getTableName();
                    }
                    // ji counts through tables within this compile so that each one gets its own
                    // alias.
                    String joinAlias = JOIN_ALIAS + "_" + (ji++);
                    String toFK = metaData.getToForeingKeyName();
                    String fromFK = metaData.getFromForeingKeyName();
                    String toPK = toClass.getPrimaryKeyName();
                    String fromPK = metaData.getFromClass().getPrimaryKeyName();
                    String throwTable = metaData.getThrowTableName();

                    joinClause += " inner join " + throwTable + " " + joinAlias + " on " + joinAlias + "." + fromFK
                            + "=" + je.getNestedAlias() + "." + fromPK + " inner join " + joinTable + " " + alias
                            + " on " + alias + "." + toPK
                            + "=" + joinAlias + "." + toFK;
                }
            }

            // The final order is the select list, then from with the root alias, then the joins,
            // the where clause and the order by.
            sql = "select " + classMetaData.getFromString() + " from " + from + " " + classMetaData.getAlias();
            sql += joinClause;
            sql += whereClause;
            sql += orderClause;
        }
        return sql;
    }

    /**
     * nestedAlias is the alias this join attaches to, either the root alias or an earlier join
     * alias; propertyMetaData is the association followed from it.
     */
    protected class JoinElement {
        private String nestedAlias;
        private PropertyMetaData propertyMetaData;

        public JoinElement(String nestedAlias, PropertyMetaData propertyMetaData) {
            this.nestedAlias = nestedAlias;
            this.propertyMetaData = propertyMetaData;
        }

        public void setNestedAlias(String nestedAlias) {
            this.nestedAlias = nestedAlias;
        }

        public String getNestedAlias() {
            return nestedAlias;
        }

        public void setPropertyMetaData(PropertyMetaData propertyMetaData) {
            this.propertyMetaData = propertyMetaData;
        }

        public PropertyMetaData getPropertyMetaData() {
            return propertyMetaData;
        }
    }

    public void setClazz(Class<T> clazz) {
        this.clazz = clazz;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public void setPersistentContext(PersistentContext persistentContext) {
        this.persistentContext = persistentContext;
    }

    public PersistentContext getPersistentContext() {
        return persistentContext;
    }

    public void setClassMetaData(ClassMetaData classMetaData) {
        this.classMetaData = classMetaData;
    }

    public ClassMetaData getClassMetaData() {
        return classMetaData;
    }

    public String getSql() {
        return sql;
    }

    /**
     * Uses the cached sql field, which stays null until compile has run; the parameters are passed
     * through as given.
     */
    public RunnableQuery<T> createRunnable(Object... parameters) {
        return new RunnableQuery<>(clazz, sql, parameters);
    }
}
