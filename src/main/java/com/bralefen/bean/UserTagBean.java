package com.bralefen.bean;

/**
 * One interest tag: the name sent to the server and the title shown.
 */
public class UserTagBean {

    private String name;
    private String title;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
