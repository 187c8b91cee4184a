/*
 * Holds a set of launch-time settings as plain private fields with matching getters and setters,
 * plus three static nested holders for an image, a video and a sign-in box that the outer bean
 * references. No method computes anything: each getter returns what the last setter stored. Unset
 * fields keep Java defaults, so strings and nested beans read as null, the int reads as 0 and
 * booleans read as false. Setters do no checking, so null or empty values pass straight through.
 */
package com.bralefen.yuewan.bean;

import com.lidroid.xutils.BaseBean;

public class LaunchInfoBean extends BaseBean {

    private String default_tab;
    /**
     * An int rather than a boolean, unlike show_play_tab; it reads 0 until set, and nothing here
     * limits it to 0 or 1.
     */
    private int show_fm_tab;
    private String fm_ab_args;
    private boolean level_icon_updated;
    private String user_agreement_type;
    /**
     * These three nested beans are null until their setters are called, so callers must check
     * before reading their fields.
     */
    private LaunchImgBean launch_img;
    private BootstrapVideoBean bootstrap_video;
    private boolean show_play_tab;
    private SignInBean sign_in;

    public String getDefault_tab() {
        return default_tab;
    }

    public void setDefault_tab(String default_tab) {
        this.default_tab = default_tab;
    }

    public int getShow_fm_tab() {
        return show_fm_tab;
    }

    public void setShow_fm_tab(int show_fm_tab) {
        this.show_fm_tab = show_fm_tab;
    }

    public String getFm_ab_args() {
        return fm_ab_args;
    }

    public void setFm_ab_args(String fm_ab_args) {
        this.fm_ab_args = fm_ab_args;
    }

    public SignInBean getSign_in() {
        return sign_in;
    }

    public void setSign_in(SignInBean sign_in) {
        this.sign_in = sign_in;
    }

    public boolean isLevel_icon_updated() {
        return level_icon_updated;
    }

    public void setLevel_icon_updated(boolean level_icon_updated) {
        this.level_icon_updated = level_icon_updated;
    }

    public String getUser_agreement_type() {
        return user_agreement_type;
    }

    public void setUser_agreement_type(String user_agreement_type) {
        this.user_agreement_type = user_agreement_type;
    }

    public LaunchImgBean getLaunch_img() {
        return launch_img;
    }

    public void setLaunch_img(LaunchImgBean launch_img) {
        this.launch_img = launch_img;
    }

    public BootstrapVideoBean getBootstrap_video() {
        return bootstrap_video;
    }

    public void setBootstrap_video(BootstrapVideoBean bootstrap_video) {
        this.bootstrap_video = bootstrap_video;
    }

    public boolean isShow_play_tab() {
        return show_play_tab;
    }

    public void setShow_play_tab(boolean show_play_tab) {
        this.show_play_tab = show_play_tab;
    }

    /**
     * Static nested class, so an instance can exist without any LaunchInfoBean; url and hash are
     * stored separately and nothing here checks one against the other.
     */
    public static class LaunchImgBean {

        private String url;
        private String hash;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }
    }

    public static class BootstrapVideoBean {

        private boolean new_device;
        private boolean play;
        /**
         * Both ids here are ints and read 0 when unset, whereas RoomRollBean and
         * SearchResultRoomInfoBean keep prid and liveid as strings.
         */
        private int prid;
        private int liveid;
        private String cover;

        public boolean isNew_device() {
            return new_device;
        }

        public void setNew_device(boolean new_device) {
            this.new_device = new_device;
        }

        public boolean isPlay() {
            return play;
        }

        public void setPlay(boolean play) {
            this.play = play;
        }

        public int getPrid() {
            return prid;
        }

        public void setPrid(int prid) {
            this.prid = prid;
        }

        public int getLiveid() {
            return liveid;
        }

        public void setLiveid(int liveid) {
            this.liveid = liveid;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }

    /**
     * Pairs a show flag with a URL; the two are set independently, so box_url can be null while
     * show_box is true.
     */
    public static class SignInBean {

        private boolean show_box;
        private String box_url;

        public boolean isShow_box() {
            return show_box;
        }

        public void setShow_box(boolean show_box) {
            this.show_box = show_box;
        }

        public String getBox_url() {
            return box_url;
        }

        public void setBox_url(String box_url) {
            this.box_url = box_url;
        }
    }
}
