package com.bralefen.proom.holder;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BossSeatUserInfoBean;
import com.bralefen.bean.chat.ChatPRoomInComeBean;
import com.bralefen.bean.chat.DynamicSeatChat;
import com.bralefen.bean.chat.ProomBossSeatBean;
import com.bralefen.bean.chat.SwitchMusicBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.yuewan.message.chat.group.RoomEmotionBean;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for mic holders. Every method is a no-op or returns null, so subclasses override only the
 * messages they handle.
 */
public abstract class IBaseMicHolder extends BaseViewHolder {

    /**
     * 获取连麦视频视图列表。
     *
     * @return 连麦视频视图列表。
     */
    public List<LinkVideoView> getLinkVideoViews() {
        // Defaults to null, meaning no video views. Callers must treat null as an empty set.
        return null;
    }


    public List<LinkVideoView> getVideoViews() {
        return getLinkVideoViews();
    }

    /**
     * 处理进场聊天消息
     *
     * @param chat 进场消息
     */
    public void onIncomeChat(ChatPRoomInComeBean chat) {

    }

    /**
     * 处理动态座位聊天消息
     *
     * @param chat 动态座位消息
     */
    public void onDynamicSeat(DynamicSeatChat chat) {

    }

    /**
     * 处理boss位聊天消息
     *
     * @param chat boss座位消息
     */
    public void onBossSeat(ProomBossSeatBean chat) {

    }


    /**
     * 处理背景音聊天消息
     *
     * @param chat 背景音乐切换通知
     */
    public void onSwitchMusic(SwitchMusicBean chat) {

    }

    /**
     * 表情通知
     *
     * @param bean 表情消息
     */
    public void onEmotion(RoomEmotionBean bean) {
    }

    /**
     * 处理布局内容。
     *
     * @param contents 内容列表。
     */
    public void onContents(List<ContentsBean> contents) {

    }

    /**
     * 处理 JSON 消息。
     *
     * @param json 消息内容。
     */
    public void onJson(JSONObject json) {

    }

    /**
     * 处理 JSON 请求。
     *
     * @param json JSON 请求。
     * @return JSON 结果。
     * @throws JSONException 解析失败时抛出。
     */
    public JSONObject handleJsonRequest(JSONObject json) throws JSONException {
        // Null means this holder has no answer for the request.
        return null;
    }

    /**
     * 处理 JSON 响应。
     *
     * @param json JSON 响应。
     * @return JSON 结果。
     * @throws JSONException 解析失败时抛出。
     */
    public JSONObject handleJsonResponse(JSONObject json) throws JSONException {
        // Null means this holder has no answer for the response.
        return null;
    }

    /**
     * 处理 JSON 事件。
     *
     * @param json JSON 事件。
     */
    public void onJsonEvent(JSONObject json) {

    }


    /**
     * Callbacks for link state, seats, permissions and video views. Seat indexes are the same ones
     * passed to onPermissionChanged.
     */
    public interface OnMicLinkListener {

        /**
         * 连麦状态改变。
         *
         * @param isLinked    连麦状态。
         * @param description 描述。
         */
        void onLinkStatus(boolean isLinked, String description);

        /**
         * 座位改变。
         *
         * @param seat 座位下标。
         */
        void onSeatChanged(int seat);

        /**
         * 连麦主播加入。
         *
         * @param audienceBean 连麦主播。
         */
        void onAnchorLinked(AuchorBean audienceBean);

        /**
         * 连麦主播离开。
         *
         * @param audienceBean 连麦主播。
         */
        void onAnchorUnlinked(AuchorBean audienceBean);

        /**
         * 权限改变。
         *
         * @param permission 权限。
         * @param index      座位。
         * @param lock       是否锁定。
         * @param silence    是否静音。
         */
        void onPermissionChanged(PRoomPermission permission, int index, boolean lock, boolean silence);

        /**
         * 连麦重置。
         */
        void onLinkReset();

        /**
         * 连麦消息。
         *
         * @param message 连麦消息。
         */
        void onLinkMessage(String message);

        /**
         * 连麦 JSON 消息。
         *
         * @param json 连麦 JSON 消息。
         */
        void onLinkJson(JSONObject json);

        /**
         * 视频视图准备完毕。
         */
        void onVideoViewsReady(List<LinkVideoView> videoViews);

        /**
         * 申请上某个座位。
         */
        void onApplySeat(boolean apply, String seatId);

        /**
         * 座位被点击：position 座位下标，enable 座位是否可上。
         */
        void onSeatAction(ProomUser user, int position, boolean isLeft, boolean enable);

        void onUserClick(AuchorBean user);

        void onAnchorClick(String uid);

        /**
         * 同步数据变化，changedData 为关注的 key 的新值，没有时为 null。
         */
        void onSyncChanged(JSONObject changedData);

        void onBossSeatClick(BossSeatUserInfoBean bean);

        /**
         * 麦位布局高度变化。
         */
        void onLayoutHeightChanged(int height);
    }
}
