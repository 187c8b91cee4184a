/*
 * Builds and keeps up the mic-seat views of a room. Feed and layout events inflate one of several
 * seat layouts into the refreshBossSeat container and bind each LinkVideoView to a seat's content.
 * Each seated cover view is indexed by anchor uid in coverViews, and that map serves
 * gift-animation rects, volume indicators, income counts and per-sender emotion queues. Sync
 * values arriving as event 50 are passed to the listener only when a key registered in onJson
 * targets a room id collected in onCreate. A boss-seat panel is loaded through MicHolderHelper and
 * reloaded by WeakHandler messages; onCreate must run before any layout is built, and onDestroy
 * nulls the shared sets.
 */
package com.bralefen.proom.holder;

import android.animation.Animator;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BossSeatUserInfoBean;
import com.bralefen.bean.chat.ChatPRoomInComeBean;
import com.bralefen.bean.chat.DynamicSeatChat;
import com.bralefen.bean.chat.ProomBossSeatBean;
import com.bralefen.bean.chat.SwitchMusicBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomLiveView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomRadioGroup;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.proom.SyncChangedData;
import com.bralefen.proom.bean.BigBossBean;
import com.bralefen.proom.dialog.BossSeatDialog;
import com.bralefen.proom.dialog.BossSeatTipDialog;
import com.bralefen.proom.event.EventData;
import com.bralefen.proom.holder.helper.MicHolderHelper;
import com.bralefen.proom.model.GiftModel;
import com.bralefen.proom.model.LinkModel;
import com.bralefen.proom.view.ProomPowerSeatView;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.message.chat.group.EmoticonBean;
import com.bralefen.yuewan.message.chat.group.RoomEmotionBean;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.SyncValue;
import com.prinono.zego.widgets.LinkVideoView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实现房间麦序
 */
public class MicOldHolder extends IBaseMicHolder implements WeakHandler.IHandler {

    public static String LOG_TAG = "micholder_tag";
    public static final int LAYOUT_TYPE_ONE = 1;

    /**
     * Message codes that handleMessage dispatches on; they are posted by the helper's countdown
     * callback, by applyBossSeat and by onBossSeat.
     */
    public static final int MSG_BOSS_COUNTDOWN = 1001;//boss冷却
    public static final int MSG_HIDE_BOSS_TIP = 1002;//隐藏
    public static final int MSG_SHOW_BOSS_TIP_DIALOG = 1003;
    public static final int MSG_REFRESH_BOSS_SEAT = 1004;//刷新席位
    /**
     * 240 * 1000 = 240000 ms, the delay applyBossSeat posts before the next boss-seat reload.
     */
    public static final int BOSS_REFRESH_DELAY_MS = 240 * 1000;

    /**
     * Pk flag of the layout now inflated; refreshSeats compares it with layout.is_pk_mode to
     * decide whether to re-inflate.
     */
    private int pkMode;

    private MicHolderHelper micHolderHelper;
    /**
     * Last countdown value, from the helper callback or from server info; handleMessage treats 0
     * as clearing the seat and 30 as the moment to warn the current user.
     */
    private int bossCountDown;
    private BossSeatUserInfoBean bossSeatUser;
    private String bossRule;

    public MicOldHolder(OnMicLinkListener micLinkListener) {
        this.micLinkListener = micLinkListener;
    }

    /**
     * Acts only in pr_mode 6. It copies the first content's is_online onto the first video view: 1
     * gives setCoverState(true), any other value gives false. It returns quietly when contents are
     * null or empty, the first item is null, or no seat views exist.
     */
    private void applyOnlineState(LiveMicLayoutBean users) {
        if (getRoomData().feed != null && getRoomData().feed.pr_mode == 6) {
            if (users == null || users.getContents() == null || users.getContents().size() <= 0 || users.getContents().get(0) == null) {
                return;
            }
            int isOnline = users.getContents().get(0).is_online;
            if (linkVideoViews.size() <= 0) {
                return;
            }
            LinkVideoView view = linkVideoViews.get(0);
            if (view == null) {
                return;
            }
            if (isOnline == 1) {
                view.setCoverState(true);
            } else {
                view.setCoverState(false);
            }
        }
    }

    /**
     * Builds a key-to-id map from three optional arrays: keys under "liveid" map to the live id,
     * "proomid" to the proom id, "authorid" to the author uid. Because HashMap.put overwrites, a
     * key in two arrays keeps the later id; for {"liveid":["a"],"authorid":["a"]}, "a" maps to the
     * author uid. updateKeys runs only when at least one key was collected.
     */
    @Override
    public void onJson(JSONObject response) {
        HashMap<String, String> keys = new HashMap<>();
        if (response.has("liveid")) {
            JSONArray liveKey = response.optJSONArray("liveid");
            collectSyncIds(liveKey, getRoomData().liveId, keys);
        }
        if (response.has("proomid")) {
            JSONArray proomKey = response.optJSONArray("proomid");
            collectSyncIds(proomKey, getRoomData().getProomId(), keys);
        }
        if (response.has("authorid")) {
            JSONArray authorKey = response.optJSONArray("authorid");
            collectSyncIds(authorKey, getRoomData().author != null ? getRoomData().author.getUid() : null, keys);
        }
        if (keys.size() > 0) {
            MultiSyncPull.Companion.getInstance().updateKeys(keys);
        }

    }

