/*
 * Holds prid, liveid and cover as three strings with plain getters and setters; nothing is
 * validated, and each value stays null until its setter is called.
 */
package com.bralefen.yuewan.bean;

import com.lidroid.xutils.BaseBean;

public class RoomRollBean extends BaseBean {

    private String prid;
    private String liveid;
    private String cover;

    public String getPrid() {
        return prid;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }

    public String getLiveid() {
        return liveid;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
