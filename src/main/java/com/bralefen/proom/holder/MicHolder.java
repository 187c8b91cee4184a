/*
 * Connects the room's sync data to a virtual seat layout and reports seat events back to the room.
 * onCreate builds a ProomLayoutManager, publishes it on the room data, and hooks up the volume and
 * gift listeners. handleEvent and applySyncData handle incoming data in two steps. Seat, music and
 * link-id state are updated at once. The layout parse and per-key sync work is then handed to a
 * ProomJobWorker task, whose onComplete swaps or refreshes the root view inside container.
 * Boss-seat state comes from pushes and from a helper request repeated through WeakHandler
 * messages, emotions play per sender in order, and onDestroy unregisters, stops the boss poll and
 * releases the manager.
 */
package com.bralefen.proom.holder;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.MusicBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.chat.BossSeatUserInfoBean;
import com.bralefen.bean.chat.ChatPRoomInComeBean;
import com.bralefen.bean.chat.DynamicSeatChat;
import com.bralefen.bean.chat.ProomBossSeatBean;
import com.bralefen.bean.chat.SwitchMusicBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomLiveView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomMusicView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomRadioGroup;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.env.AppEnv;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.proom.ProomDataCenter;
import com.bralefen.proom.ProomJobWorker;
import com.bralefen.proom.ProomLayoutListener;
import com.bralefen.proom.ProomLayoutManager;
import com.bralefen.proom.ProomLayoutUtils;
import com.bralefen.proom.SyncChangedData;
import com.bralefen.proom.bean.BigBossBean;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.proom.bean.ProomUsers;
import com.bralefen.proom.dialog.BossSeatDialog;
import com.bralefen.proom.dialog.BossSeatTipDialog;
import com.bralefen.proom.event.EventData;
import com.bralefen.proom.holder.helper.MicHolderHelper;
import com.bralefen.proom.model.GiftModel;
import com.bralefen.proom.model.LinkModel;
import com.bralefen.proom.view.ProomPowerSeatView;
import com.bralefen.proom.virtualview.ProomBaseView;
import com.bralefen.proom.virtualview.ProomImageView;
import com.bralefen.proom.virtualview.ProomLabelView;
import com.bralefen.proom.virtualview.ProomLottieAnimView;
import com.bralefen.proom.virtualview.ProomMuteButton;
import com.bralefen.proom.virtualview.ProomRootView;
import com.bralefen.proom.virtualview.ProomSeatView;
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.message.chat.group.EmoticonBean;
import com.bralefen.yuewan.message.chat.group.RoomEmotionBean;
import com.pelmevio.xinyuan.WishGiftEvent;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.SyncValue;
import com.prinono.zego.widgets.LinkVideoView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages posted on handler come back through handleMessage, which acts on the MSG_ constants
 * declared below.
 */
public class MicHolder extends IBaseMicHolder implements WeakHandler.IHandler {

    /**
     * Log tag passed to HLog when the seat layout view is removed and when an emotion has no pag
     * hash.
     */
    public static String tag = "micholder_tag";
    public static final int MSG_SHOW_TIP_OPEN = 1;
    /**
     * Message codes dispatched in handleMessage: countdown tick, hide tip, show the boss-seat
     * dialog, and reload boss-seat info.
     */
    public static final int MSG_SEAT_COUNTDOWN = 1001;
    public static final int MSG_HIDE_TIP = 1002;
    public static final int MSG_SHOW_BOSS_TIP = 1003;
    public static final int MSG_LOAD_BOSS_SEAT = 1004;
    /**
     * 240 * 1000 = 240000 ms, i.e. four minutes. handleBigBoss posts MSG_LOAD_BOSS_SEAT with this
     * delay after every response, so boss info is polled at this interval until onDestroy removes
     * the message.
     */
    public static final int BOSS_SEAT_DELAY_MS = 240 * 1000;
    /**
     * Created in onCreate and set to null in onDestroy. Background tasks can finish after destroy,
     * so every use checks it for null first.
     */
    private ProomLayoutManager layoutManager;
    /**
     * Current top-level view of the parsed layout inside container. It is removed and replaced
     * whenever a sync result carries change code 1.
     */
    private View rootView;
    /**
     * Looked up by id in onCreate. It hosts rootView and the temporary find-anchor animation, and
     * is set to null in onDestroy so late task results stop at their container check.
     */
    private ViewGroup container;

    /**
     * Set by setLayoutMode, and overwritten from liveFeed.layout_type in handleEvent type 1 when
     * pr_mode is 5 or 6.
     */
    private int layoutType;
    /**
     * Pixel offset handed to LinkVideoView.bindContent. It is reset to 0 for pr_mode 5 and 6.
     */
    private int offset;
    /**
     * Copy of liveFeed.pr_mode from handleEvent type 1. A value of 4 turns on micMode and a value
     * of 5 shows liveView.
     */
    private int prMode = 0;
    private ProomLiveView liveView = null;
    /**
     * True only while pr_mode is 4. In that mode getSeatRect answers every uid with the music
     * view's avatar, and sync results bind the music view of seat "0".
     */
    private boolean micMode = false;
    /**
     * Parsed from the "info" string of a host-sent p_sleep value and shown on the music view after
     * a layout rebuild in micMode.
     */
    private MusicBean music = null;
    /**
     * Cached music view of seat "0", filled lazily by applySyncChanges or getSeatRect and released
     * in onDestroy.
     */
    private ProomMusicView musicView = null;
    /**
     * Boss-seat countdown in seconds, set from boss info, pushes and the helper's countdown
     * callback. handleMessage acts only on the values 0 and 30.
     */
    private int countDown;

    /**
     * Receives every outward callback: seat applies, user and anchor clicks, layout height and
     * sync changes.
     */
    private IBaseMicHolder.OnMicLinkListener linkListener;

    public MicHolder(IBaseMicHolder.OnMicLinkListener linkListener) {
        super();
        this.linkListener = linkListener;
    }

    /**
     * Registered on the layout manager in onCreate. Only seat apply, seat action and user click
     * are forwarded; the other callbacks do nothing.
     */
    private ProomLayoutListener layoutListener = new ProomLayoutListener() {
        @Override
        public void onLinkControl(LinkControlBean linkControlBean) {

        }

        @Override
        public void onSeatClick(String seatId) {

        }

        @Override
        public void onSeatLongClick(String seatId) {

        }

        @Override
        public void onApplySeat(String seatId) {
            // A seat id that is null or empty is dropped. Otherwise the apply goes out with the
            // flag true.
            if (TextUtils.isEmpty(seatId)) {
                return;
            }
            if (linkListener != null) {
                linkListener.onApplySeat(true, seatId);
            }
        }

        @Override
        public void onUserLocation(ProomUser proomUser, Rect rect) {

        }

        @Override
        public void onSeatAction(int position, boolean isLeft, boolean enable) {
            if (linkListener != null) {
                // No user object is available here, so null is passed along with the seat
                // position, side and enable flag.
                linkListener.onSeatAction(null, position, isLeft, enable);
            }
        }

        @Override
        public void onStreamChanged(String key, ProomDyStreamBean bean) {

        }

        @Override
        public void onUserClick(ProomUser proomUser) {
            // Clicks on an empty seat, or on a seat whose user bean is missing, are ignored.
            if (proomUser == null || proomUser.getUser() == null) {
                return;
            }
            if (linkListener != null) {
                linkListener.onUserClick(proomUser.getUser());
            }
        }
    };

