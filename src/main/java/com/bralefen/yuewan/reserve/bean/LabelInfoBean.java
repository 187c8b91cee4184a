package com.bralefen.yuewan.reserve.bean;

/**
 * A label an order's comment may carry: its text and the value sent back when it is picked.
 */
public class LabelInfoBean {

    private String name;
    private int val;

    public String getName() {
        return name;
    }

    public int getVal() {
        return val;
    }
}
