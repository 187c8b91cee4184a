/*
 * Plain holder of four boolean flags, in_recommend, in_room_list, is_hide_recommend and
 * is_hide_room_list, each with a getter and a setter and no other logic. All start false, and
 * unlike the other beans here it neither extends BaseBean nor implements Parcelable.
 */
package com.bralefen.proom.bean;

public class RoomHideBean {

    private boolean in_recommend;
    private boolean in_room_list;
    private boolean is_hide_recommend;
    private boolean is_hide_room_list;

    public boolean isIn_recommend() {
        return in_recommend;
    }

    public void setIn_recommend(boolean in_recommend) {
        this.in_recommend = in_recommend;
    }

    public boolean isIn_room_list() {
        return in_room_list;
    }

    public void setIn_room_list(boolean in_room_list) {
        this.in_room_list = in_room_list;
    }

    public boolean isIs_hide_recommend() {
        return is_hide_recommend;
    }

    public void setIs_hide_recommend(boolean is_hide_recommend) {
        this.is_hide_recommend = is_hide_recommend;
    }

    public boolean isIs_hide_room_list() {
        return is_hide_room_list;
    }

    public void setIs_hide_room_list(boolean is_hide_room_list) {
        this.is_hide_room_list = is_hide_room_list;
    }
}
