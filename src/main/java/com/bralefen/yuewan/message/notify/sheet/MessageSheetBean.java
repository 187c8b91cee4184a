package com.bralefen.yuewan.message.notify.sheet;

/**
 * One notification row as parsed from the list response. The status fields hold state names looked
 * up through the Constants enums.
 */
public class MessageSheetBean {

    public String id;
    public String order_id;//订单id
    public String order_status;//订单状态
    public String disp_id;//调度id
    public String disp_status;//调度状态
    public String disp_status_info;//调度状态文案
    public String skill_name;//技能名
    public String skill_cover;//技能封面
    public String text;
    public String button_text;//按钮文案
    public String need_op;//是否可操作
    public int is_op;//是否可操作
    public String order_num_hint;//订单号提示
    public String create_time_hint;//创建时间提示
    public String created_at;
    public String updated_at;
    public String uid;
}
