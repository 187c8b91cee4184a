/*
 * Drives a room section holding two activity widgets, a notice icon and a three-slot ranking
 * strip. Event 1 sends a join-room request, and the reply may open the notice dialog; event 31
 * refreshes the widgets, the notice icon's visibility and the ranking. Each widget refresh
 * reschedules itself through a WeakHandler message 1 every 30 seconds until onDestroy removes it.
 * Late network replies are dropped unless the holder is not destroyed and still shows the same
 * relateid or publicroom. onCreate must run before any event or click, since it binds the views
 * and creates the handler.
 */
package com.bralefen.proom.holder;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.bean.RoomNoticeInfoNew;
import com.bralefen.proom.controller.ProomUiController;
import com.bralefen.proom.event.EventData;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.yuewan.bean.RankRoomBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.WidgetActivityView;
import com.lidroid.xutils.BaseBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the rank strip and notice icon, and as the WeakHandler
 * callback that receives the periodic refresh message.
 */
public class MiddlerRoomHolder extends BaseViewHolder implements View.OnClickListener, WeakHandler.IHandler {
    private ConstraintLayout rankLayout;
    private WeakHandler handler;
    /**
     * True from onDestroy until the next onCreate; the async callbacks and showNoticeDialog read
     * it so a torn-down holder opens no dialog.
     */
    private boolean destroyed=false;
    private ImageView noticeIcon;
    /**
     * Built on the first showNoticeDialog and reused after that with a new content view each time;
     * onDestroy dismisses it and sets it back to null.
     */
    private CustomBaseDialog noticeDialog=null;
    private RoundedImageView rankAvatarFirst, rankAvatarSecond, rankAvatarThird;
    private MiddlerClickListener clickListener;
    private WidgetActivityView widgetA, widgetB;
    /**
     * Copied from the feed on event 31; when false, loadRoomRank hides the strip and sends no
     * request.
     */
    private boolean showRank;
    private ProomUiController uiController;

    public MiddlerRoomHolder(ProomUiController uiController, MiddlerClickListener clickListener) {
        this.uiController = uiController;
        this.clickListener = clickListener;
    }

    /**
     * Owner callbacks; onRoomEnter gets the current liveFeed, which may be null, when the rank
     * strip is tapped.
     */
    public interface MiddlerClickListener {
        void onRoomEnter(LiveFeed feed);
        void onNoticeSet(String title, String notice);
    }

    @Override
    public void onEvent(int type, EventData data) {
        // Any event type other than 1 or 31 is ignored.
        switch (type) {
            case 1:
                LiveFeed feed = getRoomData().liveFeed;
                if (feed != null) {
                    // The reply can ask for the notice dialog; see handleJoinResponse.
                    requestJoinRoom(feed.relateid, feed.publicroom, uiController.getProomData().from);
                }
                break;
            case 31:
                feed = getRoomData().liveFeed;
                refreshWidgets(feed);
                if(feed != null){
                    // INVISIBLE rather than GONE keeps the icon's space in the layout when the
                    // feed hides the notice.
                    noticeIcon.setVisibility(feed.is_show_notice ? View.VISIBLE : View.INVISIBLE);
                    showRank = feed.is_show_rank;
                    loadRoomRank(getRoomData().liveFeed.publicroom);
                }
                break;
        }
    }

