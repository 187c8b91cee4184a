package com.bralefen.yuewan.reserve.bean;

import com.bralefen.bean.MediaBean;
import com.lidroid.xutils.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * An anchor's skill page: the skill, the anchor, the anchor's other skills, recent comments, the
 * media banner and, while the anchor is live, the room to jump to.
 */
public class AnchorSkillDetailBean extends BaseBean {

    public boolean is_linking;
    public JumpToPRoomBean jump_to_room;
    private UserSkillInfoBean user_skill_info;
    private UserInfoBean user_info;
    private List<SkillItemBean> skills;
    private List<MediaBean> roll_media;
    private List<CommentRecentBean> comment_recent;
    private int comment_num;

    public UserSkillInfoBean getUser_skill_info() {
        return user_skill_info;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public List<SkillItemBean> getSkills() {
        return skills;
    }

    public List<MediaBean> getRoll_media() {
        return roll_media;
    }

    public List<CommentRecentBean> getComment_recent() {
        return comment_recent;
    }

    public int getComment_num() {
        return comment_num;
    }

    /** The live room an anchor is in; the page fills in skill_name and anchor_name. */
    public static class JumpToPRoomBean implements Serializable {
        public String liveid;
        public String hint;
        public String button_hint;
        public String anchor_name;
        public String skill_name;
    }

    public static class UserInfoBean {
        private String uid;
        private String nickname;
        private String avatar;
        private String gender;
        private int age = -1;
        private boolean followed;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        /** "F", "M" or "N". */
        public String getGender() {
            return gender;
        }

        /** Below 0 when not given. */
        public int getAge() {
            return age;
        }

        public boolean isFollowed() {
            return followed;
        }
    }

    public static class UserSkillInfoBean {
        private String name;
        private String order_hint;
        private String price_hint;
        private String score_hint;
        private String desc;
        private String content;
        private MediaBean voice;
        private AttrInfoBean attr_info;
        private List<AttrInfoBean> label_info;

        public String getName() {
            return name;
        }

        public String getOrder_hint() {
            return order_hint;
        }

        public String getPrice_hint() {
            return price_hint;
        }

        public String getScore_hint() {
            return score_hint;
        }

        public String getDesc() {
            return desc;
        }

        public String getContent() {
            return content;
        }

        public MediaBean getVoice() {
            return voice;
        }

        public AttrInfoBean getAttr_info() {
            return attr_info;
        }

        public List<AttrInfoBean> getLabel_info() {
            return label_info;
        }
    }

    /** Another skill of the same anchor. */
    public static class SkillItemBean {
        public List<String> label;
        private int user_skill_id;
        private String cover;
        private String name;
        private String desc;
        private String price_hint;

        public int getUser_skill_id() {
            return user_skill_id;
        }

        public String getCover() {
            return cover;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getPrice_hint() {
            return price_hint;
        }
    }

    public static class CommentRecentBean {
        private UserInfoBean user_info;
        private String created_at;
        private String content;
        /** Stars out of ten; the rating bar shows half of it. */
        private int star;
        private List<AttrInfoBean> label_info;

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getContent() {
            return content;
        }

        public int getStar() {
            return star;
        }

        public List<AttrInfoBean> getLabel_info() {
            return label_info;
        }
    }
}
