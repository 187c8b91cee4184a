package com.bralefen.yuewan.reserve.bean;

import java.util.List;

/**
 * One category of the skills page: its title entry and its skills.
 */
public class SkillCategoryBean {

    private CateInfoBean cate_info;
    private List<SkillListBean> skill_list;

    public CateInfoBean getCate_info() {
        return cate_info;
    }

    public List<SkillListBean> getSkill_list() {
        return skill_list;
    }

    /** A skill; auth_status 1 is authorised, 0 under review. */
    public static class SkillListBean {
        private int id;
        private int cate_id;
        private int user_skill_id;
        private int auth_status;
        private String name;
        private String cover;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCate_id() {
            return cate_id;
        }

        public int getUser_skill_id() {
            return user_skill_id;
        }

        public void setUser_skill_id(int user_skill_id) {
            this.user_skill_id = user_skill_id;
        }

        public int getAuth_status() {
            return auth_status;
        }

        public void setAuth_status(int auth_status) {
            this.auth_status = auth_status;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }
    }

    /** The category's title entry, listed ahead of its skills. */
    public static class CateInfoBean extends SkillListBean {
    }
}