    /**
     * Skips the whole array when the id is empty, and skips empty keys. Each accepted key is also
     * added to syncedKeys, which event 50 checks, so a key must pass through here before sync
     * values under it are accepted. Keys only accumulate until onDestroy clears them.
     */
    private void collectSyncIds(JSONArray syncArray, String uid, HashMap<String, String> syncKeys) {
        if (syncArray != null && !TextUtils.isEmpty(uid)) {
            for (int i = 0; i < syncArray.length(); i++) {
                String key = syncArray.optString(i);
                if (!TextUtils.isEmpty(key)) {
                    syncedKeys.add(key);
                    syncKeys.put(key, uid);
                }
            }
        }
    }

    /**
     * Room ids captured once in onCreate; a sync value counts only if its target id is in this
     * set.
     */
    private HashSet trustedUids = new HashSet();
    private HashSet syncedKeys = new HashSet();

    private boolean containsTrustedUid(String uid) {
        return trustedUids.contains(uid);
    }

    private boolean containsSyncKey(String key) {
        return syncedKeys.contains(key);
    }

    /**
     * Dispatches on integer event codes 1, 2, 3 and 50; other codes are ignored.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleEvent(int event, EventData data) {
        switch (event) {
            // Needs micLayout; seats are rebuilt only when the payload is Boolean true, but the
            // feed is rebound to every view either way.
            case 2: {
                if (getRoomData().micLayout == null) {
                    return;
                }
                if (data.data instanceof Boolean && ((Boolean) data.data)) {
                    refreshSeats(getRoomData().micLayout);
                }
                if (getRoomData().feed != null) {
                    for (LinkVideoView view : linkVideoViews) {
                        view.bindFeed(getRoomData().feed);
                    }
                    refreshCoverContent();
                }
            }
            break;
            case 3:
                // Applies the online state from onlineLayout; applyOnlineState does nothing
                // outside pr_mode 6.
                applyOnlineState(getRoomData().onlineLayout);
                break;
            case 1:
                // In pr_mode 5 or 6 the layout is rebuilt with pkMode forced to 0 before the feed
                // is bound, so the views bound below are the new ones.
                if (getRoomData().feed != null) {
                    if (getRoomData().feed.pr_mode == 5 || getRoomData().feed.pr_mode == 6) {
                        setupLayout(getRoomData().feed.layout_type, getRoomData().feed.pr_mode, 0);
                        refreshCoverContent();
                    }
                    for (LinkVideoView view : linkVideoViews) {
                        view.bindFeed(getRoomData().feed);
                    }
                }
                break;
            case 50:
                if (data.data != null) {
                    // The payload is cast to MultiSyncData, so event 50 must carry that type or
                    // the cast throws.
                    MultiSyncData syncData = (MultiSyncData) data.data;
                    if (syncData == null) {
                        return;
                    }
                    Map<String, SyncValue> values = syncData.getValues();
                    if (values == null) {
                        return;
                    }
                    SyncChangedData update = new SyncChangedData();
                    Collection<SyncValue> valueList = values.values();
                    // One value with a trusted target id and a registered key is enough. After
                    // that the loop below puts every value of the batch, including ones that would
                    // fail the check on their own. Example: k1 (registered, target liveId) and k2
                    // (unregistered) are both forwarded.
                    boolean handle = false;
                    for (SyncValue value : valueList) {
                        String key = value.getKey();
                        if (!containsTrustedUid(value.getTargetId()) || !containsSyncKey(key)) {
                            continue;
                        }
                        handle = true;
                        break;
                    }
                    if (handle) {
                        for (SyncValue value : valueList) {
                            update.putChangedData(value.getKey(), value.getValue());
                        }
                    }
                    // The listener is called for every non-null payload; for a rejected batch
                    // nothing was put into update.
                    if (micLinkListener != null) {
                        micLinkListener.onSyncChanged(update.isDataChanged() ? update.getChangedData() : null);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(int layoutType) {

        // The helper must exist before bindSeatViews, whose power-seat click handler and
        // loadBossInfo both use it.
        micHolderHelper = new MicHolderHelper(getContext());
        micHolderHelper.setClickListener(new BossSeatDialog.OnClickListener() {
            @Override
            public void onOpenClick(BossSeatUserInfoBean user) {
                if (micLinkListener != null) {
                    micLinkListener.onBossSeatClick(null);
                }
            }

            @Override
            public void onCountDown(int time) {
                //  boss 冷却时间
                bossCountDown = time;
                weakHandler.sendEmptyMessage(MSG_BOSS_COUNTDOWN);
            }
        });

        // This container receives every inflated seat layout and the find-anchor animation;
        // R.id.GX is hidden here.
        refreshBossSeat = (ViewGroup) findView(R.id.tk);
        findView(R.id.GX).setVisibility(View.GONE);

        // Volume keys are matched against coverViews keys, the seated anchor uids. A volume above
        // 1 turns the indicator on, so 0 and 1 both turn it off; uids without a seated cover are
        // ignored.
        getLinkModel().setVolumeListener(new LinkModel.ILinkModelVolumeListener() {
            @Override
            public void onAudioVolume(Map<String, Integer> volumeInfos) {

                if (coverViews != null && coverViews.size() > 0) {

                    Set<String> keySet = volumeInfos.keySet();
                    for (String key : keySet) {
                        ProomVideoCoverView coverView = coverViews.get(key);
                        if (coverView != null) {
                            int volume = volumeInfos.get(key);
                            coverView.togglePlayback(volume > 1);
                        }
                    }
                }
            }
        });
        // The gift model asks for seat positions through giftMicListener, which reads coverViews
        // and linkVideoViews.
        getGiftModel().setMicListener(giftMicListener);

        //把房间相关的 id 添加到信任表中
        if (!TextUtils.isEmpty(getRoomData().liveId)) {
            // Trusted ids are read once here, so the room ids must already be set when onCreate
            // runs.
            trustedUids.add(getRoomData().liveId);
        }
        if (!TextUtils.isEmpty(getRoomData().getProomId())) {
            trustedUids.add(getRoomData().getProomId());
        }
        if (getRoomData().author != null && !TextUtils.isEmpty(getRoomData().author.getUid())) {
            trustedUids.add(getRoomData().author.getUid());
        }

    }

    /**
     * Seat views in render order, filled by bindSeatViews and cleared by each setupLayout;
     * getVideoViews hands out this same list.
     */
    private List<LinkVideoView> linkVideoViews = new ArrayList<>();
    /**
     * Type last passed to setupLayout; when the server sends layout_type 0, the content count is
     * stored here instead.
     */
    private int layoutType = 0;

