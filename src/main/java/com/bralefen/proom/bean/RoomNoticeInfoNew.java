package com.bralefen.proom.bean;

/**
 * The room's notice as the notice request returns it: a title and its text.
 */
public class RoomNoticeInfoNew {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
