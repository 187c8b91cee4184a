// Stand-in for xUtils 2 (not served by any registry here): ORM database helper, beans and small utilities.
package com.lidroid.xutils;

public class TaskTicket {
    public static int CREATOR;
    public static Object catestr;
    public static Object ticket;
}
