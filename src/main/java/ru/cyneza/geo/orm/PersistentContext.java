/*
 * Maps beans to database rows using class metadata: queries build a select from the mapped table
 * or subselect plus optional join tables, then hand the SQL to the Mapper. Saves and removals
 * write insert, update and delete statements assembled from property metadata through a
 * JdbcTemplate. Saves cascade to belongs-to and many-to-many associations, and proxies load lazy
 * associations on demand through the loadAssociation methods. Each JdbcTemplate call here first
 * checks that the current thread has an open session, tracked as a per-thread count by openSession
 * and closeSession. A list of beans being saved stops a cascade from saving the same bean twice.
 */
package ru.cyneza.geo.orm;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

import ru.cyneza.geo.orm.associations.AssociationType;
import ru.cyneza.geo.orm.associations.BelongsToMetaData;
import ru.cyneza.geo.orm.associations.CascadeDeleteOperation;
import ru.cyneza.geo.orm.associations.HasAnyMetaData;
import ru.cyneza.geo.orm.associations.ManyToManyMetaData;
import ru.cyneza.geo.orm.metadata.ClassMetaData;
import ru.cyneza.geo.orm.metadata.PropertyMetaData;

public class PersistentContext {
    /**
     * Appended to an entity class's full name to find its generated proxy class, so Foo maps to
     * FooProxy in the same package.
     */
    public static final String PROXY_SUFFIX = "Proxy";

    private static final Logger logger = LoggerFactory.getLogger(PersistentContext.class);

    /**
     * Filled lazily by getProxyClass, one entry per entity class; a lookup that fails is not
     * stored, so it is tried again next time.
     */
    private final Map<Class<?>, Class<EntityProxy>> proxyClasses = new HashMap<Class<?>, Class<EntityProxy>>();

    private final Configuration configuration;

    private final Mapper mapper;

    /**
     * Beans whose save is in progress; ArrayList.contains uses equals, so two distinct beans that
     * are equal count as the same entry.
     */
    private final List<Object> lockedObjects = new ArrayList<Object>();

    /**
     * Field initializers run before the constructor body, so the interceptor gets this context
     * before mapper and jdbcTemplate are assigned.
     */
    private final Interceptor interceptor = new Interceptor(this);

    private final JdbcTemplate jdbcTemplate;

    /**
     * Thread id to the number of nested openSession calls; a thread's session counts as open while
     * its key is present.
     */
    private final Map<Long, Long> sessions;

    /**
     * Private; newInstance is the way to build a context.
     */
    private PersistentContext(Configuration configuration, DataSource ds) {
        mapper = new Mapper(this);
        jdbcTemplate = new JdbcTemplate(ds);

        this.configuration = configuration;

        sessions = Collections.synchronizedMap(new HashMap<Long, Long>());
    }

    /**
     * Carries a parameter array as one value; queryEx unwraps it when it is the only argument.
     */
    public static class ParametrsArray {
        private final Object[] prameters;

        public ParametrsArray(Object[] prameters) {
            this.prameters = prameters;
        }

        public Object[] getPrameters() {
            return prameters;
        }
    }

