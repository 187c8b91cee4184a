package com.bralefen.yuewan.bean;

/**
 * A category a dynamic can be published under.
 */
public class RecommendBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
