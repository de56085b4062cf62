/*
 * Tells Hibernate how to write SQL and DDL for SQLite. The constructor maps JDBC types to SQLite
 * column type names and HQL functions to SQLite expressions. The overrides switch off ALTER-based
 * constraints, turn unique keys into indexes, enable identity columns read back with
 * last_insert_rowid, and page results with LIMIT and OFFSET.
 */
package ru.cyneza.geo.assembler.utils;

import java.sql.Types;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.dialect.function.StandardSQLFunction;
import org.hibernate.dialect.function.VarArgsSQLFunction;
import org.hibernate.dialect.unique.DefaultUniqueDelegate;
import org.hibernate.dialect.unique.UniqueDelegate;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.UniqueKey;
import org.hibernate.type.StandardBasicTypes;

/**
 * Hibernate dialect of the SQLite database the assembly writes (Hibernate 4.2 has none). SQLite
 * can't add constraints to a table after it was created, so foreign keys are not created and unique
 * keys become unique indexes, and it has no sequences: entity ids then come from a table (hibernate.id.new_generator_mappings).
 */
public class SQLiteDialect extends Dialect {

    public SQLiteDialect() {
        // SQLite accepts any declared type name and derives a type affinity from it, so these
        // names mainly decide the affinity of each column.
        registerColumnType(Types.BIT, "boolean");
        registerColumnType(Types.BOOLEAN, "boolean");
        registerColumnType(Types.TINYINT, "tinyint");
        registerColumnType(Types.SMALLINT, "smallint");
        registerColumnType(Types.INTEGER, "integer");
        // SQLite integers have 64 bits; a single integer primary key is the row id, so a row
        // inserted without it (a link table row that also has an id) is numbered by SQLite.
        registerColumnType(Types.BIGINT, "integer");
        registerColumnType(Types.FLOAT, "float");
        registerColumnType(Types.REAL, "real");
        registerColumnType(Types.DOUBLE, "double");
        // Hibernate replaces $p, $s and $l with the column's precision, scale and length, e.g. a
        // string of length 255 becomes varchar(255).
        registerColumnType(Types.NUMERIC, "numeric($p, $s)");
        registerColumnType(Types.DECIMAL, "decimal($p, $s)");
        registerColumnType(Types.CHAR, "char($l)");
        registerColumnType(Types.VARCHAR, "varchar($l)");
        registerColumnType(Types.LONGVARCHAR, "text");
        registerColumnType(Types.CLOB, "text");
        registerColumnType(Types.DATE, "date");
        registerColumnType(Types.TIME, "time");
        registerColumnType(Types.TIMESTAMP, "timestamp");
        registerColumnType(Types.BINARY, "blob");
        registerColumnType(Types.VARBINARY, "blob");
        registerColumnType(Types.LONGVARBINARY, "blob");
        registerColumnType(Types.BLOB, "blob");

        // concat joins its arguments with ||, with nothing added before or after, e.g. concat(a,
        // b, c) becomes a||b||c.
        registerFunction("concat", new VarArgsSQLFunction(StandardBasicTypes.STRING, "", "||", ""));
        // ?1 and ?2 are the first and second arguments, so mod(x, 3) is written x % 3.
        registerFunction("mod", new SQLFunctionTemplate(StandardBasicTypes.INTEGER, "?1 % ?2"));
        registerFunction("substr", new StandardSQLFunction("substr", StandardBasicTypes.STRING));
        // substring is an alias for SQLite's substr and takes the same arguments.
        registerFunction("substring", new StandardSQLFunction("substr", StandardBasicTypes.STRING));
        registerFunction("lower", new StandardSQLFunction("lower", StandardBasicTypes.STRING));
        registerFunction("upper", new StandardSQLFunction("upper", StandardBasicTypes.STRING));
    }

    @Override
    public UniqueDelegate getUniqueDelegate() {
        // Unique keys are applied once the table exists, each as an index named after the key,
        // e.g. key UK_x over columns a and b of table t gives create unique index UK_x on t (a,
        // b).
        return new DefaultUniqueDelegate(this) {
            @Override
            public String applyUniquesOnAlter(UniqueKey uniqueKey, String defaultCatalog, String defaultSchema) {
                StringBuilder columns = new StringBuilder();
                // Columns are joined with ", " (the first without a separator), each quoted as
                // this dialect quotes it.
                for (Object column : uniqueKey.getColumns()) {
                    columns.append(columns.length() == 0 ? "" : ", ").append(((Column) column).getQuotedName(dialect));
                }
                return "create unique index " + uniqueKey.getName() + " on "
                        + uniqueKey.getTable().getQualifiedName(dialect, defaultCatalog, defaultSchema) + " (" + columns + ")";
            }

            @Override
            public String dropUniquesOnAlter(UniqueKey uniqueKey, String defaultCatalog, String defaultSchema) {
                // "if exists" keeps the drop from failing when the index was never created.
                return "drop index if exists " + uniqueKey.getName();
            }
        };
    }

    @Override
    public boolean supportsIdentityColumns() {
        return true;
    }

    @Override
    public boolean hasDataTypeInIdentityColumn() {
        return false;
    }

    /**
     * Because hasDataTypeInIdentityColumn is false, Hibernate writes only this string as the type
     * of an identity column, so it is declared integer, which as the single primary key is
     * SQLite's row id.
     */
    @Override
    public String getIdentityColumnString() {
        return "integer";
    }

    @Override
    public String getIdentitySelectString() {
        // Run on the inserting connection right after the insert; it answers the row id of the
        // last row that connection inserted.
        return "select last_insert_rowid()";
    }

    @Override
    public boolean supportsLimit() {
        return true;
    }

    @Override
    public boolean bindLimitParametersInReverseOrder() {
        // Reverse order binds the limit before the offset, which matches the "limit ? offset ?"
        // text below.
        return true;
    }

    @Override
    protected String getLimitString(String query, boolean hasOffset) {
        // e.g. the third page of 20 rows binds limit 20 offset 40.
        return query + (hasOffset ? " limit ? offset ?" : " limit ?");
    }

    @Override
    public boolean hasAlterTable() {
        return false;
    }

    @Override
    public boolean dropConstraints() {
        // Tables are dropped without first dropping their constraints.
        return false;
    }

    @Override
    public String getAddColumnString() {
        return "add column";
    }

    @Override
    public String getForUpdateString() {
        // SQLite has no row locks; the empty string turns a for-update query into a plain select.
        return "";
    }

    @Override
    public boolean supportsOuterJoinForUpdate() {
        return false;
    }

    @Override
    public boolean supportsIfExistsBeforeTableName() {
        // Drops are written as drop table if exists t, so dropping a table that is not there does
        // not fail.
        return true;
    }

    @Override
    public boolean supportsCascadeDelete() {
        return false;
    }

    @Override
    public boolean supportsCurrentTimestampSelection() {
        return true;
    }

    @Override
    public boolean isCurrentTimestampSelectStringCallable() {
        return false;
    }

    @Override
    public String getCurrentTimestampSelectString() {
        // SQLite's current_timestamp is UTC text in the form YYYY-MM-DD HH:MM:SS.
        return "select current_timestamp";
    }

    @Override
    public boolean supportsUnionAll() {
        return true;
    }
}
