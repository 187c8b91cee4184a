package com.bralefen.yuewan.reserve.bean;

import com.bralefen.bean.MediaBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * A page of the anchors who serve a skill.
 */
public class AnchorListBean extends BaseBean {
    private List<AnchorItemBean> list;

    public List<AnchorItemBean> getList() {
        return list;
    }

    /** An anchor's skill card: the anchor, the voice sample, price, ranks, labels, orders and score. */
    public static class AnchorItemBean {
        private long id;
        private AnchorSkillDetailBean.UserInfoBean user_info;
        private MediaBean voice;
        private String price_hint;
        private List<String> attrs;
        private List<String> labels;
        private String order_hint;
        private String score_hint;

        public long getId() {
            return id;
        }

        public AnchorSkillDetailBean.UserInfoBean getUser_info() {
            return user_info;
        }

        public MediaBean getVoice() {
            return voice;
        }

        public String getPrice_hint() {
            return price_hint;
        }

        public List<String> getAttrs() {
            return attrs;
        }

        public List<String> getLabels() {
            return labels;
        }

        public String getOrder_hint() {
            return order_hint;
        }

        public String getScore_hint() {
            return score_hint;
        }
    }
}
