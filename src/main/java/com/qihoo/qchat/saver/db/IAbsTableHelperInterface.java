package com.qihoo.qchat.saver.db;

import android.content.ContentValues;

import java.util.HashMap;

/** The operations that every table of the chat store has, whatever it holds. */
public interface IAbsTableHelperInterface {
    boolean delete(String whereClause, String[] whereArgs);

    boolean update(ContentValues values, String whereClause, String[] whereArgs);

    int queryCount(String selection, String[] selectionArgs);

    int querySum(String feild, String selection, String[] selectionArgs);

    HashMap<String, Integer> queryGroupCount(String selection, String[] selectionArgs, String groupBy);

    void close();
}