    /**
     * Root of the seat layout now attached to refreshBossSeat; it is removed before a new one is
     * inflated.
     */
    private View notifySeatsChanged;

    /**
     * Picks a layout resource by prMode first, then pkMode, then type. Example: prMode 3 with
     * pkMode 1 and type 7 gives R.layout.js, while pkMode 0 and type 7 gives R.layout.jr through
     * inflateDefaultLayout. The new root is attached and its seats bound at the end.
     */
    public void setupLayout(int type, int prMode, int pkMode) {
        // The view list is cleared before any early return, so a null container with an old layout
        // present leaves the holder with no seat views.
        linkVideoViews.clear();

        if (notifySeatsChanged != null) {
            if (refreshBossSeat == null) {
                return;
            }
            refreshBossSeat.removeView(notifySeatsChanged);
            HLog.log(LOG_TAG, "移除麦序布局");
            notifySeatsChanged = null;
        }
        layoutType = type;
        this.pkMode = pkMode;

        // Inflated with attachToRoot false; the parent supplies only layout params, and the root
        // is added to refreshBossSeat further down.
        if (prMode == 4) {
            notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.jn, (ViewGroup) getView(), false);
        } else if (prMode == 5) {
            if (type == 4) {
                notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.jz, (ViewGroup) getView(), false);
            } else {
                notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.jy, (ViewGroup) getView(), false);
            }
        } else if (prMode == 6) {
            if (pkMode == 1) {
                notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.jw, (ViewGroup) getView(), false);
            } else {
                notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.ju, (ViewGroup) getView(), false);
            }
        } else {
            // With pk mode on, only types 3, 7 and 9 have their own layouts; any other type uses
            // the non-pk default.
            if (pkMode == 1) {
                switch (type) {
                    case 3:
                        notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.jq, (ViewGroup) getView(), false);
                        break;
                    case 7:
                        notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.js, (ViewGroup) getView(), false);
                        break;
                    case 9:
                        notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.jv, (ViewGroup) getView(), false);
                        break;
                    default:
                        inflateDefaultLayout(layoutType);
                        break;
                }
            } else {
                inflateDefaultLayout(layoutType);
            }
        }
        HLog.log(LOG_TAG, "添加布局房间类型--》" + prMode + "--type---" + type + "--pkmode--" + pkMode);
        if (notifySeatsChanged != null) {
            refreshBossSeat.addView(notifySeatsChanged);
            // Binding happens only after the root is attached, so seat lookups and findView calls
            // see the new layout.
            bindSeatViews(this.notifySeatsChanged);
        }
    }

    /**
     * Types 1, 3, 7 and 9 have their own resources; any other value, including 0, gets
     * R.layout.jt, the same as type 9.
     */
    private void inflateDefaultLayout(int type) {
        switch (type) {
            case 1:
                notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.jo, (ViewGroup) getView(), false);
                break;
            case 3:
                notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.jp, (ViewGroup) getView(), false);
                break;
            case 7:
                notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.jr, (ViewGroup) getView(), false);
                break;
            case 9:
                notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.jt, (ViewGroup) getView(), false);
                break;
            default:
                notifySeatsChanged = LayoutInflater.from(getView().getContext()).inflate(R.layout.jt, (ViewGroup) getView(), false);
                break;
        }
    }


    /**
     * Entry point for gift effects from giftMicListener.onMicUpdate; arguments go unchanged to the
     * cover of the seat whose anchor or live owner matches key.
     */
    public void showEffect(String key, String userInfo, int count, int price) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ProomVideoCoverView coverView = findCoverView(key);
        if (coverView != null) {
            coverView.showCover(userInfo, count, price);
        }
    }

    @Override
    public void onSwitchMusic(SwitchMusicBean music) {
        // Every seat view gets the same music state.
        for (LinkVideoView view : linkVideoViews) {
            view.bindMusic(music);
        }
    }

    public void applyPermission(PRoomPermission perm) {
        // Each current seat view receives the same permission object.
        if (linkVideoViews != null) {
            for (LinkVideoView view : linkVideoViews) {
                view.setPermission(perm);
            }
        }
    }

    /**
     * The third bindContent argument is always false here; the seat is made visible once its
     * content is bound.
     */
    private void bindSeat(int prMode, ContentsBean content, boolean kGiftEnable, LinkVideoView videoView) {
        videoView.bindContent(prMode, content, false, kGiftEnable, pkMode);
        videoView.setVisibility(View.VISIBLE);
    }


    /**
     * Re-inflates when an explicit layout_type differs from the current type or the pk flag
     * changed. With layout_type 0 the content count decides, and a pk change alone does not
     * rebuild. Example: layout_type 0, three contents, layoutType 1 gives setupLayout(3, ...),
     * which for a non-pk default mode inflates R.layout.jp.
     */
    private synchronized void refreshSeats(final LiveMicLayoutBean layout) {
        if (layout.getContents() != null) {
            if (layout.layout_type != 0 && (layoutType != layout.layout_type || pkMode != layout.is_pk_mode)) {
                setupLayout(layout.layout_type, getRoomData().micLayout.getLayout_mode(), layout.is_pk_mode);
            } else if (layout.layout_type == 0 && layoutType != layout.getContents().size()) {
                setupLayout(layout.getContents().size(), getRoomData().micLayout.getLayout_mode(), layout.is_pk_mode);
            }
        }
        // coverViews is rebuilt from scratch by updateSeatView in this pass, so anchors who left
        // their seat drop out of the uid lookups.
        coverViews.clear();

        for (int i = 0; i < linkVideoViews.size(); i++) {
            LinkVideoView videoView = linkVideoViews.get(i);
            if (videoView == null) {
                continue;
            }
            videoView.setLocked(true);
            videoView.setDragHorizontal(true);
            videoView.setCoverListener(coverListener);

            videoView.getCoverView().setEmotionListener(emotionListener);
            // The checks run in order. In layout mode 5 every seat after the first gets 54.
            // Otherwise the first seat gets 84 in a one-seat layout or 72 in type 3, and
            // everything else gets 54.
            if (getRoomData().micLayout.getLayout_mode() == 5 && i != 0) {
                videoView.getCoverView().setRadioOffset(54, 54);
            } else if (layoutType == LAYOUT_TYPE_ONE && i == 0) {
                videoView.getCoverView().setRadioOffset(84, 84);
            } else if (layoutType == 3 && i == 0) {
                videoView.getCoverView().setRadioOffset(72, 72);
            } else if (getRoomData().micLayout.getLayout_mode() == 6) {
                if (i == 0) {
                    videoView.getCoverView().setRadioOffset(54, 54);
                } else {
                    videoView.getCoverView().setRadioOffset(54, 54);
                }
            } else {
                videoView.getCoverView().setRadioOffset(54, 54);
            }

            // Views past the content count are not bound, keep their previous state and are not
            // entered into coverViews.
            if (layout.getContents() != null && i < layout.getContents().size()) {
                // The feed's pr_mode is preferred; the layout mode is used only when no feed is
                // loaded.
                bindSeat(getRoomData().feed != null ? getRoomData().feed.pr_mode : layout.getLayout_mode(), layout.getContents().get(i), layout.showGift(), videoView);
                updateSeatView(videoView, layout.getContents().get(i).isHostRole());
            }
        }
        if (micLinkListener != null) {
            // The listener gets the live list, so it sees later clears and refills.
            micLinkListener.onVideoViewsReady(linkVideoViews);
        }
        if (notifySeatsChanged != null) {
            notifySeatsChanged.setVisibility(View.VISIBLE);
        }
        // Cleared after the pass so a find request triggers the animation at most once.
        getRoomData().findAnchorUid = "";

    }

    /**
     * Registers the seat's cover under its anchor uid; seats without an anchor are skipped.
     * Outside live mode, when that uid equals findAnchorUid, a highlight animation is scheduled
     * over the avatar one second later.
     */
    private void updateSeatView(final LinkVideoView videoView, boolean isHost) {
        if (videoView.getCoverView().anchor != null) {
            if (!getRoomData().isLiveMode() && !TextUtils.isEmpty(getRoomData().findAnchorUid) && getRoomData().findAnchorUid.equals(videoView.getCoverView().anchor.uid)) {
                // timer emits a single 0L after 1000 ms, and observeOn moves that emission to the
                // main thread before any view work is done.
                Observable.timer(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object o) {
                                showFindAnchorAnimation((Long) o);
                            }

                            public void showFindAnchorAnimation(Long aLong) {
                                int[] location = new int[2];
                                RoundedImageView avatar = videoView.getCoverView().radioGroup.getAvatarView();
                                // The animation is 2.5 times the avatar size. The 0.75-width
                                // offset centres it: an 80x80 avatar gives a 200x200 view shifted
                                // 60 px, and (200 - 80) / 2 = 60.
                                int height = (int) (2.5f * avatar.getHeight());
                                int width = (int) (2.5f * avatar.getWidth());
                                final int jh = (int) (1.5f * avatar.getWidth()) / 2;
                                avatar.getLocationInWindow(location);
                                // Turns the avatar's window y into a y below the status bar, which
                                // is used as the top margin.
                                int actionBarHeight = location[1] - DisplayUtils.getStatusBarHeight(getContext());
                                final LottieAnimationView lottieView = new LottieAnimationView(getContext());
                                //设置lottie的位置和样式
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                                layoutParams.leftMargin = location[0] - jh;
                                layoutParams.topMargin = actionBarHeight - jh;
                                lottieView.setLayoutParams(layoutParams);
                                // Image assets and the animation json are loaded by name from the
                                // app's assets.
                                lottieView.setImageAssetsFolder("images/");
                                lottieView.setAnimation("find_anchor.json");
                                lottieView.addAnimatorListener(new Animator.AnimatorListener() {

                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }

                                    // On end the view is hidden and removed from the container, so
                                    // repeated find requests do not leave views behind.
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        //结束播放后，消除lottie组件
                                        if (lottieView != null) {
                                            lottieView.setVisibility(View.GONE);
                                            if (refreshBossSeat != null) {
                                                refreshBossSeat.removeView(lottieView);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }
                                });
                                // After onDestroy the container is null, so the animation is
                                // neither added nor played.
                                if (refreshBossSeat != null) {
                                    refreshBossSeat.addView(lottieView);
                                    lottieView.playAnimation();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // Cleared at once so that a second refresh before the timer fires does not
                // schedule another animation.
                getRoomData().findAnchorUid = "";
            }
            coverViews.put(videoView.getCoverView().anchor.uid, videoView.getCoverView());
        }
    }

    /**
     * Delivers the chat to every seat whose anchor uid matches; dynamicSeatChat.uid must be
     * non-null, since equals is called on it.
     */
    @Override
    public void onDynamicSeat(DynamicSeatChat dynamicSeatChat) {
        for (LinkVideoView view : linkVideoViews) {
            if (view.getCoverView() != null && view.getCoverView().anchor != null && dynamicSeatChat.uid.equals(view.getCoverView().anchor.uid)) {
                view.getCoverView().handleSeatChat(dynamicSeatChat);
            }
        }
    }

    /**
     * The index in seatViewIds becomes the render position. Missing ids are skipped without
     * shifting later positions, so a layout holding only Pf and Ph yields positions 0 and 2. The
     * power seat and tip views are found from the holder root, not from the passed view. Returns
     * the shared list.
     */
    public List<LinkVideoView> bindSeatViews(View view) {
        for (int i = 0; i < seatViewIds.length; i++) {
            LinkVideoView videoView = view.findViewById(seatViewIds[i]);
            if (videoView != null) {
                videoView.setRenderPos(i);
                linkVideoViews.add(videoView);
            }
        }
        powerSeatView = (ProomPowerSeatView) findView(R.id.Ig);
        bossTipView = (TextView) findView(R.id.Ih);
        if (getRoomData().feed != null && getRoomData().feed.pr_mode == 6) {
            if (powerSeatView != null) {
                powerSeatView.setVisibility(View.GONE);
            }
        } else {
            if (powerSeatView != null) {
                // A single-seat layout gets a smaller power seat.
                if (linkVideoViews.size() == 1) {
                    powerSeatView.setSize(110, 100, 68, 68);
                }
                // Each layout built outside pr_mode 6 starts a boss-info request, and with it a
                // new refresh timer.
                loadBossInfo();
                // Opens the boss dialog with the rule, user and countdown held at the moment of
                // the click.
                powerSeatView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //排麦弹框
                        micHolderHelper.showBossDialog(bossRule, bossSeatUser, bossCountDown);
                    }
                });
            }
        }
        return linkVideoViews;
    }


    /**
     * Only uids that hold a seat in coverViews show the new count; others are skipped.
     */
    @Override
    public void onIncomeChat(ChatPRoomInComeBean bean) {
        for (ChatPRoomInComeBean.IncomeItem item : bean.mIncomeList) {
            ProomVideoCoverView coverView = coverViews.get(item.uid);
            if (coverView != null) {
                coverView.showFormattedCount(item.count);
            }
        }
    }

    /**
     * In pr_mode 5 the first seat shows the room cover and seat box, flagged true when the current
     * user's uid equals the proom id. In pr_mode 6, with micLayout extra present, the online state
     * from micLayout is applied.
     */
    private void refreshCoverContent() {

        if (linkVideoViews.size() > 0 && getRoomData().feed != null && getRoomData().feed.pr_mode == 5) {
            linkVideoViews.get(0).bindUser(getRoomData().feed.pr_cover,
                    getRoomData().feed.seat_box,
                    UserUtils.getUid().equals(getRoomData().getProomId()),
                    getRoomData().getProomId(), false);
        } else if (getRoomData().feed != null && getRoomData().feed.pr_mode == 6 && getRoomData().micLayout != null && getRoomData().micLayout.getExtra() != null) {
            applyOnlineState(getRoomData().micLayout);
        }
    }

    @Override
    public void onDestroy() {
        // Music views are released and covers reset before the lists are cleared, while the views
        // can still be reached.
        super.onDestroy();
        for (LinkVideoView view : linkVideoViews) {
            if (view.getCoverView() != null && view.getCoverView().getMusicView() != null) {
                view.getCoverView().getMusicView().release();
            }
            view.showCover();
        }
        linkVideoViews.clear();
        coverViews.clear();
        if (refreshBossSeat != null && notifySeatsChanged != null) {
            refreshBossSeat.removeView(notifySeatsChanged);
            // removeAllViews also removes any find-anchor animation still attached.
            refreshBossSeat.removeAllViews();
        }
        refreshBossSeat = null;
        notifySeatsChanged = null;
        // Only the boss-refresh message is removed; other message types are not cleared here.
        weakHandler.removeMessages(MSG_REFRESH_BOSS_SEAT);

        trustedUids.clear();
        syncedKeys.clear();
        // After this, onJson and sync events must not reach this holder, because both sets are
        // null.
        trustedUids = null;
        syncedKeys = null;
        if (micHolderHelper != null) {
            micHolderHelper.release();
        }

    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == MSG_BOSS_COUNTDOWN) {
            // A countdown of 0 clears the seat display. Exactly 30, with the boss being the
            // current user, shows the tip and schedules its hide after 5000 ms. Any other value
            // does nothing.
            if (bossCountDown == 0) {
                if (powerSeatView != null) {
                    powerSeatView.bindUser(null);
                }
            } else if (bossCountDown == 30 && bossSeatUser != null && bossTipView != null && TextUtils.equals(bossSeatUser.getUid(), UserUtils.getUid())) {
                weakHandler.sendEmptyMessageDelayed(MSG_HIDE_BOSS_TIP, 5000);
                //判断这个用户是我 则提示我 30秒左右
                bossTipView.setText(StringUtils.getFormattedString(R.string.bq));
                bossTipView.setVisibility(View.VISIBLE);

            }
        } else if (msg.what == MSG_HIDE_BOSS_TIP) {
            if (bossTipView != null) {
                bossTipView.setVisibility(View.GONE);
            }

        } else if (msg.what == MSG_SHOW_BOSS_TIP_DIALOG) {
            // The dialog is shown only when the new boss is the current user.
            if (bossSeatUser != null && TextUtils.equals(bossSeatUser.getUid(), UserUtils.getUid())) {
                BossSeatTipDialog bossSeatTipDialog = new BossSeatTipDialog(getContext());
                bossSeatTipDialog.setData(bossSeatUser);
                bossSeatTipDialog.show();
            }
        } else if (msg.what == MSG_REFRESH_BOSS_SEAT) {
            // The reload chain stops when the feed is null or in pr_mode 6, since no applyBossSeat
            // follows to post the next message.
            if (getRoomData().feed != null && getRoomData().feed.pr_mode != 6) {
                loadBossInfo();
            }
        }
    }

    /**
     * Constructed with this holder as its IHandler, so every posted message ends up in
     * handleMessage.
     */
    private WeakHandler weakHandler = new WeakHandler(this);

    @Override
    public List<LinkVideoView> getVideoViews() {
        // Returns the live list, not a copy.
        return linkVideoViews;
    }

    private TextView bossTipView;
    private ProomPowerSeatView powerSeatView;
    //存储上麦的用户view
    private Map<String, ProomVideoCoverView> coverViews = new HashMap<>();
    private OnMicLinkListener micLinkListener;
    /**
     * Container that holds the seat layout and animations; null after onDestroy.
     */
    private ViewGroup refreshBossSeat;

    /**
     * Nine seat ids, so at most nine seats are bound; array index equals render position.
     */
    private static final int[] seatViewIds = new int[]{
            R.id.Pf,
            R.id.Pg,
            R.id.Ph,
            R.id.Pi,
            R.id.Pj,
            R.id.Pk,
            R.id.Pl,
            R.id.Pm,
            R.id.Pn
    };

    /**
     * Scans seats in order. A cover matches when its anchor uid equals uid, or, in live mode, when
     * uid equals the feed owner, in which case the first cover found is returned. Live mode needs
     * a non-null feed. Returns null when nothing matches.
     */
    public ProomVideoCoverView findCoverView(String uid) {
        List<LinkVideoView> views = getVideoViews();
        if (views != null) {
            for (int i = 0; i < views.size(); i++) {
                LinkVideoView video = views.get(i);
                ProomVideoCoverView cover = video.getCoverView();
                if (cover != null) {
                    if (cover.anchor != null && TextUtils.equals(uid, cover.anchor.uid)) {
                        return cover;
                    }
                    if (getRoomData().isLiveMode() && TextUtils.equals(uid, getRoomData().feed.owner_uid)) {
                        return cover;
                    }
                }
            }
        }

        return null;
    }

    //按照 麦序 视频渲染区域获取，
    @NonNull
    private Rect getSeatRect(@NonNull ProomVideoCoverView coverView) {
        Rect rect = new Rect();
        // Layout mode 4 measures the music content. Live mode with a visible live view measures
        // the live avatar, and other cases measure the radio avatar; a hidden or missing avatar
        // leaves the rect empty.
        if (getRoomData().micLayout.getLayout_mode() == 4) {
            coverView.getMusicView().contentView.getGlobalVisibleRect(rect);
        } else if (getRoomData().isLiveMode() && coverView.getLiveView().getVisibility() == View.VISIBLE) {
            ProomLiveView live = coverView.getLiveView();
            if (live != null) {
                View liveAnchor = live.getAvatarView();
                if (liveAnchor != null && liveAnchor.getVisibility() == View.VISIBLE) {
                    liveAnchor.getGlobalVisibleRect(rect);
                }
            }
        } else {
            ProomRadioGroup radio = coverView.getRadioGroup();
            if (radio != null) {
                RoundedImageView radioAnchor = radio.getAvatarView();
                if (radioAnchor != null && radioAnchor.getVisibility() == View.VISIBLE) {
                    radioAnchor.getGlobalVisibleRect(rect);
                }
            }
        }

        return rect;
    }


    /**
     * Seat geometry for gift animations, answered from coverViews or by scanning the seat views in
     * order.
     */
    private GiftModel.MicListener giftMicListener = new GiftModel.MicListener() {

        @Override
        public boolean isMicOpen(String uid) {
            // True only for uids registered during the last refreshSeats.
            return coverViews.get(uid) != null;
        }

        @Override
        public Rect getSeatRectByUid(String uid) {
            // The whole cover's rect, or an empty rect when the uid has no seat.
            Rect rect = new Rect();
            if (coverViews.get(uid) != null) {
                coverViews.get(uid).getGlobalVisibleRect(rect);
            }
            return rect;
        }

        @Override
        public Rect findSeatRect(String uid, int width, int height) {
            // Returns the avatar rect of the first seat matching uid (or the owner in live mode),
            // else an empty rect.
            Rect rect = new Rect();
            List<LinkVideoView> views = getVideoViews();
            for (int i = 0; i < views.size(); i++) {
                LinkVideoView video = views.get(i);
                ProomVideoCoverView coverView = video.getCoverView();
                if (coverView != null) {
                    if (coverView.anchor != null && TextUtils.equals(uid, coverView.anchor.uid)) {
                        rect = getSeatRect(coverView);
                        return rect;
                    }
                    if (getRoomData().isLiveMode() && TextUtils.equals(uid, getRoomData().feed.owner_uid)) {
                        rect = getSeatRect(coverView);
                        return rect;
                    }
                }
            }
            return rect;
        }

        @Override
        public Rect findReceiverRect(String uid, String receiver, int w, int h) {
            // Looks for the sender's seat first and returns its avatar rect. Otherwise it returns
            // a w by h box at the top-right corner of the receiver's cover: for a cover
            // (100,200,300,400) with w 40 and h 30 that is (260,200,300,230). It returns an empty
            // rect when neither is found.
            List<LinkVideoView> views = getVideoViews();
            for (int i = 0; i < views.size(); i++) {
                LinkVideoView video = views.get(i);
                ProomVideoCoverView coverView = video.getCoverView();
                if (coverView != null) {
                    if (coverView.anchor != null && TextUtils.equals(uid, coverView.anchor.uid)) {
                        return getSeatRect(coverView);
                    }
                    if (getRoomData().isLiveMode() && TextUtils.equals(uid, getRoomData().feed.owner_uid)) {
                        return getSeatRect(coverView);
                    }
                }
            }
            for (int i = 0; i < views.size(); i++) {
                LinkVideoView video = views.get(i);
                ProomVideoCoverView coverView = video.getCoverView();
                if (coverView != null) {
                    if (coverView.anchor != null && TextUtils.equals(receiver, coverView.anchor.uid)) {
                        Rect targetRect = new Rect();
                        coverView.getGlobalVisibleRect(targetRect);
                        targetRect.left = targetRect.right - w;
                        targetRect.bottom = targetRect.top + h;
                        return targetRect;
                    }
                    if (getRoomData().isLiveMode() && TextUtils.equals(receiver, getRoomData().feed.owner_uid)) {
                        Rect targetRect = new Rect();
                        coverView.getGlobalVisibleRect(targetRect);
                        targetRect.left = targetRect.right - w;
                        targetRect.bottom = targetRect.top + h;
                        return targetRect;
                    }
                }
            }
            //没有找到，返回一个空的
            return new Rect();
        }

        @Override
        public Rect getMicRect(String uid, int width, int height) {
            // Returns the sender's avatar rect when seated. Otherwise it centres a width by height
            // box horizontally over the union of all covers, with its middle at two-thirds of the
            // union's height.
            List<LinkVideoView> views = getVideoViews();
            for (int i = 0; i < views.size(); i++) {
                LinkVideoView video = views.get(i);
                ProomVideoCoverView coverView = video.getCoverView();
                if (coverView != null) {
                    if (coverView.anchor != null && TextUtils.equals(uid, coverView.anchor.uid)) {
                        return getSeatRect(coverView);
                    }
                    if (getRoomData().isLiveMode() && TextUtils.equals(uid, getRoomData().feed.owner_uid)) {
                        return getSeatRect(coverView);
                    }
                }
            }
            // The bounds start at 0, so the union always includes the origin; min values never go
            // above 0.
            int minLeft = 0;
            int minTop = 0;
            int maxRight = 0;
            int maxBottom = 0;
            for (int i = 0; i < views.size(); i++) {
                LinkVideoView video = views.get(i);
                ProomVideoCoverView coverView = video.getCoverView();
                if (coverView != null) {
                    Rect rect = new Rect();
                    coverView.getGlobalVisibleRect(rect);
                    minLeft = Math.min(minLeft, rect.left);
                    minTop = Math.min(minTop, rect.top);
                    maxRight = Math.max(maxRight, rect.right);
                    maxBottom = Math.max(maxBottom, rect.bottom);
                }
            }
            // Example: union (0,0,1080,600), width 200, height 100 gives left 440 and top 400 - 50
            // = 350, so (440,350,640,450).
            Rect targetRect = new Rect(minLeft, minTop, maxRight, maxBottom);
            targetRect.left += (targetRect.width() - width) / 2;
            targetRect.top += targetRect.height() * 2 / 3 - height / 2;
            targetRect.bottom = targetRect.top + height;
            targetRect.right = targetRect.left + width;
            return targetRect;
        }

        @Override
        public void onMicUpdate(AuchorBean anchor, String keepTime, int money, int count) {
            // money and count are passed into the third and fourth parameters of showEffect in
            // that order.
            showEffect(anchor.uid, keepTime, money, count);
        }
    };

    @Override
    public synchronized void onEmotion(final RoomEmotionBean roomEmotionBean) {
        ProomVideoCoverView cover = findCoverView(roomEmotionBean.sender);
        if (cover == null) {
            return;
        }
        EmoticonBean emoticon = roomEmotionBean.emoticon;
        if (emoticon == null) {
            return;
        }

        if (TextUtils.isEmpty(emoticon.pag_hash)) {
            HLog.log(LOG_TAG, "pag_hash-->NULL");
            return;
        }

        String emoticonPagPath = AppResLocalMgr.getInstance().getEmoticonPagPath(emoticon.pag_hash);
        if (!TextUtils.isEmpty(emoticonPagPath)) {
            // One FIFO per sender uid, created on first use.
            Queue<RoomEmotionBean> queue = emotionQueues.get(roomEmotionBean.sender);
            if (queue == null) {
                queue = new LinkedList();
                emotionQueues.put(roomEmotionBean.sender, queue);
            }
            queue.add(roomEmotionBean);
            // While an emotion is playing the bean stays queued; onEmotionFinished takes the next
            // one.
            if (!cover.isEmotionPlaying()) {
                cover.setEmotion(queue.poll());
            }
        } else {
            // The file is saved as the hash plus ".pag" in the local emoticon folder; only the
            // success callback is handled.
            AppResLocalMgr.getInstance().downloadPagRes(roomEmotionBean.emoticon.pag_url, AppResLocalMgr.Path.DEST_LOCAL_EMOTICON_PAG, roomEmotionBean.emoticon.pag_hash + ".pag", new AppResLocalMgr.OnLoadPageListener() {

                @Override
                public void onloadPagSuccess() {
                    onEmotion(roomEmotionBean);
                }
            });
        }
    }

    /**
     * Pending emotions per sender; an entry is removed when its sender has no seat at finish time.
     */
    private Map<String, Queue> emotionQueues = new HashMap<>();

    private ProomVideoCoverView.ProomCoverListener coverListener = new ProomVideoCoverView.ProomCoverListener() {
        @Override
        public boolean isCoverLocked() {
            // Covers are never reported as locked by this holder.
            return false;
        }

        @Override
        public void onContentClick(ContentsBean bean) {
            // Forwards the author only when the content has a linked user.
            if (micLinkListener != null && bean != null && bean.getContent() != null && bean.hasLinkUser()) {
                micLinkListener.onUserClick(bean.getContent().getAuthor());
            }
        }

        @Override
        public void onTargetClick(String uid) {
            if (micLinkListener != null) {
                // An empty uid falls back to the feed owner, so the feed must be loaded.
                if (!TextUtils.isEmpty(uid)) {
                    micLinkListener.onAnchorClick(uid);
                } else {
                    micLinkListener.onAnchorClick(getRoomData().feed.owner_uid);
                }

            }
        }

        @Override
        public void onLinkClick(PRoomPermission perm, LinkControlBean bean) {
        }

        @Override
        public void onLiveClick(PRoomPermission perm, int type) {
            if (micLinkListener != null) {
                // Forwards the permission and type with both flags set to true.
                micLinkListener.onPermissionChanged(perm, type, true, true);
            }
        }

        @Override
        public void onCoverResult(String uid, boolean locked) {
        }
    };


    @Override
    public void refresh() {
        // Announces the current seat views again after the base refresh.
        super.refresh();
        if (micLinkListener != null) {
            micLinkListener.onVideoViewsReady(linkVideoViews);
        }
    }


    ProomVideoCoverView.OnRoomEmotionListener emotionListener = new ProomVideoCoverView.OnRoomEmotionListener() {
        @Override
        public void onEmotionFinished(String uid) {
            ProomVideoCoverView cover = findCoverView(uid);
            if (cover != null) {
                Queue<RoomEmotionBean> emotionQueue = emotionQueues.get(uid);
                if (emotionQueue != null) {
                    RoomEmotionBean bean = emotionQueue.poll();
                    if (bean != null) {
                        cover.setEmotion(bean);
                    }
                }
            } else {
                emotionQueues.remove(uid);
            }
        }

        @Override
        public void onEmotionSelected(RoomEmotionBean roomEmotionBean) {
            // Shows the selected emoticon by hash on the sender's seat; the emoticon must be
            // non-null.
            ProomVideoCoverView coverView = findCoverView(roomEmotionBean.sender);
            if (coverView != null) {
                coverView.showEmoticon(roomEmotionBean.emoticon.pag_hash);
            }
        }
    };

    /**
     * 加入老板席位的逻辑
     */
    private void loadBossInfo() {
        // Requests by proom id; the success callback feeds applyBossSeat, which also schedules the
        // next reload.
        micHolderHelper.requestBossInfo(getRoomData().getProomId(), new MicHolderHelper.OnBossInfoListener() {
            @Override
            public void onGetBossInfoSuccess(BigBossBean bossBean) {
                applyBossSeat(bossBean);
            }
        });
    }

    /**
     * Status "open" shows the seat, stores user and rule, and uses the info's countdown when
     * positive, else 0. Any other status hides the seat and clears user and countdown. A null bean
     * changes nothing, yet a reload is still scheduled.
     */
    private void applyBossSeat(BigBossBean bean) {
        if (powerSeatView != null) {
            if (bean != null) {
                if (TextUtils.equals("open", bean.getStatus())) {
                    powerSeatView.setVisibility(View.VISIBLE);
                    bossSeatUser = bean.getInfo();
                    bossRule = bean.getRule();
                    powerSeatView.bindUser(bossSeatUser);
                    bossCountDown = 0;

                    if (bean.getInfo() != null && bean.getInfo().getCount_down() > 0) {
                        bossCountDown = bean.getInfo().getCount_down();
                    }
                    micHolderHelper.updateBossInfo(bean.getInfo());
                } else {
                    bossSeatUser = null;
                    bossCountDown = 0;
                    powerSeatView.setVisibility(View.GONE);
                }

            }
        }
        // Pending reloads are not removed first, so each call adds its own delayed message.
        weakHandler.sendEmptyMessageDelayed(MSG_REFRESH_BOSS_SEAT, BOSS_REFRESH_DELAY_MS);
    }

    @Override
    public void onBossSeat(ProomBossSeatBean bean) {
        // The pushed user and countdown are applied and the seat shown before the type is checked,
        // whatever the type is.
        bossSeatUser = bean.userInfo;
        bossCountDown = 0;
        if (bossSeatUser != null) {
            bossCountDown = bossSeatUser.getCount_down();
        }
        if (powerSeatView != null) {
            powerSeatView.setVisibility(View.VISIBLE);
            powerSeatView.bindUser(bossSeatUser);
        }
        micHolderHelper.updateBossInfo(bossSeatUser);
        switch (bean.type) {
            //老板榜开启
            case "open":

                break;
            //关闭老板榜
            case "close":
                // Only "close" hides the seat; the other types leave it visible with the pushed
                // user.
                if (powerSeatView != null) {
                    powerSeatView.setVisibility(View.GONE);
                }
                break;
            //老板榜到期
            case "expire":

                break;
            //老板榜禁用
            case "forbidden":

                break;
            //老板更新
            case "update":

                break;
            //老板变化
            case "change":
                // The dialog is shown from handleMessage, and only when the new boss is the
                // current user.
                weakHandler.sendEmptyMessage(MSG_SHOW_BOSS_TIP_DIALOG);

                break;
            default:
                break;
        }
    }

}
