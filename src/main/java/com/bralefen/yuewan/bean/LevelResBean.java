package com.bralefen.yuewan.bean;

import com.lidroid.xutils.BaseBean;

/**
 * App resource packs (level icons, cards, bubbles, ...): each pack is a zip url with its hash.
 * A pack is null when the server leaves its key out.
 */
public class LevelResBean extends BaseBean {
    public ResPack level_icon;
    public ResPack designation_card_img;
    public ResPack emoticon_pag;
    public ResPack message_bubble_img;
    public ResPack join_room_streamer;
    public ResPack taillights;
    public ResPack mic_ripple;

    public static class ResPack {
        private String url;
        private String hash;

        public String getUrl() {
            return url;
        }

        public String getHash() {
            return hash;
        }
    }
}
