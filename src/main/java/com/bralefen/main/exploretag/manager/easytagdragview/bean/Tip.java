package com.bralefen.main.exploretag.manager.easytagdragview.bean;

/**
 * One tag of the drag view, known by its id.
 */
public interface Tip {
    int getId();

    void setId(int id);
}
