package com.qihoo.qchat.saver.db;

import java.util.List;

/** A table of the chat store that holds objects of one kind. */
public interface ITableHelperInterface<T> extends IAbsTableHelperInterface {
    long insert(T object);

    List<T> insertList(List<T> objects);

    List<T> query(String selection, String[] selectionArgs);
}
