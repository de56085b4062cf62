/*
 * Loads entities by running SQL through the persistent context. Each call logs the statement with
 * its parameters, points the single shared row mapper at the requested class metadata, and hands
 * the context a connection callback that fetches 100 rows at a time.
 */
package ru.cyneza.geo.orm;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.orm.metadata.ClassMetaData;

public class Mapper {
    private static final Logger logger = LoggerFactory.getLogger(Mapper.class);

    private PersistentContext persistentContext;
    private ORMRowMapper rowMapper;

    public Mapper(PersistentContext persistentContext) {
        this.setPersistentContext(persistentContext);
        this.rowMapper = new ORMRowMapper(persistentContext);
    }

    /**
     * Synchronized because the one row mapper is reconfigured with class metadata on every call,
     * and overlapping loads would map rows with the wrong metadata.
     */
    public synchronized List<Object> load(ClassMetaData classMetaData, String sql, Object[] parametrs) throws SQLException {
        logger.debug("{}; [{}]", sql, StringUtils.join(parametrs, ", "));
        this.rowMapper.setClassMetaData(classMetaData);
        return this.persistentContext.query(new ORMConnectionMapper(sql, parametrs, 100, this.rowMapper, this.persistentContext));
    }

    public void setPersistentContext(PersistentContext persistentContext) {
        this.persistentContext = persistentContext;
    }

    public PersistentContext getPersistentContext() {
        return this.persistentContext;
    }
}
