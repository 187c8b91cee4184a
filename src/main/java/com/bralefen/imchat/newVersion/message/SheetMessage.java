package com.bralefen.imchat.newVersion.message;

/**
 * 约玩订单通知：订单与派单的状态变化；logicType 为所在的通知会话（17、18、19）
 */
public class SheetMessage {
    /**
     * 服务器下发的通知种类，如 update_accepted_list、no_data、disp_over
     */
    public String type;
    public int logicType;
    public String skillName;
    public String skillCover;
    public String dispId;
    public String orderId;
    public String orderNumHint;
    public String orderStatus;
    /**
     * 毫秒
     */
    public long time;
}
