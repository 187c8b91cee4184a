package com.bralefen.yuewan.reserve.bean;

import java.util.List;

/**
 * The comment on a finished order, as an order list shows it: stars out of ten, their text, the
 * comment and its labels.
 */
public class CommentBean {

    private int star;
    private String star_hint;
    private String content;
    private List<String> tags;

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getStar_hint() {
        return star_hint;
    }

    public void setStar_hint(String star_hint) {
        this.star_hint = star_hint;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
