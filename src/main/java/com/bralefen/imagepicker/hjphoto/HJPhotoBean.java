/*
 * A Serializable holder of a photo path and position, plus a count that code outside the class can
 * read but not set.
 */
package com.bralefen.imagepicker.hjphoto;

import java.io.Serializable;

public class HJPhotoBean implements Serializable {
    private String path;
    private int position;
    private int count;

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return count;
    }

    private void setCount(int count) {
        this.count = count;
    }
}
