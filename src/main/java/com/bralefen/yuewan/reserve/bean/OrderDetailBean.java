/*
 * Carries the full detail of one order on top of the BaseBean fields it extends. This covers ids
 * of the user, anchor and skill, prices, state, time strings, profile data and an optional
 * comment. Every field has a getter, and all but countdown have a setter. A private createMock
 * fills in a base sample, and each public factory starts from it and overwrites only status and
 * status_info, giving one sample order per state name. The nested CommentBean also implements
 * Serializable, which Java serialization requires because it is held in a field here.
 */
package com.bralefen.yuewan.reserve.bean;

import com.lidroid.xutils.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 约玩订单详情信息
 */

public class OrderDetailBean extends BaseBean implements Serializable {

    /**
     * Order id; the mock sets it to 1.
     */
    private int id;
    private String dcsn;
    private int uid;
    /**
     * Anchor id as an int; the mock sets 30000019.
     */
    private int anchor_id;
    private int user_skill_id;
    /**
     * Amounts are whole ints. Price, pay_price, discount and amount are stored separately, and
     * nothing here derives one from another.
     */
    private int price;
    /**
     * Machine state name such as "HAD_PAY" or "FINISHED", as the factories below set it.
     * status_info holds the text shown for that state.
     */
    private String status;
    private int is_comment;
    private String remark;
    /**
     * Time fields are kept as the strings received; nothing in this class parses them.
     */
    private String serviced_at;
    private String created_at;
    private String updated_at;
    private int times;
    private int time_len;
    private String pay_at;
    private String status_detail;
    private int order_from;
    private String service_name;
    private String service_time;
    private String unit;
    private String user_name;
    private String user_avatar;
    private int discount;
    /**
     * Quantity is a string, for example "1" in the mock. Its unit text is held separately in unit
     * and unit_hint.
     */
    private String num;
    private String status_info;
    /**
     * Null when no comment is attached. Serializing a bean whose comment is set needs CommentBean
     * to stay Serializable, or NotSerializableException is thrown.
     */
    private CommentBean comment;
    private String completed_at;
    private int is_fake;
    private String score_hint;
    private int score;
    private String unit_hint;
    private int age;
    private String gender;
    private int pay_price;
    private int amount;
    private String num_hint;
    /** Seconds left to pay an unpaid order. */
    private int countdown;
    private String status_text;

    /**
     * Base sample for every factory below. It sets status NEED_COMM with an info text that each
     * factory overwrites. Every field it does not set keeps its default of 0 or null.
     */
    private static OrderDetailBean createMock(){

        OrderDetailBean orderDetailBean = new OrderDetailBean();

        orderDetailBean.setId(1);

        orderDetailBean.setAnchor_id(30000019);

        orderDetailBean.setUser_name("测试用户");

        orderDetailBean.setUser_avatar("http://img.example/avatar/mock.png");

        orderDetailBean.setService_name("情感咨询");

        orderDetailBean.setService_time("12月07号 21:06");

        orderDetailBean.setPrice(60);

        orderDetailBean.setNum("1");

        orderDetailBean.setUnit("次");

        orderDetailBean.setRemark("无所谓");

        orderDetailBean.setStatus("NEED_COMM");

        orderDetailBean.setStatus_info("待确认");

        return orderDetailBean;
    }

    /**
     * Each factory calls createMock afresh, so it returns a new instance with status and
     * status_info set as a pair.
     */
    public static OrderDetailBean createCancelMock(){
        OrderDetailBean orderDetailBean = createMock();
        orderDetailBean.setStatus("CANCEL");
        orderDetailBean.setStatus_info("已取消");
        return orderDetailBean;
    }

    /**
     * Sample in the INIT state, with its own info text.
     */
    public static OrderDetailBean createInitMock(){
        OrderDetailBean orderDetailBean = createMock();
        orderDetailBean.setStatus("INIT");
        orderDetailBean.setStatus_info("待支付");
        return orderDetailBean;
    }

    /**
     * Sample in the HAD_PAY state.
     */
    public static OrderDetailBean createHadPayMock(){
        OrderDetailBean orderDetailBean = createMock();
        orderDetailBean.setStatus("HAD_PAY");
        orderDetailBean.setStatus_info("待确认");
        return orderDetailBean;
    }

    /**
     * Sample in the CONFIRMED state.
     */
    public static OrderDetailBean createConnfirmedMock(){
        OrderDetailBean orderDetailBean = createMock();
        orderDetailBean.setStatus("CONFIRMED");
        orderDetailBean.setStatus_info("待服务");
        return orderDetailBean;
    }