    /**
     * Same as queryEx with no join classes and no extra from text.
     */
    public synchronized <T> List<T> query(Class<T> clazz, String query, Object... parametrs) {
        return query(clazz,  new Class[]{}, query, parametrs);
    }
    public synchronized <T> List<T> query(Class<T> clazz, Class<?> joinedClass, String query, Object... parametrs) {
        return query(clazz, new Class[] { joinedClass }, query, parametrs);
    }
    public synchronized <T> List<T> query(Class<T> clazz, Class<?>[] joinClasses, String query, Object... parametrs) {
        return queryEx(clazz, joinClasses, "", query, parametrs);
    }
    /**
     * Builds "select <select list> from <table> as <alias>[, <join table> as <alias>...]
     * <fromAppender> <query>", with discriminator conditions added to the caller's where clause,
     * and maps the rows to clazz. Returns an empty list when the thread has no open session.
     */
    public synchronized <T> List<T> queryEx(Class<T> clazz, Class<?>[] joinClasses, String fromAppender, String query, Object... parametrs) {
        if (isSessionClosed())
            return new ArrayList<T>();

        // Lets a caller hand over a ready-made array as a single argument instead of spreading it.
        if (parametrs.length == 1 && parametrs[0] instanceof ParametrsArray)
            parametrs = ((ParametrsArray)parametrs[0]).prameters;

        // Converted in place, so an array the caller passed directly holds the converted values
        // afterwards.
        for (int i = 0; i < parametrs.length; i++) {
            try {
                parametrs[i] = TypesConverter.javaObjectToDbType(parametrs[i]);
            } catch (Exception e) {
                logger.error("Can`t prepare parameter " + parametrs[i].getClass().getCanonicalName() + "#" +
                        parametrs[i], e);
                throw new OrmException("Can`t prepare parameter " + parametrs[i].getClass().getCanonicalName() + "#" +
                        parametrs[i], e);
            }
        }

        // Gives extra from-clause text a leading comma, so "t2 as x" becomes ", t2 as x"; empty
        // text stays empty.
        if (fromAppender.length() != 0 && !fromAppender.startsWith(",")) {
            fromAppender = ", " + fromAppender;
        }
        ClassMetaData classMetaData = getClassMetaData(clazz);
        ClassMetaData[] joinMetaData = new ClassMetaData[joinClasses.length];

        StringBuilder sql = new StringBuilder();

        StringBuilder fromTables = new StringBuilder();
        StringBuilder descriminatorWhere = new StringBuilder();
        List<Object> descriminatorValues = new ArrayList<Object>();

        // Table-per-class metadata yields a parenthesized subselect here instead of a table name.
        fromTables.append(getFromTable(classMetaData)).append(" as ").append(classMetaData.getAlias());

        // Only single-table classes with discriminators enabled add a filter, so rows of other
        // classes in the shared table are dropped.
        if (InheritedStrategy.SINGLE_TABLE.equals(classMetaData.getInheritedStrategy()) &&
                classMetaData.isUseDescriminatorsInSql()) {
            descriminatorWhere.append(classMetaData.getDescriminatorWhereString());
            descriminatorValues.addAll(classMetaData.getDescriminators());
        }

        // Join classes add only tables and discriminator filters; the select list below still
        // comes from the main class alone, so any join condition must be in the caller's query.
        for (int i = 0; i < joinClasses.length; i++) {
            ClassMetaData joinClass = getClassMetaData(joinClasses[i]);
            joinMetaData[i] = joinClass;

            fromTables.append(", ").append(getFromTable(joinClass)).append(" as ").append(joinClass.getAlias());

            if (InheritedStrategy.SINGLE_TABLE.equals(joinClass.getInheritedStrategy()) &&
                    joinClass.isUseDescriminatorsInSql()) {

                if (descriminatorWhere.length() != 0)
                    descriminatorWhere.append(" and ");

                descriminatorWhere.append(joinClass.getDescriminatorWhereString());

                descriminatorValues.addAll(joinMetaData[i].getDescriminators());
            }

        }

        sql.append("select ").append(classMetaData.getFromString()).append(" from ").append(fromTables).
                append(fromAppender).append(" ");

        // The discriminator values go before the caller's parameters because insertAfterWhere puts
        // their condition first; with discriminators [A] and parameters [5] the bound order is [A,
        // 5]. Nothing is inserted when the list of values is empty, even if a where string was
        // built.
        if (descriminatorValues.size() != 0) {
            query = insertAfterWhere(query, descriminatorWhere.toString());

            parametrs = ArrayUtils.addAll(descriminatorValues.toArray(), parametrs);
        }

        sql.append(" ").append(query);

        // Checked after the SQL is built but before anything runs, so a joined-strategy class
        // never reaches the mapper.
        if (classMetaData.getInheritedStrategy().equals(InheritedStrategy.JOINED))
            throw new UnsupportedOperationException("Joined strategy not supported");

        // Any Throwable from the mapper, errors included, is logged with the SQL and rethrown as
        // OrmException.
        try {
            return (List<T>) mapper.load(classMetaData, sql.toString(), parametrs);
        } catch (Throwable e) {
            logger.error("Can`t execute query '" + sql.toString() + "', cause: ", e);
            throw new OrmException("Can`t execute query " + sql.toString(), e);
        }
    }

    /**
     * Returns the row source named in the from clause: the subselect for table-per-class,
     * otherwise the plain table name.
     */
    private String getFromTable(ClassMetaData classMetaData) {
        String from;
        if (classMetaData.getInheritedStrategy().equals(InheritedStrategy.TABLE_PER_CLASS))
            from = "(" + classMetaData.getSubselectForPerTable() + ")";
        else
            from = classMetaData.getTableName();
        return from;
    }

