// Stand-in for xUtils 2 (not served by any registry here): ORM database helper, beans and small utilities.
package com.lidroid.xutils.db.sqlite;

public class SqlInfoBuilder {
    public static void buildUpdateSqlInfo(com.lidroid.xutils.DbUtils a0, Object a1, String[] a2) {}
    public static void a(com.lidroid.xutils.DbUtils a0, Object a1) {}
    public static void a(com.lidroid.xutils.DbUtils a0, Object a1, String[] a2) {}
    public static void a(com.lidroid.xutils.DbUtils a0, Object a1, com.lidroid.xutils.db.sqlite.WhereBuilder a2, String[] a3) {}
    public static void c(com.lidroid.xutils.DbUtils a0, Object a1) {}
    public static void a(com.lidroid.xutils.DbUtils a0, Class<?> a1, com.lidroid.xutils.db.sqlite.WhereBuilder a2) {}
}