    /**
     * Uid last marked as linking by setSeatLinkState. Each call with isLink false resets it to
     * null, so after onContents it reflects only the last room user processed: users A (linked)
     * then B (not linked) leaves it null.
     */
    private String pendingUid = null;

    /**
     * Boss-seat widget. Each use checks it for null and skips the view work when it is absent.
     */
    private ProomPowerSeatView bossSeatView;

    /**
     * Targets of onSwitchMusic and applyPermission. Each entry gets the same music bean or
     * permission.
     */
    private List<LinkVideoView> linkVideoViews = new ArrayList<>();

    /**
     * Latest boss-seat holder, from handleBigBoss or an onBossSeat push. handleMessage compares
     * its uid with the current user.
     */
    private BossSeatUserInfoBean bossSeatInfo;
    private String bossRule;
    /**
     * Cover views keyed by anchor uid, filled in playFindAnchor and cleared in onDestroy.
     */
    private Map<String, ProomVideoCoverView> coverViews = new HashMap<>();
    /**
     * Created in onCreate with a listener that forwards open clicks and countdown ticks. It runs
     * the boss info request and is released in onDestroy.
     */
    private MicHolderHelper helper;

    /**
     * Per-sender FIFO of emotions waiting for that sender's cover view to finish playing. Entries
     * are added in onEmotion and drained by emotionListener.onEmotionFinished.
     */
    private Map<String, Queue> emotionQueues = new HashMap<>();
    private TextView tipView;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Mic state of the pr_mode 5 anchor seat, read after each sync. The volume listener animates
     * liveView only while this is true.
     */
    boolean micOpen = true;
    /**
     * Pixel height from a dimension resource. getAvailableHeight adds it to the design height, and
     * refreshLayoutSize subtracts it from the layout height.
     */
    private int topOffset = (int) DisplayUtils.getDimension(R.dimen.bu);
    /**
     * Status bar height read once, when the holder is constructed.
     */
    private int statusBarHeight = DisplayUtils.getStatusBarHeight(AppEnv.getContext());

    /**
     * Sets each seated user's linking flag from whether that user's uid appears as a content
     * author. A null or empty list clears every seat's linking flag through resetLayout instead.
     */
    @Override
    public void onContents(List<ContentsBean> contents) {
        if (contents == null || contents.size() <= 0) {
            resetLayout();
            return;
        }
        // Collects author uids into a set so the lookups below are by membership. Entries missing
        // the content, the author or the uid are skipped.
        Set<String> uids = new HashSet<>();
        for (int i = 0; i < contents.size(); i++) {
            ContentsBean bean = contents.get(i);
            if (bean == null || bean.getContent() == null
                    || bean.getContent().getAuthor() == null
                    || TextUtils.isEmpty(bean.getContent().getAuthor().getUid())) {
                continue;
            }
            uids.add(bean.getContent().getAuthor().getUid());
        }
        // Loops over room users rather than contents, so seated users without content are
        // explicitly unset. Example: authors {A} with users A and B gives A true and B false.
        if (getRoomData().proomUsers != null && getRoomData().proomUsers.getUsers().size() > 0) {
            for (int i = 0; i < getRoomData().proomUsers.getUsers().size(); i++) {
                ProomUser proomUser = getRoomData().proomUsers.getUsers().get(i);
                if (proomUser == null || proomUser.getUser() == null) {
                    continue;
                }
                String uid = proomUser.getUser().getUid();
                if (TextUtils.isEmpty(uid)) {
                    continue;
                }
                if (uids.contains(uid)) {
                    setSeatLinkState(uid, true);
                } else {
                    setSeatLinkState(uid, false);
                }
            }
        }
    }

    /**
     * Maps the uid to its seat key through the data center and sets that seat's linking flag. The
     * key is passed on unchecked, even when the uid has no seat.
     */
    private void setSeatLinkState(String uid, boolean isLink) {
        if (layoutManager != null && layoutManager.getDataCenter() != null) {
            String key = layoutManager.getDataCenter().getSeatForUid(uid);
            layoutManager.setSeatLinking(key, isLink);
            if (isLink) {
                pendingUid = uid;
            } else {
                pendingUid = null;
            }
        }
    }

    /**
     * Unsets the linking flag of pendingUid. setSeatLinkState also resets pendingUid to null.
     */
    private void clearPendingSeat() {
        if (!TextUtils.isEmpty(pendingUid)) {
            setSeatLinkState(pendingUid, false);
        }
    }

    /**
     * Clears every seat's linking flag and forgets pendingUid. It does nothing when there is no
     * layout manager.
     */
    private void resetLayout() {
        if (layoutManager != null) {
            layoutManager.clearSeatLinking();
            pendingUid = null;
        }
    }

    /**
     * Hands the object to the data center's registerSyncIds. It is skipped before onCreate and
     * after onDestroy, when there is no manager.
     */
    @Override
    public void onJson(JSONObject object) {
        if (layoutManager != null) {
            layoutManager.getDataCenter().registerSyncIds(object);
        }
    }

    @Override
    public void onJsonEvent(JSONObject event) {
    }

    /**
     * Answers a request with the data center's getSyncSubset for it, or null when no manager
     * exists.
     */
    @Override
    public JSONObject handleJsonRequest(JSONObject request) throws JSONException {
        if (layoutManager != null) {
            return layoutManager.getDataCenter().getSyncSubset(request);
        }
        return null;
    }

