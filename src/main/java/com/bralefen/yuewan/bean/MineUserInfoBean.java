package com.bralefen.yuewan.bean;

import com.bralefen.bean.NewNobleBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The signed-in user's own profile for the "mine" page: counts, badges, skills and flags that
 * decide which entries show.
 */
public class MineUserInfoBean extends BaseBean {
    private String uid;
    private String nickname;
    private String avatar;
    private String gender;
    private int age;
    private int level;
    private String beautiful_number;
    private String followers;
    private String followings;
    private String collects;
    private boolean iscert;
    private boolean is_anchor;
    private boolean is_skill_auth;
    private boolean show_add_skill;
    private boolean show_create_room;
    private String designation_card;
    private String designation_card_hash;
    private String guard_icon;
    private List<SkillsBean> skills;
    public String new_seat_box_url;
    public NewNobleBean new_noble;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getLevel() {
        return level;
    }

    public String getBeautiful_number() {
        return beautiful_number;
    }

    public String getFollowers() {
        return followers;
    }

    public String getFollowings() {
        return followings;
    }

    public String getCollects() {
        return collects;
    }

    public boolean isIscert() {
        return iscert;
    }

    public boolean isIs_anchor() {
        return is_anchor;
    }

    public boolean isIs_skill_auth() {
        return is_skill_auth;
    }

    public boolean isShow_add_skill() {
        return show_add_skill;
    }

    public boolean isShow_create_room() {
        return show_create_room;
    }

    public String getDesignation_card() {
        return designation_card;
    }

    public String getDesignation_card_hash() {
        return designation_card_hash;
    }

    public String getGuard_icon() {
        return guard_icon;
    }

    public List<SkillsBean> getSkills() {
        return skills;
    }

    /**
     * One of the user's skills; status 1 means it takes orders.
     */
    public static class SkillsBean {
        private long user_skill_id;
        private String name;
        private String price;
        private String unit_hint;
        private String cover;
        private int status;

        public long getUser_skill_id() {
            return user_skill_id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getUnit_hint() {
            return unit_hint;
        }

        public String getCover() {
            return cover;
        }

        public int getStatus() {
            return status;
        }
    }
}
