package com.bralefen.yuewan.bean;

import com.bralefen.bean.MediaBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * Anchors who took a demand, as the place-order screen lists them.
 */
public class SearchAnchorListBean extends BaseBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String attrs;
        private String price_hint;
        private String order_hint;
        private List<String> labels;
        private MediaBean voice;
        private UserInfoBean user_info;

        public String getId() {
            return id;
        }

        public String getAttrs() {
            return attrs;
        }

        public String getPrice_hint() {
            return price_hint;
        }

        public String getOrder_hint() {
            return order_hint;
        }

        public List<String> getLabels() {
            return labels;
        }

        public MediaBean getVoice() {
            return voice;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }
    }

    public static class UserInfoBean {
        private String nickname;
        private String avatar;
        private String gender;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGender() {
            return gender;
        }
    }
}
