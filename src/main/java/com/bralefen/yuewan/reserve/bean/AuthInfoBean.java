package com.bralefen.yuewan.reserve.bean;

import com.bralefen.bean.MediaBean;
import com.bralefen.yuewan.bean.ConditionBean;
import com.bralefen.yuewan.minepage.authorize.bean.AuthAttrBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The user's authorisation of a skill as sent before: its skill, the picture, voice and video, the introduction,
 * the label groups offered and the skill and hobby labels chosen.
 */
public class AuthInfoBean extends BaseBean {
    private int skill_id;
    private MediaBean image;
    private MediaBean voice;
    private MediaBean video;
    private String content;
    private List<AuthAttrBean> attrs_arr;
    private List<ConditionBean> attrs;
    private List<ConditionBean> labels;

    public int getSkill_id() {
        return skill_id;
    }

    public MediaBean getImage() {
        return image;
    }

    public MediaBean getVoice() {
        return voice;
    }

    public MediaBean getVideo() {
        return video;
    }

    public String getContent() {
        return content;
    }

    public List<AuthAttrBean> getAttrs_arr() {
        return attrs_arr;
    }

    public List<ConditionBean> getAttrs() {
        return attrs;
    }

    public List<ConditionBean> getLabels() {
        return labels;
    }
}