    /**
     * Needs an Activity context for the manager's handleResponse. A non-Activity or null context,
     * or no manager, yields null.
     */
    @Override
    public JSONObject handleJsonResponse(JSONObject response) throws JSONException {
        if (layoutManager != null) {
            if (getContext() != null) {
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    if (activity != null) {
                        return layoutManager.handleResponse(activity, response);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Applies a layout JSON carrying root.setter. Parsing and data-center updates run in
     * doInBackground, then onComplete swaps in the new root view. The result is always built with
     * change code 1 unless the manager is gone.
     */
    private void applyLayoutSetter(JSONObject layoutJson) {
        ProomJobWorker.submit(new JobWorker.Task() {
            @Override
            public Object doInBackground() {
                return loadLayout();
            }

            @Override
            public void onComplete(Object result) {
                applyLayout((SyncChangedData) result);
            }

            public SyncChangedData loadLayout() {
                getRoomData().getHostUid();
                SyncChangedData syncData = new SyncChangedData();
                if (layoutManager == null) {
                    return null;
                }
                // Takes the setter object at root.setter.
                JSONObject setter = layoutJson.optJSONObject("root").optJSONObject("setter");
                // Only a setter named "root" clears and re-parses the manager. Any other setter is
                // still stored under p_layout below.
                if (isRootLayout(setter)) {
                    // Sets the design width from prop.layout.w, when present, before the manager
                    // is cleared and parsed.
                    applyLayoutWidth(setter);
                    layoutManager.clear();
                    try {
                        // A parse failure is logged and swallowed, and the method still goes on to
                        // return change code 1.
                        ProomLayoutManager.Companion.parse(getContext(), setter, layoutManager);
                    } catch (Throwable error) {
                        Log.e("proom-error", "parse-error", error);
                    }
                }
                ProomDataCenter center = layoutManager.getDataCenter();
                // p_layout is always recorded as a changed key. Its data is attached only when the
                // data center reports p_layout as a sync key.
                syncData.addChangedKey("p_layout");
                if (center.isSyncKey("p_layout")) {
                    syncData.putChangedData("p_layout", setter);
                }
                center.putSyncObject("p_layout", setter, false);
                center.notifyRefresh();
                // 1: 重建根布局
                syncData.setChangeCode(1);
                return syncData;
            }

            // Code 1 replaces the root view and resizes container; code 2 only refreshes the
            // existing layout; any other code does nothing.
            public void applyLayout(SyncChangedData syncChangedData) {
                if (syncChangedData == null) {
                    return;
                }
                int change = syncChangedData.getChangeCode();
                if (change == 1) {
                    if (layoutManager != null) {
                        ProomRootView newRootView = layoutManager.getRootView();
                        // Returning here when container is gone, as it is after onDestroy, keeps a
                        // late result from touching released views.
                        if (container == null) {
                            return;
                        }
                        // The old root is removed before the new one is added, so container holds
                        // a single layout view.
                        container.removeView(rootView);
                        HLog.log(tag, "移除麦序布局");
                        if (newRootView != null) {
                            newRootView.applyLayoutParams();
                            rootView = Objects.requireNonNull(newRootView).getView();
                            container.addView(rootView);

                            // Container height becomes the layout height minus its own top margin.
                            // Example: a 900 px layout with a 100 px margin gives 800 px. The cast
                            // requires container's parent to give it RelativeLayout params.
                            RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                            rootParams.height = layoutManager.getLayoutHeight() - rootParams.topMargin;
                            container.setLayoutParams(rootParams);
                        } else {
                            HLog.log("proom-new", "onComplete rootView is null");
                        }
                        // After the refresh, refreshLayoutSize reports the new layout height to
                        // the listener.
                        layoutManager.refresh();
                        refreshLayoutSize();
                    }
                } else if (change == 2) {
                    if (layoutManager != null) {
                        layoutManager.refresh();
                    }
                }
            }
        });
    }

    /**
     * Type 1 applies liveFeed's room mode, type 3 applies the sync data stored on the room, and
     * type 50 applies a MultiSyncData carried in the event. Type 2 and unknown types are ignored.
     */
    @Override
    public void handleEvent(int type, EventData data) {
        switch (type) {
            case 1:
                if (getRoomData().liveFeed != null) {
                    // Modes 5 and 6 take the layout type from the feed and drop any offset set
                    // through setLayoutMode.
                    if (getRoomData().liveFeed.pr_mode == 5 || getRoomData().liveFeed.pr_mode == 6) {
                        layoutType = getRoomData().liveFeed.layout_type;
                        offset = 0;
                    }
                    prMode = getRoomData().liveFeed.pr_mode;
                    if (prMode == 4) {
                        micMode = true;
                    } else {
                        micMode = false;
                    }
                    // Mode 5 shows liveView with the feed cover and seat box. The click reports
                    // the host uid, or the feed owner_uid when the host uid is empty.
                    if (prMode == 5) {
                        liveView.setVisibility(View.VISIBLE);
                        liveView.setData(getRoomData().liveFeed.pr_cover, getRoomData().liveFeed.seat_box, UserUtils.getUid().equals(getRoomData().getHostUid()), getRoomData().getHostUid(), false);
                        liveView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (linkListener != null) {
                                    if (!TextUtils.isEmpty(getRoomData().getHostUid())) {
                                        linkListener.onAnchorClick(getRoomData().getHostUid());
                                    } else {
                                        linkListener.onAnchorClick(getRoomData().liveFeed.owner_uid);
                                    }
                                }
                            }
                        });
                    } else {
                        liveView.setVisibility(View.GONE);
                    }
                    // Seat offset is 52 dp, or 68 dp in mode 5. It is set through the companion,
                    // so one value covers every layout manager.
                    if (getRoomData().liveFeed.pr_mode != 5) {
                        ProomLayoutManager.Companion.setSeatOffset(DisplayUtils.dip2px(52f));
                    } else {
                        ProomLayoutManager.Companion.setSeatOffset(DisplayUtils.dip2px(68f));
                    }
                }
                break;
            case 2:
                break;
            case 3:
                applySyncData(getRoomData().syncData);
                break;
            case 50:
                // Only a MultiSyncData payload is applied. Other payload types fall through
                // silently.
                if (data != null && data.data != null
                        && data.data instanceof MultiSyncData) {
                    MultiSyncData multiSyncData = (MultiSyncData) data.data;
                    applySyncData(multiSyncData);
                }

                break;
        }
    }

    /**
     * Restyles the nickname label "nicheng_" + seat of every user in the data center. The shader
     * is cleared first, then a gradient is added when the user's new_noble privileges contain key
     * "9" but not key "12".
     */
    private void applyNobleGradient() {
        if (layoutManager == null) {
            return;
        }
        List<ProomUser> proomUsers = layoutManager.getDataCenter().getUsers();
        for (ProomUser proomUser : proomUsers) {
            AuchorBean bean = proomUser.getUser();
            if (bean == null) {
                continue;
            }
            String seatIndex = layoutManager.getDataCenter().getSeatForUid(bean.uid);

            ProomLabelView nickView = (ProomLabelView) layoutManager.getViewMap().get("nicheng_" + seatIndex);
            ProomImageView avatarView = (ProomImageView) layoutManager.getViewMap().get("touxiang_" + seatIndex);
            TextView textView = null;
            if (nickView != null) {
                textView = (nickView).getTextView();
                // Clearing the shader first means a label whose user no longer qualifies, or a
                // label now showing another user, drops the old gradient.
                textView.getPaint().setShader(null);
            }
            if (bean.new_noble != null) {
                NewNobleBean.PrivilegeBean anchorPrivilege = bean.new_noble.my_privilege.get("9");
                NewNobleBean.PrivilegeBean rpPrivilege = bean.new_noble.my_privilege.get("12");
                if (anchorPrivilege != null && rpPrivilege == null) {
                    if (textView != null) {
                        // Three color stops at 0, 0.5 and 1 across a horizontal gradient.
                        int colors[] = {Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};
                        float stps[] = {0.0f, 0.5f, 1.0f};
                        // Gradient end x is character count times text size. Example: 6 characters
                        // at 36 px end at 216 px. CLAMP keeps the last color past that point.
                        float sizeX = textView.getPaint().getTextSize();
                        float sizeY = textView.getText().length() * sizeX;
                        LinearGradient lgShader = new LinearGradient(0f, 0f, sizeY, 0, colors, stps, Shader.TileMode.CLAMP);
                        textView.getPaint().setShader(lgShader);
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus after onCreate registers the holder. Events without
     * a receiver uid are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WishGiftEvent event) {
        if (event == null || TextUtils.isEmpty(event.receiverUid)) {
            return;
        }
        refreshShiwola(event.receiverUid);
    }

    /**
     * Shows the "shiwola_" + seat animation for the uid. It is skipped in live mode, for an empty
     * uid, or when the uid has no seat.
     */
    private void refreshShiwola(String uid) {
        if (layoutManager == null) {
            return;
        }
        if (getRoomData().isLiveMode()) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        String index = layoutManager.getDataCenter().getSeatForUid(uid);
        if (TextUtils.isEmpty(index)) {
            return;
        }
        ProomLottieAnimView animView = (ProomLottieAnimView) layoutManager.getViewMap().get("shiwola_" + index);
        if (animView != null) {
            animView.show(true);
            // Once the animation for the pending find-anchor uid is shown, findAnchorUid is
            // cleared so later syncs do not show it again.
            if (TextUtils.equals(uid, getRoomData().findAnchorUid)) {
                getRoomData().findAnchorUid = "";
            }
        }
    }

    /**
     * First updates data-center identity, music from p_sleep, and seats plus myLinkId from p_user
     * on the calling thread. Then it submits a task for the layout and the generic sync keys.
     */
    private void applySyncData(MultiSyncData multiSyncData) {
        {
            //同步p_sleep数据
            ProomDataCenter center = this.layoutManager != null ? layoutManager.getDataCenter() : null;
            if (center != null) {
                center.setAuthorId(getRoomData().getHostUid());
                center.setLiveId(getRoomData().liveId);
                if (getRoomData().hostUser != null) {
                    layoutManager.getDataCenter().setAuthorId(getRoomData().hostUser.getUid());
                }
                layoutManager.getDataCenter().init();
            }
            // p_sleep and p_user are applied only when isFrom confirms the value came from the
            // host uid.
            SyncValue sleepSync = multiSyncData.get("p_sleep");

            if (sleepSync != null && sleepSync.isFrom(getRoomData().getHostUid())) {
                ProomDataCenter dataCenter = this.layoutManager != null ? layoutManager.getDataCenter() : null;
                if (dataCenter != null) {
                    dataCenter.setAuthorId(getRoomData().getHostUid());
                    dataCenter.setLiveId(getRoomData().liveId);
                    if (getRoomData().hostUser != null) {
                        layoutManager.getDataCenter().setAuthorId(getRoomData().hostUser.getUid());
                    }
                    layoutManager.getDataCenter().init();
                    JSONObject bodyJson = sleepSync.getValue();
                    if (bodyJson != null) {
                        // The "info" field is a JSON string that is parsed into the MusicBean.
                        String info = bodyJson.optString("info");
                        if (info != null) {
                            music = JSONUtils.fromJson(MusicBean.class, info);
                        }
                    }
                }
            }

            /**
             * p_user 麦序
             */
            SyncValue userSync = multiSyncData.get("p_user");
            if (userSync != null && userSync.isFrom(getRoomData().getHostUid())) {
                ProomDataCenter dataCenter = this.layoutManager != null ? layoutManager.getDataCenter() : null;
                if (dataCenter != null) {
                    dataCenter.setAuthorId(getRoomData().getHostUid());
                    dataCenter.setLiveId(getRoomData().liveId);
                    if (getRoomData().hostUser != null) {
                        layoutManager.getDataCenter().setAuthorId(getRoomData().hostUser.getUid());
                    }
                    layoutManager.getDataCenter().init();
                    List<String> uids;
                    // A p_user value with content replaces the seat users. A value without content
                    // calls updateUsers(false, null).
                    if (userSync.hasValue()) {
                        ProomUsers users = userSync.parse(ProomUsers.class);
                        uids = dataCenter.updateUsers(true, users);
                    } else {
                        uids = dataCenter.updateUsers(false, null);
                    }
                    if (uids.size() > 0) {
                        for (String uid : uids) {

                        }
                    }
                    // The value is parsed again to find the current user's own entry. If that user
                    // is not seated, myLinkId stays "" and that is stored.
                    ProomUsers users = userSync.parse(ProomUsers.class);
                    String myLinkId = "";

                    if (users != null) {
                        if (users.getUsers() != null) {
                            List<ProomUser> us = users.getUsers();
                            if (us != null) {
                                for (int i = 0; i < us.size(); i++) {
                                    ProomUser u = us.get(i);
                                    if (u != null && u.getUser() != null) {
                                        AuchorBean auchorBean = u.getUser();
                                        if (TextUtils.equals(UserUtils.getUid(), auchorBean.uid)) {
                                            myLinkId = u.getLink_id();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    getRoomData().myLinkId = myLinkId;
                }
            }
        }
        // The task's doInBackground does the parsing and data-center writes, and onComplete
        // applies the resulting SyncChangedData to the views.
        ProomJobWorker.submit(new JobWorker.Task() {
            @Override
            public Object doInBackground() {
                return loadSyncData();
            }

            @Override
            public void onComplete(Object result) {
                applySyncChanges((SyncChangedData) result);
            }

            public SyncChangedData loadSyncData() {
                // Like p_sleep and p_user, p_layout is applied only when it came from the host
                // uid.
                String source = getRoomData().getHostUid();
                final Map<String, SyncValue> syncMap = multiSyncData.getAll();
                SyncChangedData syncData = new SyncChangedData();
                // Reads the field once, so the rest of the task keeps one manager reference even
                // if onDestroy sets the field to null meanwhile.
                ProomLayoutManager manager = layoutManager;
                if (manager == null) {
                    return null;
                }
                //heavy work
                {
                    SyncValue syncValue1 = multiSyncData.get("p_layout");
                    boolean needRefreshLayout = false;
                    if (syncValue1 != null && syncValue1.isFrom(source)) {
                        if (syncValue1.hasValue()) {
                            // A layout value needs an Activity context to parse. Without one the
                            // task returns the still-empty result early.
                            Activity context = (Activity) getContext();
                            if (context == null) {
                                return syncData;
                            }
                            JSONObject body = syncValue1.getValue();
                            //exclude seat layout
                            if (isRootLayout(body)) {
                                applyLayoutWidth(body);
                                manager.clear();
                                try {
                                    ProomLayoutManager.Companion.parse(context, body, manager);
                                    needRefreshLayout = true;
                                } catch (Throwable error) {
                                    Log.e("proom-error", "parse-error", error);
                                }

                            }
                        }
                    }
                    ProomDataCenter center = manager.getDataCenter();
                    boolean needHandleSync = false;
                    // Values are filtered by their type through isSyncKey. Their data is attached
                    // to the result only when the key itself is also a sync key.
                    for (SyncValue value : syncMap.values()) {
                        if (!center.isSyncKey(value.getType())) {
                            continue;
                        }
                        needHandleSync = true;
                        String key = value.getKey();
                        syncData.addChangedKey(key);
                        if (center.isSyncKey(key)) {
                            syncData.putChangedData(key, value.getValue());
                        }
                        // A value with content is stored under its key, and a value without
                        // content removes the key from the data center.
                        if (value.hasValue()) {
                            center.putSyncObject(key, value.getValue(), false);
                        } else {
                            center.removeSyncKey(key);
                        }
                    }
                    // With no matching value the task returns null and onComplete does nothing.
                    // That includes the case where a layout was parsed here.
                    if (needHandleSync) {
                        if (needRefreshLayout) {
                            center.notifyRefresh();
                            // 1: 重建根布局
                            syncData.setChangeCode(1);
                            return syncData;
                        } else {
                            // Without a rebuild, each changed key is notified on its own rather
                            // than refreshing the whole data center.
                            for (String key : syncData.getChangedKeys()) {
                                center.notifyKeyChanged(key);
                            }
                            // 2: 只刷新已有布局
                            syncData.setChangeCode(2);
                            return syncData;
                        }
                    }
                }
                return null;
            }

            // Swaps or refreshes the layout, binds the music view in micMode, reports changed
            // data, mirrors the mode 5 anchor seat onto liveView, then re-runs the shiwola and
            // noble-gradient updates.
            public void applySyncChanges(SyncChangedData syncChangedData) {
                if (syncChangedData == null) {
                    return;
                }
                int change = syncChangedData.getChangeCode();
                if (change == 1) {
                    if (layoutManager != null) {
                        ProomRootView newRootView = layoutManager.getRootView();
                        if (container == null) {
                            return;
                        }
                        container.removeView(rootView);
                        HLog.log(tag, "移除麦序布局");
                        if (newRootView != null) {
                            newRootView.applyLayoutParams();
                            rootView = Objects.requireNonNull(newRootView).getView();
                            container.addView(rootView);

                            RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                            rootParams.height = layoutManager.getLayoutHeight() - rootParams.topMargin;
                            container.setLayoutParams(rootParams);
                        } else {
                            HLog.log("proom-new", "onComplete rootView is null");
                        }
                        layoutManager.refresh();
                        refreshLayoutSize();
                    }
                    // In micMode the music view comes from seat "0". A missing music uid or avatar
                    // is filled from the feed owner; otherwise the music's values overwrite the
                    // feed owner fields. Example: an empty music uid with owner_uid U sets the
                    // music uid to U.
                    if (micMode) {
                        if (layoutManager != null) {
                            ProomSeatView proomSeatView = layoutManager.getSeatView("0");
                            if (proomSeatView != null && proomSeatView.getMusicHolder() != null) {
                                if (proomSeatView.getMusicHolder().getMusicView() != null) {
                                    musicView = proomSeatView.getMusicHolder().getMusicView();
                                    if (music != null && musicView != null) {
                                        musicView.setVisibility(View.VISIBLE);
                                        musicView.setMusic(music);
                                        if (TextUtils.isEmpty(music.getUid()) && getRoomData().liveFeed != null) {
                                            music.setUid(getRoomData().liveFeed.owner_uid);
                                        } else if (getRoomData().liveFeed != null) {
                                            getRoomData().liveFeed.owner_uid = music.getUid();
                                        }
                                        if (TextUtils.isEmpty(music.getAvatar()) && getRoomData().liveFeed != null) {
                                            music.setAvatar(getRoomData().liveFeed.owner_avatar);
                                        } else if (getRoomData().liveFeed != null) {
                                            getRoomData().liveFeed.owner_avatar = music.getAvatar();
                                        }
                                        // The click builds an AuchorBean from the music uid and
                                        // avatar, plus the feed owner's nickname when the feed
                                        // exists.
                                        musicView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (linkListener != null) {
                                                    AuchorBean bean = new AuchorBean();
                                                    bean.uid = music.getUid();
                                                    if (getRoomData().liveFeed != null) {
                                                        bean.nickname = getRoomData().liveFeed.owner_nickname;
                                                    }
                                                    bean.avatar = music.getAvatar();
                                                    linkListener.onUserClick(bean);
                                                }
                                            }
                                        });
                                    }
                                }

                            }
                        }
                    }
                } else if (change == 2) {
                    if (layoutManager != null) {
                        layoutManager.refresh();
                    }
                }
                if (linkListener != null) {
                    // The listener gets the changed data only when isDataChanged reports true, and
                    // null otherwise.
                    linkListener.onSyncChanged(syncChangedData.isDataChanged() ? syncChangedData.getChangedData() : null);
                }
                // In mode 5 the anchor's seat is hidden, and its mic state, mute icons and
                // "huxideng_0" animation are copied onto liveView. Any exception is printed and
                // ignored.
                if (getRoomData().liveFeed != null && getRoomData().liveFeed.pr_mode == 5) {
                    try {
                        String pikey = layoutManager.getDataCenter().getSeatForUid(getRoomData().getAnchorUid());
                        if (!TextUtils.isEmpty(pikey)) {
                            ProomSeatView bigbossseat = layoutManager.getSeatView(pikey);

                            if (bigbossseat != null && bigbossseat.getContentView() != null) {
                                micOpen = bigbossseat.getContentView().isMicOn();
                                ProomMuteButton muteButton;
                                String onStr = null;
                                String offStr = null;
                                // The "jingyinanniu_0" entry is cast only after an instanceof
                                // check. Otherwise both icon sources stay null.
                                if (layoutManager.getViewMap().get("jingyinanniu_0") != null &&
                                        layoutManager.getViewMap().get("jingyinanniu_0") instanceof ProomMuteButton) {
                                    muteButton = (ProomMuteButton) layoutManager.getViewMap().get("jingyinanniu_0");
                                } else {
                                    muteButton = null;
                                }
                                if (muteButton != null) {
                                    onStr = muteButton.props.getOnSrc();
                                    offStr = muteButton.props.getOffSrc();
                                }
                                if (liveView != null) {
                                    liveView.setMute(!micOpen, onStr, offStr);
                                }
                                // INVISIBLE keeps the seat's space in the layout while liveView
                                // shows the anchor.
                                bigbossseat.setVisibility(View.INVISIBLE);
                            }
                        }
                        ProomLottieAnimView view = (ProomLottieAnimView) layoutManager.getViewMap().get("huxideng_0");
                        if (view != null) {
                            String url = view.props.getUrl();
                            if (liveView != null) {
                                liveView.loadLottie(url);
                                liveView.setAnimationVisible(view.getVisible());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every sync retries the pending find-anchor animation, since the target may only
                // now be seated.
                String uid = getRoomData().findAnchorUid;
                refreshShiwola(uid);
                applyNobleGradient();
            }
        });
    }

    /**
     * Registers with EventBus unless already registered, and wires the boss-seat helper. It finds
     * the views, creates the layout manager, then installs the volume and gift listeners.
     */
    @Override
    public void onCreate(int type) {
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }

        helper = new MicHolderHelper(getContext());
        // An open click forwards onBossSeatClick with null. Each countdown tick stores the seconds
        // and posts MSG_SEAT_COUNTDOWN for handleMessage.
        helper.setClickListener(new BossSeatDialog.OnClickListener() {
            @Override
            public void onOpenClick(BossSeatUserInfoBean bossSeatUserInfoBean) {
                if (linkListener != null) {
                    linkListener.onBossSeatClick(null);
                }
            }

            @Override
            public void onCountDown(int second) {
                countDown = second;
                //更改倒计时
                handler.sendEmptyMessage(MSG_SEAT_COUNTDOWN);
            }
        });
        container = (ViewGroup) findView(R.id.tk);
        liveView = (ProomLiveView) findView(R.id.GX);
        // liveView starts visible. handleEvent type 1 hides it unless pr_mode is 5.
        liveView.setVisibility(View.VISIBLE);

        layoutManager = ProomLayoutManager.Companion.create();
        // The manager is published on the room data before init and listener setup.
        getRoomData().layoutManager = layoutManager;
        layoutManager.init();
        layoutManager.setListener(layoutListener);
        // A volume above 1 counts as speaking. Example: {A: 0, B: 5} marks A's seat silent and B's
        // speaking. In mode 5 the feed owner's volume also starts or stops liveView's animation,
        // but only while micOpen.
        getLinkModel().setVolumeListener(new LinkModel.ILinkModelVolumeListener() {
            @Override
            public void onAudioVolume(Map<String, Integer> volumes) {
                if (volumes == null) {
                    return;
                }
                for (String uid : volumes.keySet()) {
                    // Each uid is handled inside its own try, so one failing entry does not stop
                    // the rest of the loop.
                    try {
                        if (getRoomData().liveFeed != null && getRoomData().liveFeed.pr_mode == 5 && TextUtils.equals(getRoomData().liveFeed.owner_uid, uid)) {
                            if (liveView != null) {
                                if (volumes.get(uid) > 1 && micOpen) {
                                    liveView.startAnimation();
                                } else {
                                    liveView.stopAnimation();
                                }
                            }
                        }
                        if (TextUtils.isEmpty(uid)) {
                            continue;
                        }
                        if (layoutManager == null) {
                            continue;
                        }
                        String index = layoutManager.getDataCenter().getSeatForUid(uid);
                        if (TextUtils.isEmpty(index)) {
                            continue;
                        }
                        ProomSeatView bigBossSeat = layoutManager.getSeatView(index);
                        if (bigBossSeat != null) {
                            bigBossSeat.setSpeaking(volumes.get(uid) > 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // 向礼物模块提供麦位位置
        getGiftModel().setMicListener(micListener);
    }

    /**
     * Stores the layout type and offset; the theme argument is not used.
     */
    public void setLayoutMode(int layoutType, int theme, int offset) {
        this.layoutType = layoutType;
        this.offset = offset;
    }

    /**
     * True only for a non-null object whose "name" is exactly "root".
     */
    private boolean isRootLayout(JSONObject setter) {
        if (setter == null) {
            return false;
        }

        String name = setter.optString("name");
        if (TextUtils.equals("root", name)) {
            return true;
        }

        return false;
    }

    /**
     * Reads prop.layout.w and sets it as the design width. Example: w = 375 sets 375f. Any missing
     * level, or a non-numeric w, returns false and leaves the width unchanged.
     */
    private boolean applyLayoutWidth(JSONObject setter) {
        if (setter == null) {
            return false;
        }
        JSONObject prop = setter.optJSONObject("prop");
        if (prop == null) {
            return false;
        }

        JSONObject layoutProp = prop.optJSONObject("layout");
        if (layoutProp == null) {
            return false;
        }

        // NaN as the default lets a missing or non-numeric w be told apart from a real zero.
        double w = layoutProp.optDouble("w", Double.NaN);
        if (Double.isNaN(w)) {
            return false;
        }

        ProomLayoutUtils.INSTANCE.setDesignWidth((float) w);

        return true;
    }

    /**
     * Requests boss info for the host uid and passes the reply to handleBigBoss.
     */
    private void loadBossSeat() {
        MicHolder holder = this;
        helper.requestBossInfo(getRoomData().getHostUid(), bossSeatUserInfoBean -> holder.handleBigBoss(bossSeatUserInfoBean));
    }

    /**
     * Status "open" shows and binds the seat and takes the countdown from info when it is
     * positive. Any other status clears the info and hides the seat. A null reply leaves the view
     * as it is.
     */
    private void handleBigBoss(BigBossBean bossSeatUserInfoBean) {
        if (bossSeatView != null) {
            if (bossSeatUserInfoBean != null) {
                String status = bossSeatUserInfoBean.getStatus();
                if (TextUtils.equals("open", status)) {
                    bossSeatView.setVisibility(View.VISIBLE);
                    bossSeatInfo = bossSeatUserInfoBean.getInfo();
                    bossRule = bossSeatUserInfoBean.getRule();
                    bossSeatView.bindUser(bossSeatInfo);
                    countDown = 0;
                    if (bossSeatUserInfoBean.getInfo() != null && bossSeatUserInfoBean.getInfo().getCount_down() > 0) {
                        countDown = bossSeatUserInfoBean.getInfo().getCount_down();
                    }
                    helper.updateBossInfo(bossSeatUserInfoBean.getInfo());
                } else {
                    bossSeatInfo = null;
                    countDown = 0;
                    bossSeatView.setVisibility(View.GONE);
                }
            }
        }

        // Posted after every reply, so each reply schedules the next request and the poll keeps
        // running.
        handler.sendEmptyMessageDelayed(MSG_LOAD_BOSS_SEAT, BOSS_SEAT_DELAY_MS);
    }

    /**
     * Reports the manager's layout height to the listener.
     */
    private void refreshLayoutSize() {
        if (layoutManager == null) {
            return;
        }
        getAvailableHeight(layoutManager.getDesignHeight());
        int visibleHeight = layoutManager.getLayoutHeight() - topOffset;
        if (linkListener != null) {
            linkListener.onLayoutHeightChanged(layoutManager.getLayoutHeight());
        }
    }

    /**
     * Screen height minus status bar minus the design height converted from dp, plus topOffset. A
     * height of 0 or below uses 260 dp instead. Example: 2340 − 80 − (900 + 30) = 1330 px.
     */
    private int getAvailableHeight(int height) {
        int availableHeight;
        int totalHeight = DisplayUtils.getScreenHeight();
        if (height > 0) {
            int h = DisplayUtils.dip2px((float) height) + topOffset;
            availableHeight = totalHeight - statusBarHeight - h;
        } else {
            availableHeight = totalHeight - statusBarHeight - DisplayUtils.dip2px(260f);
        }
        return availableHeight;
    }

    /**
     * Shows an image on the sender's cover view. It does nothing for an empty uid or when no cover
     * view matches.
     */
    public void playEmotion(String uid, String imageUrl, int displayMode, int duration) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ProomVideoCoverView coverView = findCoverView(uid);
        if (coverView != null) {
            coverView.showCover(imageUrl, displayMode, duration);
        }
    }

    /**
     * Every link video view gets the same music bean.
     */
    @Override
    public void onSwitchMusic(SwitchMusicBean bean) {
        for (LinkVideoView videoView : linkVideoViews) {
            videoView.bindMusic(bean);
        }
    }

    /**
     * The same permission goes to every link video view and to the layout manager.
     */
    public void applyPermission(PRoomPermission permission) {
        if (linkVideoViews != null) {
            for (LinkVideoView videoView : linkVideoViews) {
                videoView.setPermission(permission);
            }
        }
        if (layoutManager != null) {
            layoutManager.setPermission(permission);
        }
    }

    /**
     * On selection, shows the emoticon by its pag hash. On finish, starts the sender's next queued
     * emotion. If the sender's cover view no longer exists, that sender's queue is dropped.
     */
    ProomVideoCoverView.OnRoomEmotionListener emotionListener = new ProomVideoCoverView.OnRoomEmotionListener() {
        @Override
        public void onEmotionSelected(RoomEmotionBean roomEmotionBean) {
            ProomVideoCoverView coverView = findCoverView(roomEmotionBean.sender);
            if (coverView != null) {
                coverView.showEmoticon(roomEmotionBean.emoticon.pag_hash);
            }
        }

        @Override
        public void onEmotionFinished(String uid) {
            ProomVideoCoverView coverView = findCoverView(uid);
            if (coverView != null) {
                Queue queue = emotionQueues.get(uid);
                if (queue != null) {
                    RoomEmotionBean e = (RoomEmotionBean) queue.poll();
                    if (e != null) {
                        coverView.setEmotion(e);
                    }
                }
            } else {
                emotionQueues.remove(uid);
            }
        }
    };

    /**
     * Countdown 0 unbinds the boss-seat user. Countdown 30 shows a five-second tip, only to the
     * current boss holder. Other countdown values do nothing.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SEAT_COUNTDOWN) {
            if (countDown == 0) {
                if (bossSeatView != null) {
                    bossSeatView.bindUser(null);
                }
            } else if (countDown == 30) {
                if (bossSeatInfo != null && tipView != null) {
                    if (TextUtils.equals(bossSeatInfo.getUid(), UserUtils.getUid())) {
                        // MSG_HIDE_TIP is posted at the same time, so the tip hides itself after
                        // 5000 ms.
                        handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 5 * 1000);
                        tipView.setText(StringUtils.getFormattedString(R.string.bq));
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (msg.what == MSG_HIDE_TIP) {
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }
        } else if (msg.what == MSG_SHOW_BOSS_TIP) {
            // Shows the boss-seat tip dialog only when the current user holds the seat.
            if (TextUtils.equals(bossSeatInfo.getUid(), UserUtils.getUid())) {
                BossSeatTipDialog seatTipDialog = new BossSeatTipDialog(getContext());
                seatTipDialog.setData(bossSeatInfo);
                seatTipDialog.show();
            }
        } else if (msg.what == MSG_LOAD_BOSS_SEAT) {
            loadBossSeat();
        }
    }

    /**
     * Binds the content using the holder's offset and makes the view visible.
     */
    private void bindVideoView(int index, ContentsBean contentsBean, boolean isMyself, LinkVideoView view) {
        view.bindContent(index, contentsBean, false, isMyself, offset);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * When not in live mode and the view's anchor is the pending find-anchor uid, plays a
     * find-anchor animation over its avatar after 1 s on the main thread. It also records the
     * cover view under the anchor uid.
     */
    private void playFindAnchor(LinkVideoView videoView, boolean isMyself) {
        if (videoView.getCoverView().anchor != null) {
            if (!getRoomData().isLiveMode() && !TextUtils.isEmpty(getRoomData().findAnchorUid) && getRoomData().findAnchorUid.equals(videoView.getCoverView().anchor.uid)) {
                Observable.timer(1000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Long aLong) {
                                playFindAnimation(aLong);
                            }

                            public void playFindAnimation(Long aLong) {
                                int[] intArray = new int[]{0, 0};
                                RoundedImageView imageView = videoView.getCoverView().radioGroup.getAvatarView();
                                // The animation is 2.5 times the avatar size and shifted by r =
                                // 0.75 times the width, which centers it. Example: a 100 px avatar
                                // gives 250 px with r = 75, and (250 − 100) / 2 = 75.
                                int h = (int) (2.5f * imageView.getHeight());
                                int w = (int) (2.5f * imageView.getWidth());
                                int r = (int) (1.5f * imageView.getWidth()) / 2;
                                imageView.getLocationInWindow(intArray);
                                // Window y minus the status bar height becomes the vertical
                                // position used for the margins.
                                int y = intArray[1] - DisplayUtils.getStatusBarHeight(getContext());
                                LottieAnimationView animView = new LottieAnimationView(getContext());
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                                params.leftMargin = intArray[0] - r;
                                params.topMargin = y - r;
                                animView.setLayoutParams(params);
                                animView.setImageAssetsFolder("images/");
                                animView.setAnimation("find_anchor.json");
                                animView.addAnimatorListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // When the animation ends it hides itself and leaves
                                        // container.
                                        if (animView != null) {
                                            animView.setVisibility(View.GONE);
                                            if (container != null) {
                                                container.removeView(animView);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                if (container != null) {
                                    container.addView(animView);
                                    animView.playAnimation();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // Cleared as soon as the timer is scheduled, before it fires, so one sync cannot
                // schedule the animation twice.
                getRoomData().findAnchorUid = "";
            }
            coverViews.put(videoView.getCoverView().anchor.uid, videoView.getCoverView());
        }
    }

    /**
     * 处理表情
     */
    @Override
    public synchronized void onEmotion(RoomEmotionBean emotion) {
        ProomVideoCoverView liveCoverView = findCoverView(emotion.sender);
        if (liveCoverView == null) {
            return;
        }
        EmoticonBean emoticon = emotion.emoticon;
        if (emoticon != null) {
            if (!TextUtils.isEmpty(emoticon.pag_hash)) {
                if (TextUtils.isEmpty(AppResLocalMgr.getInstance().getEmoticonPagPath(emoticon.pag_hash))) {
                    AppResLocalMgr.getInstance().downloadPagRes(emotion.emoticon.pag_url, AppResLocalMgr.Path.DEST_LOCAL_EMOTICON_PAG,
                            emotion.emoticon.pag_hash + ".pag", new AppResLocalMgr.OnLoadPageListener() {
                                @Override
                                public void onloadPagSuccess() {
                                    onEmotion(emotion);
                                }
                            });
                    return;
                }
                // One queue per sender keeps each sender's emotions in arrival order without
                // blocking other senders.
                Queue queue = emotionQueues.get(emotion.sender);
                if (queue == null) {
                    queue = new LinkedList();
                    emotionQueues.put(emotion.sender, queue);
                }
                queue.add(emotion);
                if (!liveCoverView.isEmotionPlaying()) {
                    liveCoverView.setEmotion((RoomEmotionBean) queue.poll());
                }
            } else {
                HLog.log(tag, "pag_hash-->NULL");
            }
        }
    }

    /**
     * Returns the first cover view whose anchor uid matches. In live mode, a uid equal to the feed
     * owner matches the first non-null cover view instead. It returns null when nothing matches.
     */
    public ProomVideoCoverView findCoverView(String uid) {
        List<LinkVideoView> videoViews = getVideoViews();
        if (videoViews != null) {
            for (int i = 0; i < videoViews.size(); i++) {
                ProomVideoCoverView coverView = videoViews.get(i).getCoverView();
                if (coverView != null) {
                    if (coverView.anchor != null && TextUtils.equals(uid, coverView.anchor.uid)) {
                        return coverView;
                    } else if (getRoomData().isLiveMode() && TextUtils.equals(uid, getRoomData().liveFeed.owner_uid)) {
                        return coverView;
                    }
                }
            }
        }
        return null;
    }

    @NonNull
    private Rect getCoverRect(@NonNull ProomVideoCoverView coverView) {
        Rect rect = new Rect();
        if (getRoomData().layoutConfig.getLayout_mode() == 4) {
            coverView.getMusicView().avatarView.getGlobalVisibleRect(rect);
        } else if (getRoomData().isLiveMode() && coverView.getLiveView().getVisibility() == View.VISIBLE) {
            ProomLiveView coverLiveView = coverView.getLiveView();
            if (coverLiveView != null) {
                View radioImageView = coverLiveView.getAvatarView();
                if (radioImageView != null && radioImageView.getVisibility() == View.VISIBLE) {
                    radioImageView.getGlobalVisibleRect(rect);
                }
            }
        } else {
            ProomRadioGroup radioGroup = coverView.getRadioGroup();
            if (radioGroup != null) {
                RoundedImageView radioImageView = radioGroup.getAvatarView();
                if (radioImageView != null && radioImageView.getVisibility() == View.VISIBLE) {
                    radioImageView.getGlobalVisibleRect(rect);
                }
            }
        }
        return rect;
    }

    /**
     * Gives the gift module seat positions. Every rect comes from getSeatRect and falls back to an
     * empty Rect, so callers get a Rect even for unseated uids.
     */
    private GiftModel.MicListener micListener = new GiftModel.MicListener() {
        @Override
        public boolean isOnSeat(String uid) {
            Rect seatRect = getSeatRect(uid);
            return seatRect != null;
        }

        @Override
        public Rect getStartRect(String giver, int rewardSubType, int count) {
            Rect seatRect = getSeatRect(giver);
            if (seatRect != null) {
                return seatRect;
            }
            return new Rect();
        }

        @Override
        public Rect getEndRect(String giver, int rewardSubType, int count) {
            Rect seatRect = getSeatRect(giver);
            if (seatRect != null) {
                return seatRect;
            }
            return new Rect();
        }

        @Override
        public Rect getFlyRect(String giver, String recieverUid, int rewardSubType, int count) {
            // A flying gift starts from the giver's seat, then from the receiver's seat, then
            // falls back to an empty rect.
            Rect seatRect = getSeatRect(giver);
            if (seatRect != null) {
                return seatRect;
            }
            seatRect = getSeatRect(recieverUid);
            if (seatRect != null) {
                return seatRect;
            }
            return new Rect();
        }

        @Override
        public void onShowEmotion(AuchorBean author, String url, int displayMode, int duration) {
            playEmotion(author.uid, url, displayMode, duration);
        }

        @Override
        public Rect getAvatarRect(String uid) {
            Rect seatRect = getSeatRect(uid);
            if (seatRect != null) {
                return seatRect;
            }
            return new Rect();
        }
    };

    /**
     * In live mode the host or feed owner maps to liveView's avatar rect. In micMode every uid
     * maps to the music avatar. Otherwise the lookup goes from the uid's seat to the "touxiang_"
     * image, then the seat's first visible image child, then the seat's own rect. It returns null
     * when nothing fits.
     */
    private Rect getSeatRect(String uid) {
        if (getRoomData().isLiveMode()) {
            if (!TextUtils.isEmpty(uid) && (TextUtils.equals(uid, getRoomData().getHostUid()) || (getRoomData().liveFeed != null
                    && TextUtils.equals(uid, getRoomData().liveFeed.owner_uid)))) {
                Rect location = new Rect();
                if (liveView != null) {
                    liveView.getAvatarView().getGlobalVisibleRect(location);
                }
                return location;
            }
        }
        if (micMode) {
            if (layoutManager != null) {
                if (musicView == null) {
                    ProomSeatView proomSeatView = layoutManager.getSeatView("0");
                    if (proomSeatView != null && proomSeatView.getMusicHolder() != null) {
                        if (proomSeatView.getMusicHolder().getMusicView() != null) {
                            musicView = proomSeatView.getMusicHolder().getMusicView();
                        }
                    }
                }
                if (musicView != null && musicView.avatarView != null) {
                    Rect location = new Rect();
                    // getGlobalVisibleRect returns false when the view has no visible area on
                    // screen, and then the lookup falls through.
                    boolean success = musicView.avatarView.getGlobalVisibleRect(location);
                    if (success) {
                        return location;
                    }
                }
            }
        } else {
            if (layoutManager != null && layoutManager.getDataCenter() != null) {
                if (TextUtils.isEmpty(uid)) {
                    return null;
                }
                String index = layoutManager.getDataCenter().getSeatForUid(uid);
                if (TextUtils.isEmpty(index)) {
                    return null;
                }
                ProomBaseView avatarView = layoutManager.getViewMap().get("touxiang_" + index);
                if (avatarView != null && avatarView instanceof ProomImageView) {
                    ProomImageView imageView = (ProomImageView) avatarView;
                    Rect rect = new Rect();
                    boolean success = imageView.getImageView().getGlobalVisibleRect(rect);
                    if (success) {
                        return rect;
                    }
                }
                ProomSeatView item = layoutManager.getSeatView(index);
                if (item != null) {
                    List<? extends ProomBaseView> views = item.getContentView().getChildViews();
                    for (int i = 0; views != null && i < views.size(); i++) {
                        ProomBaseView view = views.get(i);
                        if (view instanceof ProomImageView) {
                            ProomImageView avatar = (ProomImageView) view;
                            Rect rect = new Rect();
                            boolean success = avatar.getImageView().getGlobalVisibleRect(rect);
                            if (success) {
                                return rect;
                            }
                        }
                    }
                    // Used when no image in the seat is visible.
                    return item.getRect();
                }
            }
        }
        return null;
    }

    /**
     * Applies a pushed boss-seat state: info, countdown (0 when info is null), visibility and
     * binding. "close" then hides the seat and "change" posts the holder's tip dialog; the other
     * types need nothing more.
     */
    @Override
    public void onBossSeat(ProomBossSeatBean bean) {
        bossSeatInfo = bean.userInfo;
        countDown = 0;
        if (bossSeatInfo != null) {
            countDown = bossSeatInfo.getCount_down();
        }
        if (bossSeatView == null) {
            return;
        }
        bossSeatView.setVisibility(View.VISIBLE);
        bossSeatView.bindUser(bossSeatInfo);
        helper.updateBossInfo(bossSeatInfo);
        switch (bean.type) {
            //过期
            case "expire":
                break;
            //关闭
            case "close":
                bossSeatView.setVisibility(View.GONE);
                break;
            //禁用
            case "forbidden":

                break;
            //修改
            case "change":
                handler.sendEmptyMessage(MSG_SHOW_BOSS_TIP);
                break;
            case "update":

                break;
            //开通
            case "open":

                break;
        }
    }

    @Override
    public void onIncomeChat(ChatPRoomInComeBean bean) {

    }

    @Override
    public void onDynamicSeat(DynamicSeatChat content) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public List<LinkVideoView> getVideoViews() {
        return null;
    }

    /**
     * Unregisters from EventBus, clears the cover views and drops the layout views. Setting
     * container and rootView to null makes pending sync results return at their container check.
     * It then stops the boss poll and releases the music view, manager and helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        coverViews.clear();
        if (container != null && rootView != null) {
            container.removeView(rootView);
            container.removeAllViews();
        }
        container = null;
        rootView = null;
        handler.removeMessages(MSG_LOAD_BOSS_SEAT);
        if (musicView != null) {
            musicView.release();
        }
        if (layoutManager != null) {
            layoutManager.destroy();
            layoutManager = null;
        }
        if (helper != null) {
            helper.release();
        }
    }
}