    /**
     * Returns without writing when the session is closed or the bean is already being saved higher
     * up the call stack. A plain bean is always written; a proxy only when its state is dirty.
     */
    public synchronized void save(Object bean) {
        if (isSessionClosed())
            return;

        if (bean == null)
            throw new NullPointerException();

        if (isLocked(bean))
            return;

        lock(bean);

        try {
            boolean isProxy = bean instanceof EntityProxy;
            EntityProxy proxy = isProxy?(EntityProxy)bean:null;

            ClassMetaData classMetaData = getClassMetaData(bean);

            // Plain beans carry no dirty flag, so they are written on every call.
            boolean needSave = !isProxy || (isProxy && proxy.getEntityState().isDirty());

            if (classMetaData.getInheritedStrategy().equals(InheritedStrategy.JOINED))
                throw new UnsupportedOperationException("Joined strategy not supported");

            if (classMetaData.getInheritedStrategy().equals(InheritedStrategy.TABLE_PER_CLASS))
                throw new UnsupportedOperationException("Table per class strategy not supported");

            boolean isSingleTableInh = classMetaData.getInheritedStrategy().equals(InheritedStrategy.SINGLE_TABLE);

            String primaryKeyName = classMetaData.getPrimaryKeyName();
            // The primary key property must hold a Long, or the cast fails.
            Long id = (Long) getSimpleProperty(bean, primaryKeyName);

            // A null key marks a new row; the generated key is stored on the bean before any SQL,
            // so cascaded saves and link rows can read it.
            boolean newObject = (id == null);
            if (newObject) {
                id = generatePrimaryKey(classMetaData);

                setSimpleProperty(bean, primaryKeyName, id);
            }
            String tableName = classMetaData.getTableName();

            if (needSave) {
                StringBuffer sql = new StringBuffer();

                if (newObject)
                    sql.append("insert into ").append(tableName);
                else
                    sql.append("update ").append(tableName);

                SaverSate state = new SaverSate();

                // The key goes into the SQL as literal text rather than a placeholder, so no
                // parameter is added for it; for key 42 the fields start "id" and the values "42".
                if (newObject) {
                    state.addToInsertFields(primaryKeyName);
                    state.addToInsertValues(id + "");
                }

                // Runs cascaded belongs-to saves before the owner's own insert or update below.
                prepareValues(bean, state, newObject);

                // The discriminator column is added after all properties, so its "?" is last and
                // its value, the one reads filter on, is last in the values list.
                if (isSingleTableInh) {
                    if (newObject) {
                        state.addToInsertFields(classMetaData.getInheritedStrategyMetaData().getDiscriminatorColumn());
                        state.addToInsertValues("?");
                    } else
                        state.addToUpdate(classMetaData.getInheritedStrategyMetaData().getDiscriminatorColumn() + "=?");
                    state.addValue(classMetaData.getInheritedStrategyMetaData().getDiscriminatorValue());
                }

                // An update whose set list is empty would be invalid SQL, so it is skipped, for
                // example when no property is updatable and there is no discriminator.
                boolean needUpdate = true;
                if (newObject)
                    sql.append("(").append(state.getInsertFields()).append(") values(").
                            append(state.getInsertValues()).append(")");
                else {
                    needUpdate = state.getUpdate().length() > 0;
                    // The key is written into the where clause as a literal, after all
                    // placeholders of the set list.
                    sql.append(" set ").append(state.getUpdate()).append(" where ").append(primaryKeyName).
                            append("=").append(id);
                }

                logger.debug("{}; [{}]", sql.toString(), StringUtils.join(state.getValues(), ", "));

                if (needUpdate)
                    update(sql.toString(), state.getValues());

                // Link rows are written after the owner's row, so a foreign key to it holds.
                for (PropertyMetaData prop : classMetaData.getAllProperties())
                    if (prop.isAssociation() && prop.getAssociation().getType().equals(AssociationType.MANY_TO_MANY) && needSaveAssoc(isProxy, bean, prop))
                        saveManyToManyAssociation(bean, prop);

                // Cleared only after the writes succeed; an exception leaves the proxy dirty so a
                // later save tries again.
                if (isProxy)
                    proxy.getEntityState().setDirty(false);
            }

        } finally {
            // Runs even when a write fails, so the bean can be saved again later.
            unlock(bean);
        }
    }

    /**
     * Adds one column, placeholder and value to state for each writable property of bean. Embedded
     * objects recurse into the same state, so their columns become part of the owner's statement.
     */
    private void prepareValues(Object bean, SaverSate state, boolean newObject) {
        boolean isProxy = bean instanceof EntityProxy;
        EntityProxy proxy = isProxy?(EntityProxy)bean:null;

        ClassMetaData classMetaData = getClassMetaData(bean);

        int i = 0;
        for (Iterator<PropertyMetaData> iterator = classMetaData.getAllProperties().iterator(); iterator.hasNext();) {
            PropertyMetaData prop = iterator.next();

            // && binds tighter than ||: skips non-insertable properties of new rows and
            // non-updatable properties of existing ones.
            if (newObject && !prop.isInsertable() || !newObject && !prop.isUpdatable())
                continue;

            Object value = null;

            // The key column is added by save itself, only for inserts, and is never part of a set
            // list.
            if (prop.isPrimaryKey())
                continue;

            if (prop.isAssociation()) {
                if (prop.getAssociation().getType().equals(AssociationType.MANY_TO_MANY)) {
                    // The value stays null here; a column is written for it below only if its
                    // column name is non-empty. save writes the link rows after the owner's row.
                } else if (prop.getAssociation().getType().equals(AssociationType.BELONGS_TO)) {
                    // Saves the referenced object first, so its key exists when read below;
                    // skipped for unloaded lazy properties, a null reference, or an object already
                    // being saved.
                    if (needSaveAssoc(isProxy, bean, prop) && prop.getAssociation().getBelongsToMetaData().isOnCascadeSave()) {
                        Object nested = getSimpleProperty(bean, prop.getName());
                        if (!isLocked(nested) && nested != null)
                            save(nested);
                    }

                    // For an unloaded lazy belongs-to on a proxy, the column keeps the foreign key
                    // recorded on the proxy, without the property getter being called.
                    boolean loadNested = true;
                    if (isProxy) {
                        PropertyInfo pi = proxy.getPropertyInfos().get(prop.getName());
                        if (prop.isLazy() && !pi.isLoaded()) {
                            value = pi.getBelongsToKey();
                            loadNested = false;
                        }
                    }
                    // Otherwise the column gets the referenced object's primary key, or null when
                    // there is no referenced object.
                    if (loadNested) {
                        Object nested = getSimpleProperty(bean, prop.getName());
                        if (nested != null)
                            value = getSimpleProperty(nested, getClassMetaData(nested).getPrimaryKeyName());
                    }
                }
            } else if (prop.isEmbedded()) {
                // Embedded properties write no column of their own; their fields are written
                // through the recursion.
                Object nested = getSimpleProperty(bean, prop.getName());
                if (nested != null)
                    prepareValues(nested, state, newObject);
            } else {
                String name = prop.getName();
                value = getSimpleProperty(bean, name);
            }

            // Associations with an empty column name, such as a many-to-many kept in a link table,
            // add nothing to the statement.
            if (!prop.isEmbedded() && prop.getColumnName().length() > 0) {
                if (newObject) {
                    state.addToInsertFields(prop.getColumnName());
                    state.addToInsertValues("?");
                } else {
                    state.addToUpdate(prop.getColumnName() + "=?");
                }
                state.addValue(value);
            }

            i++;
        }
    }

