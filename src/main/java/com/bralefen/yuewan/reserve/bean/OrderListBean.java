package com.bralefen.yuewan.reserve.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * One page of orders, placed or served.
 */
public class OrderListBean extends BaseBean {

    private List<OrderBean> list;

    public List<OrderBean> getList() {
        return list;
    }

    public static class OrderBean {
        private int order_id;
        private int user_skill_id;
        private int uid;
        private int anchor_id;
        private String user_name;
        private String user_avatar;
        private String service_name;
        private String service_time;
        private String num;
        private int price;
        private String status;
        private String status_info;
        private CommentBean comment;

        public int getOrder_id() {
            return order_id;
        }

        public int getUser_skill_id() {
            return user_skill_id;
        }

        public int getUid() {
            return uid;
        }

        public int getAnchor_id() {
            return anchor_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public String getService_name() {
            return service_name;
        }

        public String getService_time() {
            return service_time;
        }

        public String getNum() {
            return num;
        }

        public int getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus_info() {
            return status_info;
        }

        public void setStatus_info(String status_info) {
            this.status_info = status_info;
        }

        public CommentBean getComment() {
            return comment;
        }

        public void setComment(CommentBean comment) {
            this.comment = comment;
        }
    }
}
