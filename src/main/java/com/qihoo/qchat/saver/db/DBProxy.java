/*
 * Forwards each database call for the tables in IDBManagerInterface.TableName to one manager
 * created in the constructor, after guarding against a null table and normalising arguments. Read
 * methods replace the selection arguments with an empty array when the selection is empty or the
 * arguments are null. The paged query folds ordering and paging into the selection string before
 * handing it on. close() passes straight through to the manager.
 */
package com.qihoo.qchat.saver.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qchat.saver.db.sqlcipher.SQLCipherManager;

import java.util.HashMap;
import java.util.List;

public class DBProxy {
    /**
     * Set once in the constructor; only close checks it for null, and every other method
     * dereferences it directly.
     */
    IDBManagerInterface mDBManager = null;

    public DBProxy(Context context) {
        mDBManager = new SQLCipherManager(context);
    }


    /**
     * 新增
     *
     * @return 若执行insert操作后成功返回新插入的行id, 失败则返回-1.
     */
    public long insert(IDBManagerInterface.TableName tableName, Object object) {
        // A null table or object short-circuits to -1, the same value the manager uses for a
        // failed insert.
        if (tableName == null || object == null) {
            return -1;
        }
        return mDBManager.insert(tableName, object);
    }

    /**
     * 插入多条数据
     */
    public Object insertList(IDBManagerInterface.TableName tableName, Object object) {
        if (tableName == null || object == null) {
            return null;
        }
        return mDBManager.insertList(tableName, object);
    }

    /**
     * 删除
     */
    public boolean delete(IDBManagerInterface.TableName tableName, String selection, String[] selectionArgs) {
        if (tableName == null) {
            return false;
        }
        // A null selection or null arguments is refused with false, so this entry point never
        // deletes without a condition object.
        if (selection == null || selectionArgs == null) {
            return false;
        }
        return mDBManager.delete(tableName, selection, selectionArgs);
    }

    public boolean update(IDBManagerInterface.TableName tableName, ContentValues values,
                          String whereClause, String[] whereArgs) {
        if (tableName == null) {
            return false;
        }
        return mDBManager.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * 查询
     */
    public List<?> query(IDBManagerInterface.TableName tableName, String selection, String[] selectionArgs, String orderTime, int limit) {
        // Delegates with offset 0, so this overload always reads from the first matching row.
        return query(tableName, selection, selectionArgs, orderTime, 0, limit);
    }

    public List<?> query(IDBManagerInterface.TableName tableName, String selection, String[] selectionArgs,
                         String orderTime, int offset, int limit) {
        if (tableName == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // With no usable selection, the arguments become an empty array and the selection is left
        // out of the builder, so the string passed on holds only the order and limit parts.
        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            selectionArgs = new String[0];
        } else {
            sb.append(selection);
        }

        if (!TextUtils.isEmpty(orderTime)) {
            sb.append(" order by ");
            sb.append(orderTime);
        }

        // A limit of 0 or less adds no limit clause. Example: offset 20 and limit 10 append "
        // limit 20,10"; offset -5 with limit 10 is clamped and gives " limit 0,10".
        if (limit > 0) {
            sb.append(" limit ");

            if (offset < 0) {
                offset = 0;
            }
            sb.append(offset);

            sb.append(',');
            sb.append(limit);
        }

        // The combined string travels in the selection slot; the manager gets no separate order or
        // limit arguments.
        return mDBManager.query(tableName, sb.toString(), selectionArgs);
    }


    public int queryCount(IDBManagerInterface.TableName tableName, String selection, String[] selectionArgs) {
        if (tableName == null) {
            return 0;
        }
        // Unlike delete, a null selection is not refused here; only the arguments are normalised,
        // and the selection is passed on as given.
        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            selectionArgs = new String[0];
        }

        return mDBManager.queryCount(tableName, selection, selectionArgs);
    }

    public int querySum(IDBManagerInterface.TableName tableName, String feild, String selection, String[] selectionArgs) {
        if (tableName == null) {
            return 0;
        }
        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            selectionArgs = new String[0];
        }

        return mDBManager.querySum(tableName, feild, selection, selectionArgs);
    }


    public HashMap<String, Integer> queryGroupCount(IDBManagerInterface.TableName tableName, String selection, String[] selectionArgs,
                                                    String groupBy) {
        if (tableName == null) {
            return null;
        }
        if (TextUtils.isEmpty(selection) || selectionArgs == null) {
            selectionArgs = new String[0];
        }

        return mDBManager.queryGroupCount(tableName, selection, selectionArgs, groupBy);
    }

    public void close() {
        if (mDBManager != null) {
            mDBManager.close();
        }
    }
}