    /**
     * True for plain beans, for non-lazy properties, and for lazy properties already loaded; an
     * unloaded lazy association is left as stored. For a lazy property the proxy must hold a
     * property info under its name.
     */
    private boolean needSaveAssoc(boolean isProxy, Object bean, PropertyMetaData prop) {
        EntityProxy proxy = isProxy?(EntityProxy)bean:null;
        return !isProxy || (isProxy && !prop.isLazy()) ||
            (isProxy && prop.isLazy() && proxy.getPropertyInfos().get(prop.getName()).isLoaded());
    }

    /**
     * Handles dependent rows first and then deletes the bean's own row by key. Belongs-to
     * references are not touched. Returns without writing when the session is closed.
     */
    public void remove(Object bean) {
        if (isSessionClosed())
            return;

        ClassMetaData classMetaData = getClassMetaData(bean);

        Long id = (Long) getSimpleProperty(bean, classMetaData.getPrimaryKeyName());

        // Child and link rows are handled before the owner's row is deleted, so a foreign key to
        // the owner, if the database enforces one, does not block the delete.
        for (PropertyMetaData prop : classMetaData.getAllProperties()) {

            if (!prop.isAssociation() || prop.getAssociation().getType().equals(AssociationType.BELONGS_TO))
                continue;

            if (prop.getAssociation().getType().equals(AssociationType.MANY_TO_MANY)) {
                final ManyToManyMetaData metaData = prop.getAssociation().getManyToManyMetaData();

                String renderClearSQL = metaData.renderClearSQL(id);
                logger.debug(renderClearSQL);

                update(renderClearSQL);
            }

            // DELETE removes the dependent rows and NULLIFY clears their foreign key; any other
            // cascade setting leaves them as they are.
            if (prop.getAssociation().getType().equals(AssociationType.HAS_MANY) ||
                    prop.getAssociation().getType().equals(AssociationType.HAS_ONE)) {
                final HasAnyMetaData metaData = prop.getAssociation().getHasAnyMetaData();

                if (metaData.getCascadeOperation().equals(CascadeDeleteOperation.DELETE)) {
                    String renderCascadeDeleteSQL = metaData.renderCascadeDeleteSQL(id);
                    logger.debug(renderCascadeDeleteSQL);
                    update(renderCascadeDeleteSQL);
                }
                if (metaData.getCascadeOperation().equals(CascadeDeleteOperation.NULLIFY)) {
                    String renderCascadeNullifySQL = metaData.renderCascadeNullifySQL(id);
                    logger.debug(renderCascadeNullifySQL);
                    update(renderCascadeNullifySQL);
                }
            }
        }

        // The key goes into the statement as a literal; a null key renders as "=null", which
        // matches no row.
        logger.debug("delete from " + classMetaData.getTableName() + " where " + classMetaData.getPrimaryKeyName() + "=" + id);
        update("delete from " + classMetaData.getTableName() + " where " + classMetaData.getPrimaryKeyName() + "=" + id);
    }

    /**
     * Replaces the link rows for one many-to-many property: it clears all links of the owner, then
     * inserts one link per collection element. Owner 7 with elements keyed 3 and 9 ends with links
     * (7, 3) and (7, 9).
     */
    private void saveManyToManyAssociation(Object bean, PropertyMetaData prop) {
        if (isSessionClosed())
            return;

        final ManyToManyMetaData metaData = prop.getAssociation().getManyToManyMetaData();

        Collection<?> nested = (Collection<?>) getSimpleProperty(bean, prop.getName());

        // A null collection leaves the stored links as they are; an empty one clears them all.
        if (nested == null)
            return;

        Long iniciatorPK = (Long)getSimpleProperty(bean, prop.getClassMetaData().getPrimaryKeyName());

        String renderClearSQL = metaData.renderClearSQL(iniciatorPK);
        logger.debug(renderClearSQL);
        update(renderClearSQL);

        // Every key is collected before the first insert, so an element without a key raises
        // before any link is written.
        Long[] iniciatorPKs = new Long[nested.size()];
        Long[] nestedPKs = new Long[nested.size()];
        int i = 0;
        for (Iterator<?> iterator = nested.iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            ClassMetaData nestedMetaData = getClassMetaData(obj);

            Long nestedPK = (Long)getSimpleProperty(obj, nestedMetaData.getPrimaryKeyName());
            if (nestedPK == null)
                throw new OrmException("Can`t persist not persistent bean from collection");

            iniciatorPKs[i] = iniciatorPK;
            nestedPKs[i] = nestedPK;

            i++;
        }
        for (i = 0; i < iniciatorPKs.length; i++) {
            String renderInsertSQL = metaData.renderInsertSQL(iniciatorPKs[i], nestedPKs[i]);
            logger.debug(renderInsertSQL);
            update(renderInsertSQL);
        }
    }

    /**
     * These three share the context's monitor with save, which is synchronized as well.
     */
    private synchronized void lock(Object bean) {
        lockedObjects.add(bean);
    }

    private synchronized void unlock(Object bean) {
        lockedObjects.remove(bean);
    }

    private synchronized boolean isLocked(Object bean) {
        return lockedObjects.contains(bean);
    }

