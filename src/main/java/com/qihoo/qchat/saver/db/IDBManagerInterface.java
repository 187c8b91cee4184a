/*
 * Defines the storage contract that DBProxy forwards to, where each operation names one table
 * through TableName and filters rows with a SQL where-clause string plus positional arguments.
 */
package com.qihoo.qchat.saver.db;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;

public interface IDBManagerInterface {

    /**
     * Constant names are used verbatim as SQL table names through toString(), so renaming one
     * changes which table is addressed; each matches a table created in
     * AbstractTableHelper.onCreate.
     */
    enum TableName {
        rconversation,
        message,
        bizUser,
        bizGroup,

        bizGroupMember,
    }

    /**
     * 新增
     *
     * @return 若执行insert操作后成功返回新插入的行id, 失败则返回-1.
     */
    long insert(TableName tableName, Object object);

    /**
     * 插入多条数据
     */
    Object insertList(TableName tableName, Object object);

    boolean delete(TableName tableName, String whereClause, String[] whereArgs);

    boolean update(TableName tableName, ContentValues values, String whereClause, String[] whereArgs);

    List<?> query(TableName tableName, String selection, String[] selectionArgs);

    int queryCount(TableName tableName, String selection, String[] selectionArgs);

    int querySum(TableName tableName, String column, String selection, String[] selectionArgs);

    /**
     * Returns one count per distinct value of groupColumn among the rows that match the selection.
     */
    HashMap<String, Integer> queryGroupCount(TableName tableName, String selection, String[] selectionArgs, String groupColumn);

    void close();
}
