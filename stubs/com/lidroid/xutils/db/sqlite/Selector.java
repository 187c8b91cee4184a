// Stand-in for xUtils 2 (not served by any registry here): ORM database helper, beans and small utilities.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    public static Selector from(Class<?> a0) { return new Selector(); }
}
