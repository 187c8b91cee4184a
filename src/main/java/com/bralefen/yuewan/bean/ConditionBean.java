package com.bralefen.yuewan.bean;

/**
 * One option of a serve filter or authorisation label group: its shown name and the value sent.
 */
public class ConditionBean {
    public String name;
    public String val;

    public String getName() {
        return name;
    }

    public String getVal() {
        return val;
    }
}