    /**
     * Sample in the UNDERWAY state.
     */
    public static OrderDetailBean createUnderwayMock(){
        OrderDetailBean orderDetailBean = createMock();
        orderDetailBean.setStatus("UNDERWAY");
        orderDetailBean.setStatus_info("进行中");
        return orderDetailBean;
    }

    /**
     * Same status as the base sample but with its own info text, which replaces the one createMock
     * set.
     */
    public static OrderDetailBean createNeedCommMock(){
        OrderDetailBean orderDetailBean = createMock();
        orderDetailBean.setStatus("NEED_COMM");
        orderDetailBean.setStatus_info("待评价");
        return orderDetailBean;
    }

    /**
     * Sample in the FINISHED state. No comment is attached, so getComment returns null.
     */
    public static OrderDetailBean createFinishMock(){
        OrderDetailBean orderDetailBean = createMock();
        orderDetailBean.setStatus("FINISHED");
        orderDetailBean.setStatus_info("已完成");
        return orderDetailBean;
    }

    /**
     * Sample in the APPEAL_SUCCESS state.
     */
    public static OrderDetailBean createAppealSuccessMock(){
        OrderDetailBean orderDetailBean = createMock();
        orderDetailBean.setStatus("APPEAL_SUCCESS");
        orderDetailBean.setStatus_info("已退款");
        return orderDetailBean;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDcsn() {
        return dcsn;
    }

    public void setDcsn(String dcsn) {
        this.dcsn = dcsn;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getAnchor_id() {
        return anchor_id;
    }

    public void setAnchor_id(int anchor_id) {
        this.anchor_id = anchor_id;
    }

    public int getUser_skill_id() {
        return user_skill_id;
    }

    public void setUser_skill_id(int user_skill_id) {
        this.user_skill_id = user_skill_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getServiced_at() {
        return serviced_at;
    }

    public void setServiced_at(String serviced_at) {
        this.serviced_at = serviced_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getTime_len() {
        return time_len;
    }

    public void setTime_len(int time_len) {
        this.time_len = time_len;
    }

    public String getPay_at() {
        return pay_at;
    }

    public void setPay_at(String pay_at) {
        this.pay_at = pay_at;
    }

    public String getStatus_detail() {
        return status_detail;
    }

    public void setStatus_detail(String status_detail) {
        this.status_detail = status_detail;
    }

    public int getOrder_from() {
        return order_from;
    }

    public void setOrder_from(int order_from) {
        this.order_from = order_from;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_time() {
        return service_time;
    }

    public void setService_time(String service_time) {
        this.service_time = service_time;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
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

    public String getCompleted_at() {
        return completed_at;
    }

    public void setCompleted_at(String completed_at) {
        this.completed_at = completed_at;
    }

    public int getIs_fake() {
        return is_fake;
    }

    public void setIs_fake(int is_fake) {
        this.is_fake = is_fake;
    }

    public String getScore_hint() {
        return score_hint;
    }

    public void setScore_hint(String score_hint) {
        this.score_hint = score_hint;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getUnit_hint() {
        return unit_hint;
    }

    public void setUnit_hint(String unit_hint) {
        this.unit_hint = unit_hint;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getPay_price() {
        return pay_price;
    }

    public void setPay_price(int pay_price) {
        this.pay_price = pay_price;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getNum_hint() {
        return num_hint;
    }

    public void setNum_hint(String num_hint) {
        this.num_hint = num_hint;
    }

    /**
     * The only accessor for countdown. With no setter, code in this class never changes it after
     * construction.
     */
    public int getCountdown() {
        return countdown;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    /**
     * A comment attached to an order: its text, an integer star value with a display hint, and a
     * list of label strings.
     */
    public static class CommentBean implements Serializable {

        private String content;
        /**
         * Stored as an integer; star_hint carries the text shown alongside it.
         */
        private int star;
        private String star_hint;

        private List<String> label;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getStar() {
            return star;
        }

        public void setStar(int star) {
            this.star = star;
        }

        public String getStar_hint() {
            return star_hint;
        }

        public void setStar_hint(String star_hint) {
            this.star_hint = star_hint;
        }

        /**
         * May be null. The stored list itself is returned, so changes made through it change this
         * bean.
         */
        public List<String> getLabel() {
            return label;
        }

        public void setLabel(List<String> label) {
            this.label = label;
        }
    }

}
