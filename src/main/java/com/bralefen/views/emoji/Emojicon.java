package com.bralefen.views.emoji;

/**
 * One emoji cell of the emoji pager: the emoji's text. The delete cell carries the delete marker
 * text instead.
 */
public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
