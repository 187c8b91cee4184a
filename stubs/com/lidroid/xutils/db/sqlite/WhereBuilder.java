// Stand-in for xUtils 2 (not served by any registry here): ORM database helper, beans and small utilities.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    public static void a(String a0, String a1, Object[] a2) {}
    public static void a(String a0, String a1, Long a2) {}
    public static void b(String a0, String a1, int a2) {}
    public static void b(String a0, String a1, long a2) {}
    public static void b(String a0, String a1, String a2) {}
}