    /**
     * Pushes the feed's room ids and author uid to both widgets, using an empty uid when author is
     * null. A null feed skips the widget update but still reschedules.
     */
    private void refreshWidgets(LiveFeed feed){
        if(feed != null){
            if(widgetA != null){
                widgetA.setVisibility(View.VISIBLE);
                widgetA.updateWidgetViewData("b", "room", feed.publicroom, feed.relateid, feed.author != null ? feed.author.uid : "");
            }
            if(widgetB != null){
                widgetB.setVisibility(View.VISIBLE);
                widgetB.updateWidgetViewData("a", "room", feed.publicroom, feed.relateid, feed.author != null ? feed.author.uid : "");
            }
        }

        // Any pending message 1 is removed first so only one 30-second timer exists, and
        // handleMessage calls back here, which makes the refresh repeat. The handler is null after
        // onDestroy, so a late call stops the loop.
        if(handler != null){
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1,30*1000);
        }
    }

    @Override
    public void onDestroy(){
        // Set before teardown so callbacks that arrive meanwhile already see it.
        destroyed = true;
        if(noticeDialog != null){
            noticeDialog.dismiss();
            noticeDialog = null;
        }
        super.onDestroy();
        // Removing message 1 ends the refresh loop, and nulling the handler keeps a later
        // refreshWidgets from starting it again.
        handler.removeMessages(1);
        handler = null;
    }

    @Override
    public void onCreate(int position) {
        // Views are bound here before any event arrives, because onEvent, the click paths and
        // showRankAvatars use them with no null checks.
        widgetB = (WidgetActivityView) findView(R.id.Id);
        widgetA = (WidgetActivityView) findView(R.id.Ie);
        noticeIcon = (ImageView) findView(R.id.wq);
        rankLayout = (ConstraintLayout) findView(R.id.tl);
        rankAvatarFirst = (RoundedImageView) findView(R.id.Jo);
        rankAvatarSecond = (RoundedImageView) findView(R.id.Jp);
        rankAvatarThird = (RoundedImageView) findView(R.id.Jq);
        emptyRankView = (ImageView) findView(R.id.Jr);
        rankLayout.setOnClickListener(this);
        noticeIcon.setOnClickListener(this);
        handler = new WeakHandler(this);
        destroyed = false;
    }

    @Override
    public void onClick(View v) {
        // In both cases, a tap that only closes an open gift panel does nothing else.
        switch (v.getId()) {
            case R.id.tl:
                if(uiController.dismissGiftPanelIfShown()){
                    return;
                }
                if (clickListener != null) {
                    clickListener.onRoomEnter(getRoomData().liveFeed);
                }
                break;
            case R.id.wq:
                if(uiController.dismissGiftPanelIfShown()){
                    return;
                }
                if(getRoomData().liveFeed != null) {
                    loadRoomNotice(getRoomData().liveFeed.publicroom);
                }
                break;
        }
    }

    /**
     * Shows or hides the strip from showRank, then fetches the ranking for publicRoom.
     */
    private void loadRoomRank(String publicRoom) {
        if(!showRank){
            rankLayout.setVisibility(View.INVISIBLE);
            return;
        }else{
            rankLayout.setVisibility(View.VISIBLE);
        }
        // Only onResponse acts. Async and failure callbacks do nothing, so a failed request leaves
        // the previous avatars on screen.
        HttpNetHelper.rankRoom(publicRoom, new ModelRequestListener<List<RankRoomBean>>() {
            @Override
            public void onAsyncResponse(List<RankRoomBean> rankRoomBeans) {
                handleRankAsync(rankRoomBeans);
            }

            @Override
            public void onResponse(List<RankRoomBean> rankRoomBeans) {
                handleRankResponse(rankRoomBeans);
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, List<RankRoomBean> rankRoomBeans) {
                handleRankFailure(error, errno, message, rankRoomBeans);
            }

            public void handleRankAsync(List<RankRoomBean> rankRoomBeans) {

            }

            public void handleRankResponse(List<RankRoomBean> rankRoomBeans) {
                showRankAvatars(rankRoomBeans);
            }

            public void handleRankFailure(HttpError error, int errno, String message, List<RankRoomBean> rankRoomBeans) {

            }
        });
    }

    private ImageView emptyRankView;
    /**
     * Hides all three slots, then shows one per list entry in order; entries past index 2 are
     * ignored. A null or empty list shows emptyRankView instead. For example, a two-entry list
     * shows the first and second slots, keeps the third GONE and hides the empty view.
     */
    public void showRankAvatars(List<RankRoomBean> rankRoomBeans) {
        rankAvatarFirst.setVisibility(View.GONE);
        rankAvatarSecond.setVisibility(View.GONE);
        rankAvatarThird.setVisibility(View.GONE);
        if (rankRoomBeans != null && rankRoomBeans.size() > 0) {
            emptyRankView.setVisibility(View.GONE);
            for (int i = 0; i < rankRoomBeans.size(); i++) {
                RankRoomBean rankRoomBean = rankRoomBeans.get(i);
                if (i == 0) {
                    rankAvatarFirst.setVisibility(View.VISIBLE);
                    // An entry whose noble privilege map holds key "12" gets the fixed drawable
                    // instead of its avatar; the same rule applies to each slot.
                    if (rankRoomBean != null && rankRoomBean.new_noble != null && rankRoomBean.new_noble.my_privilege != null && rankRoomBean.new_noble.my_privilege.get("12") != null) {
                        FrescoImageLoader.getInstance().loadResourceId(rankAvatarFirst, R.drawable.rd);
                    } else {
                        FrescoImageLoader.getInstance().loadRoundedImage(rankAvatarFirst, rankRoomBean.getAvatar());
                    }
                } else if (i == 1) {
                    rankAvatarSecond.setVisibility(View.VISIBLE);
                    if (rankRoomBean != null && rankRoomBean.new_noble != null && rankRoomBean.new_noble.my_privilege != null && rankRoomBean.new_noble.my_privilege.get("12") != null) {
                        FrescoImageLoader.getInstance().loadResourceId(rankAvatarSecond, R.drawable.rd);
                    } else {
                        FrescoImageLoader.getInstance().loadRoundedImage(rankAvatarSecond, rankRoomBean.getAvatar());
                    }
                } else if (i == 2) {
                    rankAvatarThird.setVisibility(View.VISIBLE);
                    if (rankRoomBean != null && rankRoomBean.new_noble != null && rankRoomBean.new_noble.my_privilege != null && rankRoomBean.new_noble.my_privilege.get("12") != null) {
                        FrescoImageLoader.getInstance().loadResourceId(rankAvatarThird, R.drawable.rd);
                    } else {
                        FrescoImageLoader.getInstance().loadRoundedImage(rankAvatarThird, rankRoomBean.getAvatar());
                    }
                }
            }
        }else{
            emptyRankView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells the server the user joined the room through channelOfEnterRoom; only the success reply
     * is used.
     */
    private void requestJoinRoom(final String relateId, final String publicRoom, String channelOfEnterRoom) {
        HttpNetHelper.requestUserJoinRoom(relateId, publicRoom, channelOfEnterRoom, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean responseInfo) {
                handleJoinAsync(responseInfo);
            }

            @Override
            public void onResponse(BaseBean responseInfo) {
                handleJoinResponse(responseInfo);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg, BaseBean responseInfo) {
                handleJoinFailure(httpError, errno, errmsg, responseInfo);
            }

            public void handleJoinAsync(BaseBean responseInfo){

            }

            public void handleJoinResponse(BaseBean responseInfo){
                // data is parsed as a JSON object, and only is_show_dialog true leads further. A
                // parse error is logged and the reply is dropped.
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.data);
                        if(jsonObject.optBoolean("is_show_dialog")){
                            // The notice is loaded only if the holder still shows the same
                            // relateid and is not destroyed, so a reply for an earlier room is
                            // ignored.
                            if (getRoomData() != null && getRoomData().liveFeed != null && relateId.equals(getRoomData().liveFeed.relateid) && !destroyed) {
                                loadRoomNotice(publicRoom);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void handleJoinFailure(HttpError httpError, int errno, String errmsg, BaseBean responseInfo){

            }
        });
    }

    /**
     * Fetches the notice for publicRoom and shows it in the dialog. A body that fails to parse and
     * a failed request both fall back to the default text, but a null or empty body shows nothing.
     */
    private void loadRoomNotice(final String publicRoom) {
        HttpNetHelper.requestRoomNotice(publicRoom, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean responseInfo) {
                handleNoticeAsync(responseInfo);
            }

            @Override
            public void onResponse(BaseBean responseInfo) {
                handleNoticeResponse(responseInfo);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg, BaseBean responseInfo) {
                handleNoticeFailure(httpError, errno, errmsg, responseInfo);
            }

            public void handleNoticeAsync(BaseBean responseInfo){

            }

            public void handleNoticeResponse(BaseBean responseInfo){
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.data)) {
                    // As with the join reply, the reply counts only while the same publicroom is
                    // shown and the holder is alive.
                    if (getRoomData() != null && getRoomData().liveFeed != null && publicRoom.equals(getRoomData().liveFeed.publicroom) && !destroyed) {
                        boolean hasError = false;
                        try {
                            // Any exception from parsing or reading the fields, including a null
                            // result, sets hasError, so the dialog opens with the default texts
                            // instead.
                            RoomNoticeInfoNew noticeInfo = JSONUtils.fromJson(RoomNoticeInfoNew.class, responseInfo.data);
                            showNoticeDialog(noticeInfo.getTitle(), noticeInfo.getContent());
                        }catch (Exception e){
                            e.printStackTrace();
                            hasError = true;
                        }

                        if(hasError){
                            showNoticeDialog(null,null);
                        }
                    }
                }
            }

            public void handleNoticeFailure(HttpError httpError, int errno, String errmsg, BaseBean responseInfo){
                if (getRoomData() != null && getRoomData().liveFeed != null && publicRoom.equals(getRoomData().liveFeed.publicroom) && !destroyed) {

                    //如果加载房间公告接口链接失败则显示默认的弹层
                    showNoticeDialog(null, null);
                }
            }
        });
    }

    /**
     * An empty title or notice is replaced by default text chosen by isLiveMode. In live mode the
     * title is a room-notice heading and the text points to the host; otherwise the title
     * introduces the room's gameplay and the text points to the host on the mic.
     */
    private void showNoticeDialog(String title, String notice) {
        if (getRoomData() == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            if (getRoomData().isLiveMode()) {
                title = "房间公告";
            } else {
                title = "房间玩法介绍";
            }
        }
        if (TextUtils.isEmpty(notice)) {
            if (getRoomData().isLiveMode()) {
                notice = "欢迎回家，有任何问题请咨询主播哦～";
            } else {
                notice = "欢迎回家，有任何问题请咨询麦上主持哦～";
            }
        }

        // The icon's context is used both for inflating and for building the dialog; nothing is
        // shown once destroyed.
        if (noticeIcon != null && noticeIcon.getContext() != null && !destroyed) {
            LayoutInflater inflater = LayoutInflater.from(noticeIcon.getContext());
            View noticeView = inflater.inflate(R.layout.dr, null);
            TextView noticeTitle = noticeView.findViewById(R.id.le);
            TextView noticeContent = noticeView.findViewById(R.id.kl);
            if (noticeTitle != null && noticeContent != null) {
                noticeTitle.setText(title);
                noticeContent.setText(notice);

                // Created once, centered at 288 by 300 dp; later calls only swap in the newly
                // inflated content view.
                if (noticeDialog == null) {
                    noticeDialog = HJDialogBuilder.create(noticeIcon.getContext())
                            .setTheme(R.style.cW)
                            .setGravity(Gravity.CENTER)
                            .setWidth(DisplayUtils.dpToPx(288f))
                            .setHeight(DisplayUtils.dpToPx(300f))
                            .build();
                }
                noticeDialog.setContentView(noticeView);
                noticeDialog.show();
            }
        }
    }

    /**
     * The only message this class sends is 1, so each message refreshes the widgets, and that
     * refresh schedules the next one.
     */
    @Override
    public void handleMessage(Message msg) {
        refreshWidgets(getRoomData().liveFeed);
    }
}
