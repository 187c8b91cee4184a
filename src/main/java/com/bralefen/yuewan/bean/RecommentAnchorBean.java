package com.bralefen.yuewan.bean;

import com.bralefen.yuewan.reserve.bean.AnchorSkillDetailBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * A page of anchors the home page recommends, each a skill with its anchor and voice, video or picture.
 */
public class RecommentAnchorBean extends BaseBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private long id;
        private String name;
        private AnchorSkillDetailBean.UserInfoBean user_info;
        private MediaInfoBean voice;
        private MediaInfoBean video;
        private MediaInfoBean image;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public AnchorSkillDetailBean.UserInfoBean getUser_info() {
            return user_info;
        }

        public MediaInfoBean getVoice() {
            return voice;
        }

        public MediaInfoBean getVideo() {
            return video;
        }

        public MediaInfoBean getImage() {
            return image;
        }
    }

    /** A voice, video or picture: where it is, its thumbnail, its height and its length in seconds. */
    public static class MediaInfoBean {
        private String url;
        private String thumb;
        private int height;
        private int duration;

        public String getUrl() {
            return url;
        }

        public String getThumb() {
            return thumb;
        }

        public int getHeight() {
            return height;
        }

        public int getDuration() {
            return duration;
        }
    }
}
