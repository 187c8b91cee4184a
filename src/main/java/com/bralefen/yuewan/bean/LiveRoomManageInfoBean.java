package com.bralefen.yuewan.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * A party room's settings as the room info request returns them: name, notice, cover, background,
 * sub-title and its mic positions.
 */
public class LiveRoomManageInfoBean extends BaseBean {

    private String prname;
    private String notice;
    private String contents;
    private String cover;
    private String bg_img;
    private String sub_title;
    private List<PositionsBean> positions;

    public String getPrname() {
        return prname;
    }

    public String getNotice() {
        return notice;
    }

    public String getContents() {
        return contents;
    }

    public String getCover() {
        return cover;
    }

    public String getBg_img() {
        return bg_img;
    }

    public String getSub_title() {
        return sub_title;
    }

    public List<PositionsBean> getPositions() {
        return positions;
    }

    /** One mic position: its number and whether it is switched on. */
    public static class PositionsBean {
        private String pos;
        private boolean checked;

        public String getPos() {
            return pos;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
