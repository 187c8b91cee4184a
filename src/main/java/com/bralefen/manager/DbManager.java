/*
 * Owns the app's single SQLite database through the xUtils DbUtils library. It opens the database
 * with a fixed name and schema version, and an upgrade listener migrates older schemas step by
 * step. getInstance lazily builds the one shared instance, and every data method forwards to that
 * instance's DbUtils object. Most wrappers catch failures, log them and return a neutral value
 * (null, false or 0) instead of throwing, so callers must read those values as "failed or nothing
 * found". Methods that return a Cursor leave closing it to the caller.
 */
package com.bralefen.manager;

import android.database.Cursor;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbManager {

	public static String TAG = "DbManager";

	private static final String DB_NAME = "living.db";
	/**
	 * Passed to DaoConfig as the schema version; the upgrade switch below has steps for stored
	 * versions 5 through 26.
	 */
	private static final int DB_VERSION = 27;
	/**
	 * Created on the first getInstance call, under that method's lock.
	 */
	private static DbManager instance = null;
	private DbUtils dbUtils;


	/**
	 * The listener is a field initializer, so it already exists when the constructor body passes
	 * it to config.setDbUpgradeListener.
	 */
	DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {

		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
			LivingLog.writeLog("jdoe", "onUpgrade oldVersion:" + oldVersion + ",newVersion:" + newVersion);
			// any failure stops the remaining upgrade steps
			switch (oldVersion) {
				// This step calls db.execNonQuery directly, so a failing statement reaches the
				// catch and returns, which skips every later step.
				case 5:
					try {
						db.execNonQuery("alter table MessageBean add messageid text");
					} catch (Throwable e) {
						return;
					}
				// executeSafely catches DbException itself, so a failed alter here is only logged
				// and the next statement still runs. Only other throwables reach this catch and
				// end the upgrade.
				case 6:
                    try {
                        executeSafely(db,"alter table MessageBean add other text");
                        executeSafely(db,"alter table MessageBean add seqid text");
                        executeSafely(db,"alter table ContactBean add isFriend integer");
                        executeSafely(db,"alter table ContactBean add blocked integer");
                        executeSafely(db,"alter table ContactBean add replied integer");
                        executeSafely(db,"alter table ContactBean add pinyin text");
                        executeSafely(db,"alter table ContactBean add firstchar text");
                        executeSafely(db,"alter table ContactBean add datetime integer");
                        executeSafely(db,"alter table ContactBean add snippet text");
                        executeSafely(db,"alter table ContactBean add unreadCount integer");
                        executeSafely(db,"alter table ContactBean add msgCount integer");
                        executeSafely(db,"alter table ContactBean add other text");
                    } catch (Throwable e) {
                        return;
                    }
				case 7:
                    try {
                        db.execNonQuery("alter table MessageBean add textjson text");
                        db.execNonQuery("alter table MessageBean add errorcode integer");
                        db.execNonQuery("alter table ContactBean add latestStatus integer");
                    } catch (Throwable e) {
                        return;
                    }
				case 8:
                    try {
                        db.execNonQuery(
                                "CREATE TABLE GarbageBean (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)");
                    } catch (Throwable e) {
                        return;
                    }
				case 9:
					try {
						db.execNonQuery("alter table ContactBean add msgid integer");
					} catch (Throwable e) {
						return;
					}
				case 10:
                    try {
                        db.execNonQuery("alter table MessageBean add groupid text");
                        db.execNonQuery("alter table MessageBean add username text");
                        db.execNonQuery("alter table MessageBean add avatar text");
                        db.execNonQuery("alter table MessageBean add verifiedtype text");
                        db.execNonQuery("CREATE TABLE GroupMemberBean ( id  INTEGER PRIMARY KEY AUTOINCREMENT,ismaster  INTEGER,owner  TEXT,userid  TEXT,groupid  TEXT,membernickname  TEXT,isadmin  INTEGER );");
                        db.execNonQuery("CREATE TABLE GroupInformBean ( id  INTEGER PRIMARY KEY AUTOINCREMENT,owner  TEXT,summary  TEXT,hasget  INTEGER,infoid  INTEGER,msgid  INTEGER,groupid  TEXT );");
                        db.execNonQuery("CREATE TABLE GroupBean ( id  INTEGER PRIMARY KEY AUTOINCREMENT,summary  TEXT,msgalarm  INTEGER,icreate  INTEGER,name  TEXT,owner  TEXT,groupid  TEXT,maxmsgid  INTEGER,notice  TEXT,avatar  TEXT,version  INTEGER );");
                    } catch (Throwable e) {
                        return;
                    }
				// Versions 11, 12 and 13 share one step, so a device at 11 or 12 goes straight to
				// adding the batchid columns.
				case 11:
                case 12:
                case 13:
                    try {
                        //push
                        executeSafely(db,"alter table PushFollowerBean add batchid text");
                        executeSafely(db,"alter table PushFollowingBean add batchid text");
                        executeSafely(db,"alter table PushNotificationBean add batchid text");
                        executeSafely(db,"alter table PushOfficialBean add batchid text");
                        executeSafely(db,"alter table PushCommentBean add batchid text");
                    } catch (Throwable e) {
                        return;
                    }
				case 14:
                    try {
                        //push
                        executeSafely(db,"alter table PushAreaControllerBean add batchid text");
                        executeSafely(db,"alter table PushPrivilegeBean add batchid text");
                        executeSafely(db,"alter table PushNotificationBean add orign text");
                        executeSafely(db,"alter table PushCommentBean add orign text");
                        executeSafely(db,"alter table PushNotificationBean add origin text");
                        executeSafely(db,"alter table PushCommentBean add origin text");
                        executeSafely(db,"alter table PushAreaControllerBean add batchid text");
                        executeSafely(db,"alter table PushPrivilegeBean add batchid text");
                    } catch (Throwable e) {
                        return;
                    }
                case 15:
                    try {
                        //mvdb
                        executeSafely(db,"alter table MVDBBean add liveid text");
                    }catch (Throwable e){
                        return;
                    }
                case 16:
					try{
						//push official
						executeSafely(db,"alter table PushOfficialBean add receiverId text");
					}catch (Throwable e){
						return;
					}

				case 17:
					try{
						//push following
						executeSafely(db,"alter table PushFollowingBean add receiverId text");

						executeSafely(db,"alter table PushFollowerBean add receiverId text");
					}catch (Throwable e){
						return;
					}
				case 18:
					try{
						//add verify
						executeSafely(db,"alter table ContactBean add verifiedType integer");

						executeSafely(db,"alter table RecentlyContactBean add verifiedType integer");

					}catch (Throwable e){
						return;
					}
				case 19:
					try{
						executeSafely(db,"alter table PushLianmaiBean add version integer");
					}catch (Throwable e){
						return;
					}
				case 20:
					try{
						executeSafely(db,"alter table PushLianmaiBean add sync text");
					}catch (Throwable e){
						return;
					}
				case 21:
					try {
						executeSafely(db,"alter table PushOfficialBean add innertype integer");
						executeSafely(db,"alter table PushOfficialBean add status integer");
						executeSafely(db,"alter table PushOfficialBean add cover text");
					}catch (Throwable e){
						return;
					}
				// Adds fromin to every table in sqlite_master whose name starts with
				// PushFollowerBean, so each matching table gets the column, however many there
				// are.
				case 22:
					Cursor c = null;
					try {
						// The inner catch swallows query errors, so the cursor is still closed and
						// the upgrade goes on to case 23.
						try {
							c = db.execQuery("select name from sqlite_master where type='table'and name like 'PushFollowerBean%' order by name");
							if (c !=null && c.moveToFirst()) {
								do {
									String name = c.getString(c.getColumnIndex("name"));
									if (!TextUtils.isEmpty(name)) {
										String mSql = String.format("alter table %s add fromin text", name);
										executeSafely(db, mSql);
									}
								} while (c.moveToNext());
							}
						}catch (Throwable e){

						}
						if (c != null) {
							c.close();
						}
					}catch (Throwable e){
						return;
					}

				case 23:
					try{
						executeSafely(db,"alter table PushOfficialBean add silence BOOLEAN");
					}catch (Throwable e){
						return;
					}
				case 24:
					try{
						executeSafely(db,"alter table PushMessageBean add sxType integer");
					}catch (Throwable e){
						return;
					}
				case 25:
					try{
						executeSafely(db,"alter table PushCommentBean add content text");
						executeSafely(db,"alter table PushNotificationBean add content text");
					}catch (Throwable e){
						return;
					}
				case 26:
					try{
						// Unlike the earlier steps, a failure here is swallowed and control falls
						// into default; the switch ends either way.
						db.execNonQuery("alter table MessageBean add isAnchor silence BOOLEAN");
					}catch (Throwable e){
					}
				default:
					break;
			}
		}

	};

	/**
	 * Runs one statement and logs a DbException instead of throwing it, so an upgrade step can go
	 * past a column that cannot be added. Any other throwable still propagates to the calling
	 * case.
	 */
	private void executeSafely(DbUtils db, String sql) {
        try {
            db.execNonQuery(sql);
        } catch (DbException e) {
            HLog.log(TAG,"dbm--e:"+e.getMessage());
        }
    }

    /**
     * Does nothing if dbUtils is null. A DbException is dropped without logging, so callers cannot
     * tell whether the statement ran.
     */
    public void execSql(String sql) {
        try {
            if (dbUtils != null) {
                dbUtils.execNonQuery(sql);
            }
        } catch (DbException e) {
        }

    }

	/**
	 * The rows of a query, or null when the database was never created or the query fails; the
	 * caller closes the cursor.
	 */
	public Cursor query(String sql) {
		try {
			if (dbUtils != null) {
				return dbUtils.execQuery(sql);
			}
		} catch (DbException e) {
		}
		return null;
	}

	/**
	 * Synchronized, so concurrent first calls still build only one DbManager and one DbUtils.
	 */
	public static synchronized DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager();
		}
		return instance;
	}

	/**
	 * Opens living.db against the application context at DB_VERSION with the upgrade listener
	 * attached. It then allows transactions, which lets DbUtils wrap its multi-row operations in
	 * one.
	 */
	private DbManager() {
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(AppEnvLite.getAppContext());
		config.setDbName(DB_NAME);
		config.setDbVersion(DB_VERSION);
        config.setDbUpgradeListener(upgradeListener);
		dbUtils = DbUtils.create(config);
		dbUtils.configAllowTransaction(true);
	}

	/**
	 * Unlike execSql and query, this has no null check on dbUtils.
	 */
	public void setDebugMode(boolean isDebug) {
		dbUtils.configDebug(isDebug);
	}

	/**
	 * Creates the entity's table only when it is absent; failures are logged and not rethrown.
	 */
	public void createTable(Class<?> clazz) {
		try {
			dbUtils.createTableIfNotExist(clazz);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "createTable error!", ex);
		}
	}

	public DbUtils getDbUtils() {
		return dbUtils;
	}

	/**
	 * Returns false both when the table is missing and when the check throws, so the two cases
	 * look the same to callers.
	 */
	public boolean isTableExist(Class<?> clazz) {
		try {
			return dbUtils.tableIsExist(clazz);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "tableIsExist error!", ex);
		}
		return false;
	}

	/**
	 * Failures are logged to the db-debug log, and also to HLog when the exception carries a
	 * non-empty message.
	 */
	public void save(Object entity) {
		try {
			dbUtils.save(entity);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "save error!", ex);
            if (!TextUtils.isEmpty(ex.getMessage())) {
                HLog.log(TAG,"save-e:"+ ex.getMessage());
            }
		}
	}

	/**
	 * Returns true only when save completes without throwing. The log text names PushOfficialBean
	 * whatever the entity's type is.
	 */
	public boolean saveWithResult(Object entity) {
		try {
			dbUtils.save(entity);
			return true;
		} catch (Throwable ex) {
            ex.printStackTrace();
            LivingLog.logWarn("roe-pushofficial","dbmanager save PushOfficialBean err:"+ex.toString());
            HLog.log(TAG,"dbmanager save PushOfficialBean err:"+ex.toString());
			return false;
		}
	}

	public void saveBindingId(Object entity) {
		try {
			dbUtils.saveBindingId(entity);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "saveBindingId error!", ex);
		}
	}

	/**
	 * Errors are logged only, so a failure partway leaves callers without any signal.
	 */
	public void saveOrUpdateAll(List<?> entities) {
		try {
			dbUtils.saveOrUpdateAll(entities);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "saveOrUpdateAll error!", ex);
		}
	}

	public void saveAll(List<?> entities) {
		try {
			dbUtils.saveAll(entities);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "saveAll error!", ex);
		}
	}

	public void saveOrUpdate(Object entity) {
		try {
			dbUtils.saveOrUpdate(entity);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "saveOrUpdate error!", ex);
		}
	}

	/**
	 * Returns null on failure, so callers must tell null apart from an empty result list.
	 */
	public <T> List<T> findBySelector(Selector selector) {
		try {
			return dbUtils.findAll(selector);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "find error!", ex);
		}
		return null;
	}

	/**
	 * Builds a selector from the entity class and the where clause, then loads every matching row.
	 */
	public <T> List<T> findByWhere(Class<?> clazz, WhereBuilder wb) {
		try {
			Selector selector = Selector.from(clazz).where(wb);
			return dbUtils.findAll(selector);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "find error!", ex);
		}
		return null;
	}

	/**
	 * Writes only the named properties of entity into the rows that wb matches.
	 */
	public void updateByWhere(Object entity, WhereBuilder wb, String... propertyNames) {
		try {
			dbUtils.update(entity, wb, propertyNames);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "update error!", ex);
		}
	}

	public void updateAllColumns(List<?> entities, String... columns) {
		try {
			dbUtils.updateAll(entities, columns);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "updateAll error!", ex);
		}
	}

	public void updateAllByWhere(List<?> entities, WhereBuilder wb, String... columns) {
		try {
			dbUtils.updateAll(entities, wb, columns);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "updateAll error!", ex);
		}
	}
	/**
	 * Builds an UPDATE for the given columns of this entity through SqlInfoBuilder and runs it
	 * directly. It catches only Exception, so an Error still propagates; the return value tells
	 * whether the statement ran.
	 */
	public boolean updateColumns(Object entity, String... columns){
		try {
			dbUtils.execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(this.dbUtils, entity, columns));
			return true;
		}
		catch (Exception e) {
            HLog.log(TAG,"update error "+e.toString());
            return false;
		}
	}

	/**
	 * Loads every row of the class's table, or returns null when the load fails.
	 */
	public <T> List<T> findAll(Class<T> clazz) {
		try {
			return dbUtils.findAll(clazz);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "findAll error!", ex);
		}
		return null;
	}

	public void deleteByWhere(Class<?> clazz, WhereBuilder wb) {
		try {
			dbUtils.delete(clazz, wb);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "delete error!", ex);
		}
	}

	public void delete(Object entity) {
		try {
			dbUtils.delete(entity);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "delete error!", ex);
		}
	}

	public void deleteAll(List<?> entities) {
		try {
			dbUtils.deleteAll(entities);
		} catch (Throwable ex) {
			LivingLog.logError("db-debug", "deleteAll error!", ex);
		}
	}

	/**
	 * Like query, but with no null check on dbUtils, and it prints the stack trace on failure. The
	 * caller still owns and closes the returned cursor.
	 */
	public Cursor rawQuery(String sql) {
		try {
			return dbUtils.execQuery(sql);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads every matching row into a list just to test whether the list is non-empty. An error
	 * counts as "not found".
	 */
	public boolean isExist(Class<?> clazz, WhereBuilder wb) {
		try {
			Selector selector = Selector.from(clazz).where(wb);
			List list = dbUtils.findAll(selector);
			if (list != null && list.size() > 0) {
				return true;
			}
		} catch (Throwable e) {
			LivingLog.logError("db-debug", "isExist error!", e);
		}
		return false;
	}

	/**
	 * Returns 0 when the count fails as well as when no row matches.
	 */
	public long count(Class<?> clazz, WhereBuilder wb) {
		try {
			Selector selector = Selector.from(clazz).where(wb);
			return dbUtils.count(selector);
		} catch (Throwable e) {
			LivingLog.logError("db-debug", "count error!", e);
		}
		return 0;
	}

	/**
	 * Failures are only logged, so a table that could not be dropped looks the same as one that
	 * was.
	 */
	public void dropTable(Class<?> entityType) {
		try {
			dbUtils.dropTable(entityType);
		} catch (Throwable e) {
			LivingLog.logError("db-debug", "dropTable error!", e);
		}
	}

}
