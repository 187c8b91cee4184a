// Stand-in for xUtils 2 (not served by any registry here): ORM database helper, beans and small utilities.
package com.lidroid.xutils;

public class BaseBean implements java.io.Serializable {
    public int describeContents() { return 0; }
    public void storeData(Object a0) {}
    public void writeToParcel(Object a0, int a1) {}
    public void writeToParcel(android.os.Parcel a0, int a1) {}
    public int consume;
    public Object data;
    public Object errmsg;
    public int errno;
    public Object md5;
    public int time;
}
