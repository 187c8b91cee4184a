// Stand-in for xUtils 2 (not served by any registry here): ORM database helper over SQLite (android.database.sqlite), one table per entity class.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private static final String TAG = "DbUtils";

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(DaoConfig config) {
        database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
    }

    /** Opens the configured database; a stored version other than the configured one is handed to the upgrade listener. */
    public static DbUtils create(DaoConfig config) {
        DbUtils db = new DbUtils(config);
        int oldVersion = db.database.getVersion();
        if (oldVersion != config.dbVersion) {
            if (config.upgradeListener != null) {
                config.upgradeListener.onUpgrade(db, oldVersion, config.dbVersion);
            }
            db.database.setVersion(config.dbVersion);
        }
        return db;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
    }

    public void configDebug(boolean debug) {
        this.debug = debug;
    }

    public void execNonQuery(String sql) throws DbException {
        debugSql(sql);
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Same as {@link #execNonQuery(String)}. */
    public void a(String sql) throws DbException {
        execNonQuery(sql);
    }

    public void execNonQuery(SqlInfo info) throws DbException {
        debugSql(info.sql);
        try {
            database.execSQL(info.sql, info.getBindArgs());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Same as {@link #execNonQuery(SqlInfo)}. */
    public void c(SqlInfo info) throws DbException {
        execNonQuery(info);
    }

    /** The rows of a query; the caller closes the cursor. */
    public Cursor execQuery(String sql) throws DbException {
        debugSql(sql);
        try {
            return database.rawQuery(sql, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Same as {@link #execQuery(String)}. */
    public Cursor b(String sql) throws DbException {
        return execQuery(sql);
    }

    private Cursor execQuery(SqlInfo info) throws DbException {
        debugSql(info.sql);
        try {
            return database.rawQuery(info.sql, info.getBindArgsAsStrings());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        execNonQuery(Table.get(entityType).createSql());
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        SqlInfo info = new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?");
        info.bindArgs.add(Table.get(entityType).name);
        Cursor cursor = execQuery(info);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS \"" + Table.get(entityType).name + "\"");
    }

    public void save(Object entity) throws DbException {
        execNonQuery(SqlInfoBuilder.a(this, entity));
    }

    /** Saves the entity and, for a numbered key, sets the key SQLite gave it. */
    public boolean saveBindingId(Object entity) throws DbException {
        save(entity);
        Table table = Table.get(entity.getClass());
        if (table.isAutoId() && table.idUnset(entity)) {
            Cursor cursor = execQuery("SELECT last_insert_rowid()");
            try {
                if (!cursor.moveToFirst()) {
                    return false;
                }
                long id = cursor.getLong(0);
                table.id.set(entity, table.id.getType() == int.class || table.id.getType() == Integer.class ? (Object) (int) id : (Object) id);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            } finally {
                cursor.close();
            }
        }
        return true;
    }

    public void saveAll(List<?> entities) throws DbException {
        inTransaction(entities, entity -> save(entity));
    }

    /** Inserts an entity whose key is unset, else replaces the row with its key. */
    public void saveOrUpdate(Object entity) throws DbException {
        Table table = Table.get(entity.getClass());
        if (table.idUnset(entity)) {
            saveBindingId(entity);
        } else {
            SqlInfo insert = SqlInfoBuilder.a(this, entity);
            SqlInfo replace = new SqlInfo(insert.sql.replaceFirst("INSERT", "INSERT OR REPLACE"));
            replace.bindArgs.addAll(insert.bindArgs);
            execNonQuery(replace);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        inTransaction(entities, entity -> saveOrUpdate(entity));
    }

    /** Writes the named columns (all when none) of the entity into every row that matches. */
    public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
        execNonQuery(SqlInfoBuilder.a(this, entity, where, columns));
    }

    /** Writes the named columns of each entity into its own row. */
    public void updateAll(List<?> entities, String... columns) throws DbException {
        inTransaction(entities, entity -> execNonQuery(SqlInfoBuilder.a(this, entity, columns)));
    }

    /** Writes the named columns of each entity, in turn, into every row that matches. */
    public void updateAll(List<?> entities, WhereBuilder where, String... columns) throws DbException {
        inTransaction(entities, entity -> update(entity, where, columns));
    }

    public void delete(Object entity) throws DbException {
        execNonQuery(SqlInfoBuilder.c(this, entity));
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        execNonQuery(SqlInfoBuilder.a(this, entityType, where));
    }

    public void deleteAll(List<?> entities) throws DbException {
        inTransaction(entities, entity -> delete(entity));
    }

    /** Same as {@link #deleteAll(List)}. */
    public void e(List<?> entities) throws DbException {
        deleteAll(entities);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** The matching rows as entities; none when the table is not there yet. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<>();
        if (!tableIsExist(selector.getEntityType())) {
            return result;
        }
        Table table = Table.get(selector.getEntityType());
        Cursor cursor = execQuery(selector.toSqlInfo("*"));
        try {
            while (cursor.moveToNext()) {
                result.add((T) table.read(selector.getEntityType(), cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return 0;
        }
        Cursor cursor = execQuery(selector.toSqlInfo("COUNT(*)"));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private interface EntityWork {
        void run(Object entity) throws DbException;
    }

    private void inTransaction(List<?> entities, EntityWork work) throws DbException {
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            for (Object entity : entities) {
                work.run(entity);
            }
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener upgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener upgradeListener) {
            this.upgradeListener = upgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