    /**
     * A null foreign key leaves the property untouched, but loadAssociation still marks it loaded.
     */
    protected void loadAssociationBelongsTo(PropertyMetaData propertyMetaData, EntityProxy entityProxy, Long foreingKey) {
        if (isSessionClosed())
            return;

        // A null key means no referenced row, so no query is run.
        if (foreingKey == null)
            return;

        BelongsToMetaData metaData = propertyMetaData.getAssociation().getBelongsToMetaData();
        String query = metaData.renderQuery(foreingKey);
        if (propertyMetaData.getOrderByClause() != null)
            query += " order by " + propertyMetaData.getOrderByClause();
        setProperty(entityProxy, propertyMetaData, query, false, false);
    }

    /**
     * Looks up children by the owner's primary key and stores the whole list in the property.
     */
    protected void loadAssociationHasMany(PropertyMetaData propertyMetaData, EntityProxy entityProxy) {
        if (isSessionClosed())
            return;

        HasAnyMetaData metaData = propertyMetaData.getAssociation().getHasAnyMetaData();
        String query = metaData.renderQuery(getPrimaryKey(entityProxy, propertyMetaData.getClassMetaData()));
        if (propertyMetaData.getOrderByClause() != null)
            query += " order by " + propertyMetaData.getOrderByClause();
        setProperty(entityProxy, propertyMetaData, query, true, false);
    }

    /**
     * Same lookup as a has-many, but setProperty rejects more than one row and stores null for
     * none.
     */
    protected void loadAssociationHasOne(PropertyMetaData propertyMetaData, EntityProxy entityProxy) {
        if (isSessionClosed())
            return;

        HasAnyMetaData metaData = propertyMetaData.getAssociation().getHasAnyMetaData();
        String query = metaData.renderQuery(getPrimaryKey(entityProxy, propertyMetaData.getClassMetaData()));
        if (propertyMetaData.getOrderByClause() != null)
            query += " order by " + propertyMetaData.getOrderByClause();
        setProperty(entityProxy, propertyMetaData, query, false, false);
    }

    /**
     * Looks up the objects linked to the owner through the link table and stores them as a list.
     */
    protected void loadAssociationManyToMany(PropertyMetaData propertyMetaData, EntityProxy entityProxy) {
        if (isSessionClosed())
            return;

        ManyToManyMetaData metaData = propertyMetaData.getAssociation().getManyToManyMetaData();
        String query = metaData.renderQuery(getPrimaryKey(entityProxy, propertyMetaData.getClassMetaData()));
        if (propertyMetaData.getOrderByClause() != null)
            query += " order by " + propertyMetaData.getOrderByClause();
        setProperty(entityProxy, propertyMetaData, query, true, false);
    }

    /**
     * Runs the has-any query once per class in toClasses, going depth-first into each class's own
     * inherited classes. With one set, it stops at the first class that yields a row; for
     * collections setProperty adds each class's results to the list already in the property.
     */
    private boolean loadInheritedHasAny(EntityProxy entityProxy, PropertyMetaData propertyMetaData,
											  ClassMetaData[] toClasses, boolean one) {
        if (isSessionClosed())
            return false;

        HasAnyMetaData metaData = propertyMetaData.getAssociation().getHasAnyMetaData();
        for (ClassMetaData inherited : toClasses) {
            String query = metaData.renderQuery(getPrimaryKey(entityProxy, inherited));
            Object result = setProperty(entityProxy, propertyMetaData, query, !one, true);
            // A collection result is never null, so for collections the walk always goes through
            // every class.
            if (one && result != null)
                return true;
            if (loadInheritedHasAny(entityProxy, propertyMetaData, inherited.getInheritedClasses(), one))
                return true;
        }
        return false;
    }

    /**
     * Walks inherited classes depth-first like loadInheritedHasAny, with the many-to-many query
     * rendered for each class in turn.
     */
    private boolean loadInheritedManyToMany(EntityProxy entityProxy, PropertyMetaData propertyMetaData,
                                                   ClassMetaData[] toClasses) {
        if (isSessionClosed())
            return false;

        ManyToManyMetaData metaData = propertyMetaData.getAssociation().getManyToManyMetaData();
        for (ClassMetaData inherited : toClasses) {
            String query = metaData.renderQuery(inherited, getPrimaryKey(entityProxy, inherited));
            // setProperty returns the list for a collection, which is never null, so the walk ends
            // after the first class it queries.
            Object result = setProperty(entityProxy, propertyMetaData, query, true, true);
            if (result != null)
                return true;
            if (loadInheritedManyToMany(entityProxy, propertyMetaData, inherited.getInheritedClasses()))
                return true;
        }
        return false;
    }

    /**
     * Runs the rendered association query against the target class through query, so discriminator
     * filters and parameter handling apply, then stores the result in the property and returns
     * what was stored.
     */
    protected Object setProperty(EntityProxy entityProxy, PropertyMetaData propertyMetaData, String query,
                                 boolean isCollection, boolean addToExist) {
        List result = query(propertyMetaData.getAssociation().getMetaData().getToClass().getClazz(), query);
        Object nested;
        if (isCollection) {
            // Adds the list already in the property to the new results, so results from several
            // classes build up in one list.
            if (addToExist)
                result.addAll((List<?>)getSimpleProperty(entityProxy, propertyMetaData.getName()));
            nested = result;
        } else {
            // A single-valued association with two rows is an error rather than taking the first
            // one.
            if (result.size() > 1)
                throw new OrmException("For single association resultSet is collection");

            if (result.isEmpty())
                nested = null;
            else
                nested = result.get(0);
        }

        // Goes through setSimpleProperty, so the value passes TypesConverter before the setter.
        setSimpleProperty(entityProxy, propertyMetaData.getName(), nested);

        return nested;
    }

