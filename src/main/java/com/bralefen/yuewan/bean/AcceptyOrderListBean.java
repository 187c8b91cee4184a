/*
 * Holds a list of entries, each pairing two int ids, one for a demand and one for a skill, with
 * display strings for status, status detail, skill cover, skill name, an order-count hint, a
 * creation-time hint and free text. Both classes are plain getter/setter holders with no checks or
 * conversion, so ints read 0 and strings null until set.
 */
package com.bralefen.yuewan.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class AcceptyOrderListBean extends BaseBean {
    /**
     * Null until setList runs; getList hands back the same list object, so edits made through it
     * change this bean.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested, so entries can be created on their own without an AcceptyOrderListBean.
     */
    public static class ListBean {
        private int demand_id;
        /**
         * disp_status and disp_status_info are kept as given; nothing here maps status codes to
         * text.
         */
        private String disp_status;
        private String disp_status_info;
        private String skill_cover;
        private String order_num_hint;
        private String create_time_hint;
        private String skill_name;
        private String text;
        private int skill_id;

        public int getSkill_id() {
            return skill_id;
        }

        public void setSkill_id(int skill_id) {
            this.skill_id = skill_id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getSkill_name() {
            return skill_name;
        }

        public void setSkill_name(String skill_name) {
            this.skill_name = skill_name;
        }

        public String getSkill_cover() {
            return skill_cover;
        }

        public void setSkill_cover(String skill_cover) {
            this.skill_cover = skill_cover;
        }

        public String getOrder_num_hint() {
            return order_num_hint;
        }

        public void setOrder_num_hint(String order_num_hint) {
            this.order_num_hint = order_num_hint;
        }

        public String getCreate_time_hint() {
            return create_time_hint;
        }

        public void setCreate_time_hint(String create_time_hint) {
            this.create_time_hint = create_time_hint;
        }


        public int getDemand_id() {
            return demand_id;
        }

        public void setDemand_id(int demand_id) {
            this.demand_id = demand_id;
        }

        public String getDisp_status() {
            return disp_status;
        }

        public void setDisp_status(String disp_status) {
            this.disp_status = disp_status;
        }

        public String getDisp_status_info() {
            return disp_status_info;
        }

        public void setDisp_status_info(String disp_status_info) {
            this.disp_status_info = disp_status_info;
        }
    }
}
