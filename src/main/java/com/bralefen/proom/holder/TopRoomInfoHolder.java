/*
 * Drives the top header of a room screen: room name or owner nickname, room ID, a follow or
 * collect button, a more menu and, for pr_mode 5 rooms, a live status with a running timer and the
 * owner's bean count. Room events reach onEvent, which sends them to bindRoomInfo, updateFromMic
 * or updateFromRoom; all three read the shared room data and write the views looked up in
 * onCreate, so onCreate must run before any event arrives. The timer is a MSG_TIMER message that
 * handleMessage re-posts every second, raising durationMillis, while lastLiveStatus decides when
 * durationMillis is reset from server times. Follow results go out on the event bus and come back
 * through onEventMainThread, and exit, minimize and auto-link choices from the more dialog reach
 * the host through IRoomInfoListener.
 */
package com.bralefen.proom.holder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.RecommendUser;
import com.bralefen.bean.chat.ChatCollectPrommBean;
import com.bralefen.bean.chat.ChatPRoomInComeBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.ProomCollectRequest;
import com.bralefen.detail.refactor.livefeature.share.ShareMgr;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.controller.ProomUiController;
import com.bralefen.proom.dialog.CloseRoomDialog;
import com.bralefen.proom.event.EventData;
import com.bralefen.proom.page.ProomData;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.bean.eventmessage.MicAnchorUpdateFollow;
import com.lidroid.xutils.BaseBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopRoomInfoHolder extends BaseViewHolder implements WeakHandler.IHandler {
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView followView;
    private TextView idView;
    private TextView actionView;
    private ImageView moreView;
    private ConstraintLayout topLayout;
    private IRoomInfoListener listener;
    private CloseRoomDialog closeRoomDialog;
    /**
     * Delivers MSG_TIMER messages back to handleMessage; it is built with this holder as its
     * callback.
     */
    private WeakHandler handler = new WeakHandler(this);

    private TextView beanCountView;
    private RelativeLayout rankLayout;
    private TextView timeView;
    private ImageView statusIcon;
    private LinearLayout rankContainer;
    private ConstraintLayout infoLayout;
    private TextView statusText;
    /**
     * Elapsed live time in milliseconds shown in timeView; set from server values on bind or on a
     * status change, then raised by 1000 on each timer tick.
     */
    private long durationMillis;
    /**
     * Live status seen by the last updateFromRoom or updateFromMic call; a repeat of the same live
     * status keeps the locally counted durationMillis instead of resetting it.
     */
    private String lastLiveStatus;

    /**
     * The what code of the one-second tick that handleMessage handles.
     */
    public static final int MSG_TIMER = 1;

    private ProomUiController uiController;

    public TopRoomInfoHolder(ProomUiController uiController, IRoomInfoListener listener) {
        this.uiController = uiController;
        this.listener = listener;
    }

    /**
     * Event 1 rebinds the whole header, event 2 applies mic layout data only when it carries an
     * extra room bean, and event 50 applies the room bean only while ProomData.syncRoomStatus is
     * on; other codes are ignored.
     */
    @Override
    public void onEvent(int event, EventData data) {
        if (event == 1) {
            bindRoomInfo();
        } else if (event == 2) {
            if (getRoomData().micLayoutBean != null && getRoomData().micLayoutBean.getExtra() != null) {
                updateFromMic(getRoomData().micLayoutBean);
            }
        } else if (event == 50) {
            if (ProomData.syncRoomStatus) {
                if (getRoomData().pRoomBean != null) {
                    updateFromRoom(getRoomData().pRoomBean);
                }
            }
        }
    }

    /**
     * Applies a room bean's live status to the pr_mode 5 header and does nothing in other modes or
     * when live_status is null. "not" and "offline" stop the timer and show fixed texts; any other
     * status counts as live and keeps the timer going.
     */
    private void updateFromRoom(PRoomBean info) {
        if (getRoomData().liveFeed != null && getRoomData().liveFeed.pr_mode == 5) {

            nicknameView.setText(getRoomData().liveFeed.owner_nickname);
            String liveStatus = info.live_status;
            if (liveStatus == null) {
                return;
            }
            // Default status drawable, replaced below only for the "not" status.
            setStatusDrawable(R.drawable.nQ);
            if ("not".equals(liveStatus)) {
                handler.removeMessages(MSG_TIMER);
                lastLiveStatus = liveStatus;
                setStatusDrawable(R.drawable.nZ);

                timeView.setText(getContext().getString(R.string.mH));
                statusIcon.setImageResource(R.drawable.ml);
            } else if ("offline".equals(liveStatus)) {
                handler.removeMessages(MSG_TIMER);
                lastLiveStatus = liveStatus;
                timeView.setText(getContext().getString(R.string.mI));
                statusIcon.setImageResource(R.drawable.ml);
            } else {
                // Elapsed time is recomputed only when the status differs from the previous one;
                // e.g. time 1000, live_start_time 400 and live_deduction_time 100 give (1000 - 400
                // - 100) * 1000 = 500000 ms.
                if (!liveStatus.equals(lastLiveStatus)) {
                    durationMillis = (info.time - info.live_start_time
                            - info.live_deduction_time) * 1000L;
                }
                // Queues a tick without clearing pending ones; handleMessage removes other pending
                // ticks when it re-posts, so a single tick stays queued after the first one fires.
                handler.sendEmptyMessageDelayed(MSG_TIMER, 1000);

                lastLiveStatus = liveStatus;

                statusIcon.setImageResource(R.drawable.mk);
            }
        }
    }

    /**
     * Same status handling as updateFromRoom, but for mic layout data. Outside pr_mode 5 it sets
     * the room name and ID from the extra bean and the feed instead. Callers must pass a bean
     * whose getExtra() is non-null, because both branches dereference it before any check.
     */
    private void updateFromMic(LiveMicLayoutBean bean) {
        if (getRoomData().liveFeed != null && getRoomData().liveFeed.pr_mode == 5) {

            nicknameView.setText(getRoomData().liveFeed.owner_nickname);
            String liveStatus = bean.getExtra().live_status;
            if (liveStatus == null) {
                return;
            }
            setStatusDrawable(R.drawable.nQ);
            if ("not".equals(liveStatus)) {
                handler.removeMessages(MSG_TIMER);
                lastLiveStatus = liveStatus;
                setStatusDrawable(R.drawable.nZ);

                timeView.setText(getContext().getString(R.string.mH));
                statusIcon.setImageResource(R.drawable.ml);
            } else if ("offline".equals(liveStatus)) {
                handler.removeMessages(MSG_TIMER);
                lastLiveStatus = liveStatus;
                timeView.setText(getContext().getString(R.string.mI));
                statusIcon.setImageResource(R.drawable.ml);
            } else {
                // The current time comes from the layout bean itself, while the start and
                // deduction times come from its extra bean.
                if (!liveStatus.equals(lastLiveStatus)) {
                    durationMillis = (bean.time - bean.getExtra().live_start_time
                            - bean.getExtra().live_deduction_time) * 1000L;
                }
                handler.sendEmptyMessageDelayed(MSG_TIMER, 1000);

                lastLiveStatus = liveStatus;

                statusIcon.setImageResource(R.drawable.mk);
            }
        } else {
            LiveFeed feed = getRoomData().liveFeed;
            nicknameView.setText(bean.getExtra().prname);

            if (feed != null) {
                // Shows beautiful_number when it is set and not "0", otherwise out_id, through the
                // same format string.
                if (!TextUtils.isEmpty(feed.beautiful_number) && !TextUtils.equals("0", feed.beautiful_number)) {
                    idView.setText(String.format(getContext().getString(R.string.nP), feed.beautiful_number));
                } else {
                    idView.setText(String.format(getContext().getString(R.string.nP), feed.out_id));
                }
            }
            if (bean != null && bean.getExtra() != null) {
                PRoomBean obj = bean.getExtra();
                // An entry under privilege key "12" replaces the ID text with the literal
                // "ID:99999999", overriding the text set just above.
                if (obj != null && obj.new_noble != null && obj.new_noble.my_privilege != null) {
                    NewNobleBean.PrivilegeBean bubble_privilege = obj.new_noble.my_privilege.get
                            ("12");
                    if (bubble_privilege != null) {
                        idView.setText("ID:99999999");
                    }
                }
            }

        }
    }

    /**
     * Places the drawable at the start of statusText at its intrinsic size and clears the other
     * three compound drawable slots.
     */
    private void setStatusDrawable(int id) {
        Drawable end = getContext().getResources().
                getDrawable(id);
        statusText.setCompoundDrawablesWithIntrinsicBounds(end, null, null, null);
    }

    /**
     * Fills the header from liveFeed and does nothing while liveFeed is null. The click listeners
     * set here capture this feed, so they act on the feed as of the last bind until bindRoomInfo
     * runs again.
     */
    private void bindRoomInfo() {
        LiveFeed feed = getRoomData().liveFeed;
        if (feed != null) {
            topLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(feed.beautiful_number) && !TextUtils.equals("0", feed.beautiful_number)) {
                idView.setText(String.format(getContext().getString(R.string.nP), feed.beautiful_number));
            } else {
                idView.setText(String.format(getContext().getString(R.string.nP), feed.out_id));
            }
            if (feed != null && feed.new_noble != null && feed.new_noble.my_privilege != null) {
                NewNobleBean.PrivilegeBean bubble_privilege = feed.new_noble.my_privilege.get
                        ("12");
                if (bubble_privilege != null) {
                    idView.setText("ID:99999999");
                }
            }
            // pr_mode 5 layout: owner nickname, rank area and bean count are shown, the action
            // text is hidden and the info block is indented 65 dp.
            if (getRoomData().liveFeed != null && getRoomData().liveFeed.pr_mode == 5) {
                idView.setTextColor(getContext().getResources().getColor(R.color.aP));
                nicknameView.setText(getRoomData().liveFeed.owner_nickname);

                // Posted so the widths are read after layout, because getWidth() returns 0 before
                // the first layout pass. Example at 1 px per dp on a 1080 px screen with a 60 px
                // avatar and a 30 px more icon: 1080 - 60 - 78 - 96 - 12 - 65 - 30 = 739 px.
                avatarView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cap the nickname width to the space left beside the other header views
                        int avatarWidth = avatarView.getWidth();
                        int leftMargin = DensityUtil.dpToPx(78);
                        int followViewWidth = moreView.getWidth();
                        int moreWidth = DensityUtil.dpToPx(24) + DensityUtil.dpToPx(31) +
                                DensityUtil.dpToPx(41);
                        int rightMargin = DensityUtil.dpToPx(12);
                        int width = BaseApplication.getContext().getResources().getDisplayMetrics()
                                .widthPixels - avatarWidth - leftMargin - moreWidth
                                - rightMargin - DisplayUtils.dipToPx(65) - followViewWidth;
                        nicknameView.setMaxWidth(width);
                    }
                });
                actionView.setVisibility(View.GONE);
                rankContainer.setVisibility(View.VISIBLE);
                rankLayout.setVisibility(View.VISIBLE);
                // The cast requires infoLayout's parent to be a LinearLayout. The margin is
                // changed on the existing params object without requestLayout, so it applies on
                // the next layout pass.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
                lp.leftMargin = DisplayUtils.dipToPx(65);
                beanCountView.setText(getRoomData().liveFeed.owner_bean_count + "");
                followView.setText(this.getContext().getString(R.string.dL));
                setStatusDrawable(R.drawable.nQ);
                if ("not".equals(getRoomData().liveFeed.live_status)) {
                    handler.removeMessages(MSG_TIMER);
                    timeView.setText(getContext().getString(R.string.mH));
                    setStatusDrawable(R.drawable.nZ);
                    statusIcon.setImageResource(R.drawable.ml);
                } else if ("offline".equals(getRoomData().liveFeed.live_status)) {
                    handler.removeMessages(MSG_TIMER);
                    timeView.setText(getContext().getString(R.string.mI));
                    statusIcon.setImageResource(R.drawable.ml);
                } else {
                    // Server duration is treated as seconds and turned into milliseconds; the
                    // label is filled at once and then counted up every second.
                    durationMillis = getRoomData().liveFeed.duration * 1000;
                    handler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                    statusIcon.setImageResource(R.drawable.mk);
                    timeView.setText(TimeUtils.formatDurationHmsFixed(durationMillis));
                }
            } else {
                idView.setTextColor(getContext().getResources().getColor(R.color.gw));
                nicknameView.setText(feed.pr_name);
                // pr_mode 6 hides the action text as mode 5 does, but without the mode 5 rank and
                // status extras.
                if (getRoomData().liveFeed != null && getRoomData().liveFeed.pr_mode == 6) {
                    actionView.setVisibility(View.GONE);
                } else {
                    actionView.setVisibility(View.VISIBLE);
                }
                rankLayout.setVisibility(View.GONE);
                rankContainer.setVisibility(View.GONE);
                followView.setText(this.getContext().getString(R.string.nI));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
                lp.leftMargin = DisplayUtils.dipToPx(20);
            }
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Mode 5 hides the button once the owner is followed and mode 6 once the room is
            // collected, and both hide it when the current user owns the room; other modes depend
            // on collected alone.
            if (getRoomData().liveFeed != null && getRoomData().liveFeed.pr_mode == 5) {
                followView.setVisibility((feed.is_followed || UserUtils.getUserId().equals(feed
                        .owner_uid)) ? View.GONE : View.VISIBLE);
            } else if (getRoomData().liveFeed != null && getRoomData().liveFeed.pr_mode == 6) {
                followView.setVisibility((feed.collected || UserUtils.getUserId().equals(feed.owner_uid)) ? View.GONE : View.VISIBLE);
            } else {
                followView.setVisibility(feed.collected ? View.GONE : View.VISIBLE);
            }
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When dismissGiftPanelIfShown returns true, the tap stops here.
                    if (uiController.dismissGiftPanelIfShown()) {
                        return;
                    }
                    // Mode 5 follows the owner. Other modes collect the room, send a logged-out
                    // user to login first and do nothing when the room is already collected; the
                    // login jump needs getContext() to be an Activity.
                    if (getRoomData().liveFeed != null && getRoomData().liveFeed.pr_mode == 5) {
                        followAnchor(feed.owner_uid, feed.relateid);
                    } else {
                        if (!feed.collected) {
                            if (!UserUtils.isLogin()) {
                                ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                                return;
                            }
                            collectRoom(feed);
                        }
                    }
                }
            });
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uiController.dismissGiftPanelIfShown()) {
                        return;
                    }
                    HLog.info("TopRoomInfoHolder", "--->showTopMoreDialog mMoreIv onClick");
                    showMoreDialog(feed, v);
                }
            });
        }
    }

    /**
     * Follows ownerUid with the feed's relateid. On errno 0 the button hides, a toast shows and a
     * MicAnchorUpdateFollow is posted, so subscribers such as onEventMainThread here hide their
     * follow button for that uid; a failure only toasts the server message.
     */
    private void followAnchor(String ownerUid, String feedid) {
        UserNetHelper.followUser(ownerUid, feedid, "", new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg,
                                  BaseBean rsp) {
                ToastUtils.showToastAndCancelPrevious(getContext(), errmsg, false);
            }

            @Override
            public void onResponse(BaseBean resp) {
                // Success is judged by errno 0 alone; any other response reaching onResponse
                // changes nothing.
                if (resp.errno == 0) {
                    followView.setVisibility(View.GONE);
                    ToastUtils.showToastAndCancelPrevious(getContext(), StringUtils.getFormattedString(R.string
                            .rk), false);
                    EventBusManager
                            .getInstance()
                            .getBus()
                            .post(new MicAnchorUpdateFollow(ownerUid, true));
                }
            }
        });
    }

    /**
     * Runs on the main thread and hides the follow button only for follow events about the current
     * room owner. Requires liveFeed.owner_uid to be non-null whenever liveFeed is present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MicAnchorUpdateFollow event) {
        if (event == null) {
            return;
        }
        if (event.isFollow()) {
            if (getRoomData().liveFeed != null && getRoomData().liveFeed.owner_uid.equals(event.getUid())) {
                followView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only in pr_mode 5: scans the income list for the owner's uid and shows that count; if
     * several items match, the last one wins. Requires income.mIncomeList to be non-null.
     */
    public void updateIncome(ChatPRoomInComeBean income) {
        if (getRoomData().liveFeed != null && getRoomData().liveFeed.pr_mode == 5) {
            for (ChatPRoomInComeBean.IncomeItem item : income.mIncomeList) {
                if (getRoomData().liveFeed != null && getRoomData().liveFeed.owner_uid.equals(item.uid)) {
                    beanCountView.setText(item.count + "");
                    beanCountView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The isRegistered guard keeps a repeated onCreate from registering the same subscriber twice.
     * Views are looked up here and must exist before any event, click or income update touches
     * them.
     */
    @Override
    public void onCreate(int type) {
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }

        topLayout = getView().findViewById(R.id.Ln);
        nicknameView = getView().findViewById(R.id.Ll);
        followView = getView().findViewById(R.id.KZ);
        // Fake bold thickens the strokes through the paint without needing a bold typeface.
        followView.getPaint().setFakeBoldText(true);
        idView = getView().findViewById(R.id.Lc);
        actionView = getView().findViewById(R.id.La);
        moreView = getView().findViewById(R.id.Li);
        infoLayout = (ConstraintLayout) findView(R.id.wN);
        statusText = (TextView) findView(R.id.Lb);

        timeView = (TextView) findView(R.id.KU);
        rankLayout = (RelativeLayout) findView(R.id.Gv);
        statusIcon = (ImageView) findView(R.id.KW);
        beanCountView = (TextView) findView(R.id.Gu);
        rankContainer = (LinearLayout) findView(R.id.KV);

        avatarView = (ImageView) findView(R.id.wq);
    }

    /**
     * Each tick clears pending ticks, schedules the next one a second later, adds 1000 ms and
     * redraws; e.g. 59000 ms becomes 60000 ms. The loop ends only when a "not" or "offline" status
     * or onDestroy removes the message.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_TIMER) {
            handler.removeMessages(MSG_TIMER);
            handler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
            durationMillis += 1000;
            timeView.setText(TimeUtils.formatDurationHmsFixed(durationMillis));
        }
    }

    /**
     * Unregisters from the bus, stops the timer and drops the listener, so dialog callbacks after
     * destruction skip their host calls.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        handler.removeMessages(MSG_TIMER);
        listener = null;
    }

    /**
     * Passes the room's autoLinkEnabled flag to setAutoLinkState on every show.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (getRoomData().autoLinkEnabled) {
            setAutoLinkState(true);
        } else {
            setAutoLinkState(false);
        }
    }

    public void setAutoLinkState(boolean autoLinkState) {

    }

    /**
     * A count of -1 leaves both texts untouched; otherwise the compact count goes to both
     * actionView and statusText. The null check on actionView skips calls made before onCreate.
     */
    public void setDisplayCount(long count) {
        if (actionView != null && count != -1) {
            String result = NumberUtils.formatCountCompact(count);
            actionView.setText(result);
            statusText.setText(result);
        }
    }

    /**
     * Collects feed.publicroom and does nothing for a null feed. On success it toasts, posts a
     * RecommendUser marked as collected for that room id and hides the follow button.
     */
    public void collectRoom(final LiveFeed feed) {
        if (feed != null) {
            ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

                @Override
                public void onAsyncResponse(BaseBean response) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg,
                                      BaseBean rsp) {
                    // This errno posts the same collected event as success, but the follow button
                    // stays visible.
                    if (errno == 1099) {// 已经收藏
                        ToastUtils.showToastRes(BaseApplication.getContext(), R.string.bT);
                        RecommendUser user = new RecommendUser();
                        user.setPrid(feed.publicroom);
                        user.setCollect(true);
                        EventBusManager.getInstance().getBus().post(user);
                    } else {
                        ToastUtils.showToastText(BaseApplication.getContext(), errmsg);
                    }
                }

                @Override
                public void onResponse(BaseBean resp) {

                    if (resp != null && resp.errno == 0) {
                        ToastUtils.showToastRes(BaseApplication.getContext(), R.string.bU);
                        RecommendUser user = new RecommendUser();
                        user.setPrid(feed.publicroom);
                        user.setCollect(true);
                        EventBusManager.getInstance().getBus().post(user);

                        followView.setVisibility(View.GONE);
                    }
                }

            };
            ProomCollectRequest.collectProom(feed.publicroom, listener);
        }
    }

    /**
     * Returns early without room data. One CloseRoomDialog is created lazily and reused, with its
     * texts and listener reset on every open.
     */
    private void showMoreDialog(final LiveFeed feed, View view) {
        ProomData proomData = getRoomData();
        if (proomData == null) {
            return;
        }
        if (closeRoomDialog == null) {
            closeRoomDialog = new CloseRoomDialog(this.getContext());
        }
        if (proomData.isOwner()) {
            closeRoomDialog.setMainText(StringUtils.getFormattedString(R.string.bP));
        } else if (proomData.isOnMic) {
            closeRoomDialog.setMainText(StringUtils.getFormattedString(R.string.bP));
        } else {
            closeRoomDialog.setMainText(StringUtils.getFormattedString(R.string.bP));
        }
        closeRoomDialog.setSubText(StringUtils.getFormattedString(R.string.bQ));

        closeRoomDialog.setOnCloseRoomDialogListener(new CloseRoomDialog.OnCloseRoomDialogListener() {

            // Minimize reaches the host as onStateChanged(1), not through onMinimize.
            @Override
            public void onMinimize() {
                HLog.info("TopRoomInfoHolder", "--->TopRoomInfoHolder onMinimize");
                if (listener != null) {
                    listener.onStateChanged(1);
                }
            }

            @Override
            public void onExit() {
                HLog.info("TopRoomInfoHolder", "TopRoomInfoHolder onExit");
                if (listener != null) {
                    // Exit becomes an auto-link with scene "CloseRoomDialog" when the feed is
                    // auto-link, a link is in progress and canAutoLink allows it; otherwise the
                    // host gets onExit.
                    if (getRoomData().liveFeed != null && proomData.liveFeed.isAutoLink() && proomData.isOnLinking() && proomData.canAutoLink()) {
                        listener.onAutoLink("CloseRoomDialog");
                    } else {
                        listener.onExit();
                    }
                }
            }

            @Override
            public void onShare() {
                // Share is skipped when the tap only closes the gift panel.
                if (uiController.dismissGiftPanelIfShown()) {
                    return;
                }
                ShareMgr.create((Activity) getContext()).share(getRoomData().liveFeed);
            }
        });
        closeRoomDialog.show();
    }

    /**
     * Callbacks to the host screen for room actions raised from the header and its more dialog.
     */
    public interface IRoomInfoListener {
        public void onMinimize();

        public void onStateChanged(int state);

        public void onCollected(ChatCollectPrommBean bean);

        public void onAutoLink(String scene);

        public void onExit();

        public void onOpenUrl(String url);
    }
}