    /**
     * Returns the table's largest key plus one: MAX 41 gives 42. MAX over an empty table is SQL
     * NULL, which getLong reads as 0, so the first key is 1.
     */
    @Deprecated
    public Long generatePrimaryKey(ClassMetaData bean) {

        Long maxId = (Long) query("select MAX(" + bean.getPrimaryKeyName() + ") from " + bean.getTableName(), new ResultSetExtractor() {

            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                // An aggregate always returns one row, so the fallback 0 only covers an empty
                // result set.
                if (rs.next()) {
                    return new Long(rs.getLong(1));
                }
                return new Long(0);
            }
        });
        // With a closed session query returns -1L in place of the extractor's result, which gives
        // 0 here.
        return maxId.longValue() + 1;
    }

    /**
     * The key property is found through the bean's metadata and must hold a Long.
     */
    public Long getPrimaryKey(Object bean) {
        return getPrimaryKey(bean, getClassMetaData(bean));
    }

    public Long getPrimaryKey(Object bean, ClassMetaData cmd) {
        return (Long) getSimpleProperty(bean, cmd.getPrimaryKeyName());
    }

    /**
     * Loads the generated proxy class, instantiates it through its no-argument constructor and
     * wires it to this context. Returns null when instantiation fails; the error is only logged.
     */
    public EntityProxy createProxy(Class<?> clazz) {
        Class<EntityProxy> proxyClass = getProxyClass(clazz);
        EntityProxy entityProxy = null;
        try {
            entityProxy = proxyClass.newInstance();
            entityProxy.setPersistentContext(this);
            entityProxy.setClassMetaData(getClassMetaData(clazz));

            // Runs after the context and metadata are set on the proxy.
            entityProxy.init();
        } catch (InstantiationException e) {
            logger.error("Can`t instance Proxy class for " + clazz + "\n Class can not be abstract or interface", e);
        } catch (IllegalAccessException e) {
            logger.error("Can`t instance Proxy class for " + clazz + "\n Set cunstructor by default", e);
        }

        return entityProxy;
    }

    /**
     * Looks up the cache, then loads the class by name; returns null when no proxy class exists.
     */
    public Class<EntityProxy> getProxyClass(Class<?> clazz) {
        Class<EntityProxy> proxyClass = getProxyClasses().get(clazz);
        if (proxyClass == null) {
            try {
                proxyClass = (Class<EntityProxy>) Class.forName(clazz.getName() + PROXY_SUFFIX);
                getProxyClasses().put(clazz, proxyClass);
            } catch (ClassNotFoundException e) {
                logger.error("Can`t find Proxy class for " + clazz + "\n Run generate proxy script", e);
            }
        }
        return proxyClass;
    }

    /**
     * Reads the property through its getter; the checked reflection exceptions are logged and
     * rethrown as the unchecked OrmException.
     */
    protected Object getSimpleProperty(Object bean, String name) {
        Object result = null;
        try {
            result = PropertyUtils.getSimpleProperty(bean, name);
        } catch (IllegalAccessException e) {
            logger.error("Can`t set property " + bean + "#" + name + " Setter is private?", e);
            throw new OrmException("Can`t set property " + bean + "#" + name, e);
        } catch (InvocationTargetException e) {
            logger.error("Can`t set property " + bean + "#" + name, e);
            throw new OrmException("Can`t set property " + bean + "#" + name, e);
        } catch (NoSuchMethodException e) {
            logger.error("Can`t set property " + bean + "#" + name + " Setter method not found", e);
            throw new OrmException("Can`t set property " + bean + "#" + name, e);
        }

        return result;
    }

    /**
     * Converts the value to the property's type before calling the setter; the IOException and
     * ClassNotFoundException branches come from that conversion, since the bean setter call does
     * not declare them.
     */
    protected void setSimpleProperty(Object bean, String name, Object value) {
        try {
            value = TypesConverter.dbTypeToObject(bean, name, value);
            PropertyUtils.setSimpleProperty(bean, name, value);
        } catch (IllegalArgumentException e) {
            logger.error("Can`t set property (illegal argument extception), property: " + bean + "#" + name +
                    ", value class: " + value.getClass().getCanonicalName(), e);
            throw new OrmException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            logger.error("Can`t set property " + bean + "#" + name + " Setter is private?", e);
            throw new OrmException("Can`t set property " + bean + "#" + name, e);
        } catch (InvocationTargetException e) {
            logger.error("Can`t set property " + bean + "#" + name + ":" + value, e);
            throw new OrmException("Can`t set property " + bean + "#" + name, e);
        } catch (final NoSuchMethodException e) {
            logger.error("Can`t set property " + bean + "#" + name + " Setter method not found", e);
            throw new OrmException("Can`t set property " + bean + "#" + name, e);
        } catch (IOException e) {
            logger.error("Can`t deserialize property " + bean + "#" + name, e);
            throw new OrmException("Can`t deserialize property " + bean + "#" + name, e);
        } catch (ClassNotFoundException e) {
            logger.error("Can`t deserialize property " + bean + "#" + name + " class not found", e);
            throw new OrmException("Can`t deserialize property " + bean + "#" + name + " class not found", e);
        }
    }

    public ClassMetaData getClassMetaData(Class<?> clazz) {
        return getConfiguration().getMetaDataForClass(clazz);
    }

    /**
     * A proxy resolves to its real entity class, so a proxy and a plain bean share one metadata
     * entry.
     */
    public ClassMetaData getClassMetaData(Object object) {
        if (object instanceof EntityProxy)
            return getClassMetaData((((EntityProxy) object).getRealObjectClass()));
        return getClassMetaData(object.getClass());
    }

    /**
     * Loads one association of a proxy at most once; the flag is set even when the loader returns
     * early because of a closed session or a null key, but not when it throws.
     */
    public void loadAssociation(PropertyMetaData propertyMetaData, EntityProxy entityProxy) {
        PropertyInfo propertyInfo = entityProxy.getPropertyInfos().get(propertyMetaData.getName());
        if (propertyInfo.isLoaded())
            return;
        switch (propertyMetaData.getAssociation().getType()) {
            case BELONGS_TO:
                loadAssociationBelongsTo(propertyMetaData, entityProxy, propertyInfo.getBelongsToKey());
                break;
            case HAS_MANY:
                loadAssociationHasMany(propertyMetaData, entityProxy);
                break;
            case HAS_ONE:
                loadAssociationHasOne(propertyMetaData, entityProxy);
                break;
            case MANY_TO_MANY:
                loadAssociationManyToMany(propertyMetaData, entityProxy);
                break;
        }
        propertyInfo.setLoaded(true);
    }

    // Inserts the condition right after the first "where" outside quoted literals, or appends a where clause
    private String insertAfterWhere(String sql, String value) {
        // With "where t.id=?" and "t.dtype=?" the result is "where (t.dtype=?) and ( t.id=?) ",
        // the caller's condition kept whole up to a trailing clause such as "order by"; an
        // empty query becomes " where t.dtype=?", and "order by t.id" becomes
        // " where t.dtype=? order by t.id". Matching ignores case, and a single quote
        // toggles lock so text between quotes is skipped.
        int insertIndex = -1;
        boolean lock = false;
        // Stops four characters before the end so that i + 4 stays inside the string; a "where"
        // that ends the query is still found.
        for (int i = 0; i < sql.length() - 4; i++) {
            if (sql.charAt(i) == '\'')
                lock = !lock;
            if (lock)
                continue;

            char w = sql.charAt(i);
            char h = sql.charAt(i + 1);
            char e = sql.charAt(i + 2);
            char r = sql.charAt(i + 3);
            char ee = sql.charAt(i + 4);

            boolean nextWhere = ((w == 'w' || w == 'W') && (h == 'h' || h == 'H') && (e == 'e' || e == 'E')
                    && (r == 'r' || r == 'R') && (ee == 'e' || ee == 'E'));

            if (nextWhere) {
                insertIndex = i + 5;
                break;
            }
        }

        String result;
        if (insertIndex == -1) {
            // Goes before an "order by", where a where clause must stand.
            int orderIndex = sql.toLowerCase().indexOf("order by");
            result = orderIndex == -1 ? sql + " where " + value
                    : sql.substring(0, orderIndex) + " where " + value + " " + sql.substring(orderIndex);
        } else {
            // The caller's condition runs from the end of "where" up to the index findWhereEnd
            // returns, and is wrapped in parentheses so its own "or" cannot escape the added
            // "and".
            int endIndex = findWhereEnd(sql, insertIndex);
            result = sql.substring(0, insertIndex);
            result += " (" + value + ") and (";
            result += sql.substring(insertIndex, endIndex) + ") ";
            result += sql.substring(endIndex, sql.length());
        }

        return result;
    }

    // Index where the where condition starting at from ends, outside quotes and parentheses
    private int findWhereEnd(String sql, int from) {
        String lower = sql.toLowerCase();
        String[] ends = {"group by", "having", "order by", "limit", "offset", "union"};
        boolean lock = false;
        // Counts open parentheses. A closing one that takes the count below zero ends the
        // condition, as when the query sits inside an outer subquery.
        int depth = 0;
        for (int i = from; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if (c == '\'')
                lock = !lock;
            if (lock)
                continue;
            if (c == '(')
                depth++;
            if (c == ')' && --depth < 0)
                return i;
            char before = i > 0 ? lower.charAt(i - 1) : ' ';
            // Keywords count only outside parentheses and at a word start, so "myorder by" or
            // "t.limit" do not end the condition.
            if (depth != 0 || Character.isJavaIdentifierPart(before) || before == '.' || before == '"' || before == '`')
                continue;
            for (String end : ends) {
                int after = i + end.length();
                // The keyword must also end at a word boundary: "limit 5" matches, "limits" does
                // not.
                if (lower.startsWith(end, i) && (after == lower.length() || !Character.isJavaIdentifierPart(lower.charAt(after))))
                    return i;
            }
        }
        // No keyword found means the condition runs to the end of the query.
        return lower.length();
    }

    /**
     * Queries "where <alias>.<key>=?" with the id bound; returns null when no row matches,
     * including when the session is closed.
     */
    public <T> T findById(final Class<T> clazz, final long id)  {
        ClassMetaData cmd = getClassMetaData(clazz);
        String alias = cmd.getAlias();

        List<T> result;

        result = query(clazz, "where " + alias + "." + cmd.getPrimaryKeyName() + "=?", id);

        return result.isEmpty()?null:result.get(0);
    }

    /**
     * The empty query has no where, so insertAfterWhere creates one when discriminators apply.
     */
    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, "");
    }

    /**
     * Loads the bean first so remove can read its associations; throws OrmException when no row
     * has that id.
     */
    public void remove(Class<?> clazz, long id) {
        Object object = findById(clazz, id);
        if (object == null)
            throw new OrmException(String.format("Объект с id = %d не найден", id));
        remove(object);
    }

    public Mapper getMapper() {
        return mapper;
    }

    public Map<Class<?>, Class<EntityProxy>> getProxyClasses() {
        return proxyClasses;
    }

    /**
     * The only way to create a context; it starts with no sessions open.
     */
    public static PersistentContext newInstance(Configuration configuration, DataSource dataSource) {
        return new PersistentContext(configuration, dataSource);
    }

    protected JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /**
     * Increments the count for the given id. isSessionClosed checks the id of the calling thread,
     * so only a session opened with that id counts for its operations.
     */
    public void openSession(Long threadId) {
        // Collections.synchronizedMap locks on the map itself, so this block makes the read and
        // the put one step for other threads.
        synchronized (sessions) {
            Long openCount = sessions.get(threadId);
            if (openCount == null)
                openCount = 1L;
            else
                openCount++;
            sessions.put(threadId, openCount);
        }
    }

    /**
     * Decrements the count and removes the entry at zero; after two opens and one close the
     * session is still open.
     */
    public void closeSession(Long threadId) throws SQLException {
        synchronized (sessions) {
            Long openCount = sessions.get(threadId);

            // A close with no matching open throws instead of going negative.
            if (openCount == null)
                throw new IllegalArgumentException("Session for id " + threadId + " alredy closed");

            openCount--;
            if (openCount > 0)
                sessions.put(threadId, openCount);
            else
                sessions.remove(threadId);
        }
    }

    /**
     * Every public data operation here checks this first and quietly returns an empty or default
     * result when it is true.
     */
    boolean isSessionClosed() {
        boolean closed;
        synchronized (sessions) {
            closed = !sessions.containsKey(new Long(Thread.currentThread().getId()));
        }
        return closed;
    }

    /**
     * Returns -1L instead of the extractor's result when the session is closed.
     */
    public Object query(String sql, ResultSetExtractor resultSetExtractor) {
        if (isSessionClosed())
            return -1L;
        return getJdbcTemplate().query(sql, resultSetExtractor);
    }

    /**
     * Silently skips the statement when the session is closed.
     */
    private void update(String sql) {
        if (isSessionClosed())
            return;
        getJdbcTemplate().update(sql);
    }

    /**
     * Runs the mapper through JdbcTemplate.execute; an empty list comes back when the session is
     * closed.
     */
    public List<Object> query(ORMConnectionMapper connectionMapper) {
        if (isSessionClosed())
            return new ArrayList<Object>();
        return (List<Object>)getJdbcTemplate().execute(connectionMapper);
    }

    /**
     * Binds values to the placeholders in order; save builds them in the same order as its "?"
     * marks.
     */
    private void update(String sql, Object[] values) {
        if (isSessionClosed())
            return;
        getJdbcTemplate().update(sql, values);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Interceptor getInterceptor() {
        return interceptor;
    }

    /**
     * Collects the parts of one insert or update: the column list, the value list and the set list
     * as comma-separated text, plus the parameters in placeholder order. For a new row with key 42
     * and properties name and age, the parts are "id, name, age", "42, ?, ?" and [name, age].
     */
    public class SaverSate {
        private final StringBuffer insertFields = new StringBuffer();
        private final StringBuffer insertValues = new StringBuffer();
        private final StringBuffer update = new StringBuffer();
        private final List<Object> values = new ArrayList<Object>();

        /**
         * The first entry gets no leading comma; the other two text builders below follow the same
         * rule.
         */
        public void addToInsertFields(String value) {
            if (insertFields.length() != 0)
                insertFields.append(", ");
            insertFields.append(value);
        }

        public void addToInsertValues(String value) {
            if (insertValues.length() != 0)
                insertValues.append(", ");
            insertValues.append(value);
        }

        public void addToUpdate(String value) {
            if (update.length() != 0)
                update.append(", ");
            update.append(value);
        }

        /**
         * Each value is converted for the database when it is added, so getValues returns values
         * ready to bind.
         */
        public void addValue(Object value) {
            try {
                values.add(TypesConverter.javaObjectToDbType(value));
            } catch (Exception e) {
                logger.error("Can`t prepare parameter " + value.getClass().getCanonicalName() + "#" +
                        value, e);
                throw new OrmException("Can`t prepare parameter " + value.getClass().getCanonicalName() + "#" +
                        value, e);
            }
        }

        public String getInsertFields() {
            return insertFields.toString();
        }

        public String getInsertValues() {
            return insertValues.toString();
        }

        public String getUpdate() {
            return update.toString();
        }

        public Object[] getValues() {
            return values.toArray();
        }
    }

    /**
     * Returns the metadata the configuration maps to the given discriminator value.
     */
    public ClassMetaData getClassMetaDataByDescriminator(Object dtype) {
        return getConfiguration().getMetaDataForClassByDescriminator(dtype);
    }

    /**
     * Loads every row of the class first, then removes each one, with the same cascades as a
     * single remove.
     */
    public void removeAll(Class<?> clazz) {
        for (Object bean : findAll(clazz)) {
            remove(bean);
        }
    }
}
