/*
 * Runs one live room page: it builds or reuses a set of room models, binds each to a shared
 * ProomData, and hands them to a ProomUiController that owns the views. Every model reports
 * through the single listener built in bindModel, which reacts to a few event codes itself and
 * then forwards the event to the controller. The caller must call openRoom before createPageView,
 * getContainer or setFlagK, because the controller and room data are created there. Finishing,
 * closing and the hosting Activity are all resolved through the MyListener that the owner sets;
 * without it those calls do nothing or return false or null.
 */
package com.bralefen.proom.page;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.gift.GiftThumbnailManager;
import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.main.MainActivity;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.proom.ProomErrorActivity;
import com.bralefen.proom.ProomPlayActivity;
import com.bralefen.proom.controller.ProomUiController;
import com.bralefen.proom.event.EventData;
import com.bralefen.proom.fragment.LiveFinishFragment;
import com.bralefen.proom.fragment.NotLiveFragment;
import com.bralefen.proom.holder.LinkHolder;
import com.bralefen.proom.model.BaseModel;
import com.bralefen.proom.model.GiftModel;
import com.bralefen.proom.model.HttpModel;
import com.bralefen.proom.model.ImModel;
import com.bralefen.proom.model.LinkModel;
import com.bralefen.proom.model.SyncPullModel;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.view.dialog.RoomSetPasswordDialog;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.WatchAuthorInfoCache;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class ProomItemPage implements WeakHandler.IHandler {
    public static final String logTag = "ProomItemPage";

    /**
     * Callbacks the owner supplies: finishing the page, reporting whether it is already destroyed,
     * giving the current Activity and asking for a close.
     */
    public static interface MyListener {
        void onFinish();

        boolean isDestroyed();

        Activity getActivity();

        void onRequestClose();
    }

    private static final int RETRY_LIMIT = 3;

    private Activity activity;
    private ProomData proomData;
    private ViewGroup pageView;
    private WeakHandler handler;

    private HttpModel httpModel;
    private GiftModel giftModel;
    private ImModel imModel;
    public LinkModel linkModel;
    private SyncPullModel syncPullModel;

    private ProomUiController uiController;
    private LinkHolder linkHolder;
    private RoomSetPasswordDialog passwordDialog;

    /**
     * Runs once, 1000 ms after the first main-data load, and sends event 31 to the controller
     * unless the page is already finishing.
     */
    private Runnable startBusinessRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            HLog.log(logTag, "PROOM_START_BUSSINESS");
            uiController.dispatchEvent(31, new EventData(0, ""));
        }
    };

    /**
     * Posted right after the first main-data load; it plays the entry gift animation only when a
     * gift JSON was passed to openRoom.
     */
    private Runnable sendGiftAnimRunnable = new Runnable() {//发送礼物
        @Override
        public void run() {
            if (isFinishing() || TextUtils.isEmpty(proomData.giftAnimJson)) {
                return;
            }
            HLog.log(logTag, "enter send gift anim: ");
            uiController.showEnterGiftAnim(proomData.giftAnimJson);
        }
    };

    public ProomItemPage() {
        HLog.log(logTag, "construction itemPage");
    }

    /**
     * Only stores the holder for the next openRoom; an existing controller has its pending holder
     * cleared so it does not keep the previous one.
     */
    public void setLinkHolder(LinkHolder lh) {
        linkHolder = lh;
        if (uiController != null) {
            uiController.setPendingLinkHolder(null);
        }
    }

    /**
     * Reads the holder from the controller, not the field, so it returns null until openRoom has
     * built a controller.
     */
    public LinkHolder getLinkHolder() {
        if (uiController != null) {
            return uiController.getLinkHolder();
        }

        return null;
    }

    private MyListener listener;

    /**
     * @param roomId                房间id
     * @param liveFeed              只有roomId的情况下是空
     * @param isFlagK
     * @param recomId               关联id
     * @param from                  来源
     * @param targetUid
     * @param giftAnimJson          礼物动画
     * @param targetUidNickName     目标的昵称
     * @param reclogInfoForNewPaage
     */
    public void openRoom(boolean needResetHolders, String roomId, LiveFeed liveFeed, boolean isFlagK, String recomId, String from, String targetUid, String giftAnimJson, String targetUidNickName, String reclogInfoForNewPaage) {

        // With a holder, the HTTP, gift, IM and link models are taken over from it, while room
        // data and the sync-pull model are made fresh; the holder's own sync-pull model is only
        // reset.
        if (linkHolder != null) {
            proomData = linkHolder.getRoomData();
            httpModel = linkHolder.getHttpModel();
            giftModel = linkHolder.getGiftModel();
            imModel = linkHolder.getImModel();
            linkModel = linkHolder.getLinkModel();
            linkHolder.getSyncPullModel().reset();

            proomData = new ProomData();
            syncPullModel = new SyncPullModel();

        } else {
            proomData = new ProomData();
            httpModel = new HttpModel();
            giftModel = new GiftModel();
            imModel = new ImModel();
            linkModel = new LinkModel();
            syncPullModel = new SyncPullModel();
        }

        // Binding must come after proomData is set, because each model is given that instance; the
        // listener reads uiController only when an event arrives.
        bindModel(httpModel);
        bindModel(giftModel);
        bindModel(imModel);
        bindModel(linkModel);
        bindModel(syncPullModel);

        uiController = new ProomUiController();
        uiController.setPendingLinkHolder(linkHolder);

        uiController.setProomData(proomData);
        uiController.setHttpModel(httpModel);
        uiController.setLinkModel(linkModel);
        uiController.setSyncPullModel(syncPullModel);
        uiController.setGiftModel(giftModel);
        uiController.setImModel(imModel);

        uiController.setListener(new ProomUiController.MyListener() {
            @Override
            public void onFinishProom() {
                HLog.log(logTag, "--->ProomItemPage onPageFinish");
                ProomItemPage.this.onPageFinish();
            }

            @Override
            public void onLeavePage() {
                HLog.log(logTag, "--->excuteFinishPage");
                ProomItemPage.this.finishPage();
            }

            @Override
            public boolean isLeavePending() {
                return ProomItemPage.this.isFinishing();
            }

            @Override
            public void onCloseRoom() {
                ProomItemPage.this.requestClose();
            }

            @Override
            public void onEnterRoom(String anchorId, String listenType) {
                ProomItemPage.this.openWatchesList(anchorId, listenType);
            }

            @Override
            public void onLinkChanged() {
                ProomItemPage.this.showLiveFinish();
            }

            // Sync data is handed to the main looper, and syncPullModel is read again when the
            // runnable runs rather than when it is posted.
            @Override
            public void onSyncData(@NotNull MultiSyncData data) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (syncPullModel != null) {
                                syncPullModel.onSyncData(data);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSyncNow() {
                if (syncPullModel != null) {
                    syncPullModel.requestSync();
                }
            }
        });

        // The listener is already in place here, so a failed parse can finish the page through it;
        // nothing is loaded in that case.
        if (!parseIntent(roomId, liveFeed, isFlagK)) {
            HLog.log(logTag, "--->ProomItemPage !getIntentData");
            finishPage();
            return;
        }

        proomData.recomId = recomId;
        proomData.targetUidNickName = targetUidNickName;
        proomData.from = from;
        proomData.targetUid = targetUid;
        proomData.giftAnimJson = giftAnimJson;//返回的礼物信息
        proomData.reclogInfo = reclogInfoForNewPaage;
        // The flags passed are the password flag (false) and the caller's holder reset; the result
        // comes back as event 1 in bindModel.
        httpModel.loadFeedInfo(roomId, false, needResetHolders);

        // The handler is created after the feed request starts; onMainDataLoaded checks it for
        // null before posting.
        handler = new WeakHandler(this, Looper.getMainLooper());

        onEnter();
    }

    public void replaceMicHolder() {
        if (uiController != null) {
            uiController.replaceMicHolder();
        }
    }

    private void openWatchesList(String anchorId, String listenType) {
        // An empty anchor id opens nothing.
        if(TextUtils.isEmpty(anchorId)){
            return;
        }

        // Moving to a different room drops any link or pending mic application first. Reopening
        // the same room keeps it.
        if (!TextUtils.equals(anchorId,proomData.roomId)) {
            exitLinkIfLinking();
            exitLinkIfEnabled();
        }

        // The last boolean set to true only when the context is a MainActivity; the list type is
        // passed through unchanged.
        Context c = getContainer().getContext();
        WatchesListActivity.WatchIntent.start(
                c,
                anchorId,
                "",
                c instanceof MainActivity, false,
                "", "", "",
                listenType);
    }

    /**
     * Needs openRoom first, since the layout id and view binding come from the controller made
     * there.
     */
    public ViewGroup createPageView(Activity activity) {
        this.activity = activity;

        pageView = (ViewGroup) LayoutInflater.from(activity).inflate(uiController.getLayoutId(), null);
        pageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        uiController.bindView(pageView);

        return pageView;
    }

    public ViewGroup getContainer() {
        return uiController.getContainer();
    }

    /**
     * True for the same room id, or for a negative numeric id whose absolute value is the user's
     * own uid: with uid "123", "-123" gives true and "123" gives true only if it is the room id.
     * Non-numeric or null ids fall into the catch and give false.
     */
    public boolean isSameRoom(String id) {
        if (TextUtils.equals(id, proomData.roomId)) {
            return true;
        }

        boolean result = false;

        try {
            long id_i = Long.valueOf(id);
            String me = proomData.getMyUid();

            // 负数id与自己的uid对应
            result = id_i < 0 && TextUtils.equals(me, String.valueOf(Math.abs(id_i)));
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public void setFlagK(boolean flagK) {
        proomData.flagK = flagK;
    }

    /**
     * Parts guarded by mainDataLoaded run only on the first successful load: the delayed business
     * start, the gift animation, a permission request when a uid is known, and starting sync pull.
     * The rest runs on every load, including refreshes.
     */
    private void onMainDataLoaded() {
        if (proomData.mainDataLoaded == false) {
            if (handler != null && startBusinessRunnable != null) {
                //延迟1s后开始业务
                handler.postDelayed(startBusinessRunnable, 1000);
            } else {
                HLog.log(logTag, "mHandler or bussinessRunnable null");
            }

            if (handler != null && sendGiftAnimRunnable != null) {
                handler.post(sendGiftAnimRunnable);
            }

            if (!TextUtils.isEmpty(proomData.getMyUid())) {
                httpModel.getMyPermission();
            }

            syncPullModel.start();
        }

        proomData.mainDataLoaded = true;

        HLog.log(logTag, "REQUEST_MAIN_DATA success");
        uiController.onMainDataLoaded();

        // The feed is set again on the data object after the load has filled it.
        proomData.setLiveFeed(proomData.liveFeed);

        imModel.start();

        // Permission is requested again only when it has not loaded and no request is in flight.
        if (!proomData.permissionLoaded && !httpModel.isPermissionLoading) {
            httpModel.getMyPermission();
        }

        httpModel.syncServerTime(proomData.liveFeed.relateid, "room");

        // A sync asked for earlier is run once the data is loaded, then the flag is cleared.
        if (proomData.needSyncPull) {
            syncPullModel.syncNow();
            proomData.needSyncPull = false;
        }

        // Recent messages are loaded only for a page opened from a link holder and when pr_mode is
        // not 5; clearing the holder afterwards keeps this from repeating on later loads.
        if (linkHolder != null && proomData.liveFeed.pr_mode != 5) {
            httpModel.loadRecentMsgs(proomData.getMyUid());
        }
        linkHolder = null;
    }

    /**
     * Any event that is not handled and returned below is forwarded to the controller at the end;
     * nothing is forwarded once the page is finishing.
     */
    private void bindModel(BaseModel bm) {
        bm.setRoomData(proomData);

        bm.setListener(new BaseModel.MyListener() {
            @Override
            public void onEvent(int what, EventData eventData) {
                if (isFinishing()) {
                    return;
                }

                // Event 1 is the main-data result. Success closes any password dialog and runs
                // onMainDataLoaded. A failure is handled here only before the first successful
                // load; after that it is just forwarded.
                if (what == 1) {
                    if (uiController != null) {
                        uiController.replaceMicHolder();
                    }

                    if (eventData.isSuccess()) {
                        dismissPasswordDialog();
                        onMainDataLoaded();

                    } else {
                        HLog.log(logTag, "REQUEST_MAIN_DATA error, code: " + eventData.code + ", msg: " + eventData.msg);

                        if (!proomData.mainDataLoaded) {
                            // For -200 the not-live panel is shown and the message toast follows,
                            // but the event is not forwarded.
                            if (eventData.code == -200) {
                                showNotLive();

                            } else if (eventData.code == 2310) {
                                // 需要密码
                                showPasswordDialog();
                                return;

                            } else if (eventData.code == 2311) {
                                // 密码错误
                                showPasswordDialog();
                                // The dialog is reused, so the tip is set after show to mark the
                                // wrong password.
                                passwordDialog.setErrorTip("密码错误，请重试");
                                return;

                            } else if (eventData.code == -100
                                    || eventData.code == 1505
                                    || eventData.code == 1506) {
                                HLog.log(logTag, "--->ProomItemPage onSendEvent 1505 1506");
                                leaveRoom(1);
                                return;

                            } else if (eventData.code == 1098) {
                                HLog.log(logTag, "--->ProomItemPage onSendEvent 1098");
                                // The page finishes one second after the fixed toast; the server
                                // message is not shown for this code.
                                Observable.timer(1, TimeUnit.SECONDS).subscribe(new Consumer() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        finishPage();
                                    }
                                });
                                ToastUtils.showToast(BaseApplication.getContext(), "当前版本过低，需升级最新版本后查看");
                                return;

                            } else if (eventData.code == 2312) {
                                HLog.log(logTag, "--->ProomItemPage onSendEvent 2312");
                                // Unlike 1098 this branch does not return, so the server message
                                // toast below is also shown before the page finishes.
                                Observable.timer(1, TimeUnit.SECONDS).subscribe(new Consumer() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        finishPage();
                                    }
                                });
                            } else {
                                HLog.log(logTag, "--->ProomItemPage onSendEvent showRequestErrorPage eventData code:" + eventData.code + ",errorMsg:" + eventData.msg);
                                // Any other failure code opens the error page with reason 2 and
                                // finishes this one.
                                leaveRoom(2);
                            }

                            if (!TextUtils.isEmpty(eventData.msg)) {
                                ToastUtils.showToast(BaseApplication.getContext(), eventData.msg);
                            }

                            return;
                        }
                    }

                } else if (what == 3) {
                    if (uiController != null) {
                        uiController.replaceMicHolder();
                    }

                    if (!eventData.isSuccess()) {
                        HLog.log(logTag, "PROOM_PERMISSION error, code: " + eventData.code + ", msg: " + eventData.msg);

                        if (proomData.permissionRetryCount >= 1) {
                            return;
                        }

                        proomData.permissionRetryCount++;

                        httpModel.getMyPermission();

                    } else {
                        proomData.permissionLoaded = true;
                    }

                } else if (what == 2) {
                    // The log line runs before the result is checked, so it is written on any
                    // event 2 while not yet linked; micLinked changes only on success.
                    if (!proomData.micLinked) {
                        HLog.log(logTag, "LINK_MIC succ");
                    }

                    if (eventData.isSuccess()) {
                        proomData.micLinked = true;
                    }

                } else if (what == 8) {
                    if (proomData.micLinked && proomData.mainDataLoaded) {
                        imModel.pause();
                    }

                } else if (what == 41) {
                    if (uiController != null) {
                        uiController.replaceMicHolder();
                    }

                    proomData.micLinked = true;
                }

                uiController.dispatchEvent(what, eventData);
            }

            // The models' start and stop calls show and hide the controller's loading dialog.
            @Override
            public void onStart() {
                if (uiController != null) {
                    uiController.showLoadingDialog();
                }
            }

            @Override
            public void onStop() {
                if (uiController != null) {
                    uiController.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Clearing the field makes the next showPasswordDialog build a new dialog.
     */
    private void dismissPasswordDialog() {
        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
    }

    /**
     * The dialog is built once and reused for both the password-needed and wrong-password cases.
     * Both input callbacks store the password and reload the feed with the password flag set, and
     * cancelling finishes the page.
     */
    private void showPasswordDialog() {
        if (passwordDialog == null) {
            passwordDialog = new RoomSetPasswordDialog("",
                    (FragmentActivity) getActivity(), new RoomSetPasswordDialog.OnInputPswListener() {
                @Override
                public void inputPsw(String password) {
                    proomData.password = password;
                    httpModel.loadFeedInfo(proomData.roomId, true, false);
                }

                @Override
                public void onClickFinish(String password) {
                    proomData.password = password;
                    httpModel.loadFeedInfo(proomData.roomId, true, false);
                }

                @Override
                public void cancel() {
                    HLog.log(logTag, "--->ProomItemPage setPasswordDialog cancel");
                    finishPage();
                }
            });
        }
        passwordDialog.setTitle("该房间为加密状态，需使用密码进入", 14);
        passwordDialog.show();
    }

    /**
     * Reloads feed and permission and sends event 5 to the controller; the load result comes back
     * through event 1.
     */
    public void refreshRoom() {
        httpModel.loadFeedInfo(proomData.roomId, false, false);
        httpModel.getMyPermission();
        uiController.dispatchEvent(5, new EventData(0, ""));
    }

    public void onResume() {
        if (uiController != null) {
            uiController.resumeHolders();
        }
    }

    public void onPause() {
        if (uiController != null) {
            uiController.pauseHolders();
        }
    }

    /**
     * Start and stop also move the link model between foreground and background, beyond forwarding
     * to the holders.
     */
    public void onStart() {
        if (uiController != null) {
            uiController.startHolders();
        }

        if (linkModel != null) {
            linkModel.onForeground();
        }
    }

    public void onStop() {
        if (uiController != null) {
            uiController.stopHolders();
        }

        if (linkModel != null) {
            linkModel.onBackground();
        }
    }

    public void onDestroyUi() {
        if (uiController != null) {
            uiController.detachHolders();
        }
    }

    public void hideLoading() {
        if (uiController != null) {
            uiController.dismissLoadingDialog();
        }
    }

    public LiveFeed getLiveFeed() {
        return proomData.liveFeed;
    }

    public String getAnchorId() {
        return proomData.getAnchorId();
    }

    public String getAnchorName() {
        return proomData.getAnchorName();
    }

    /**
     * Reason 1 waits for the user to confirm via the leave tip before finishing; any other reason
     * opens the error Activity with that code and finishes at once.
     */
    private void leaveRoom(int reasonCode){
        if (reasonCode == 1) {
            ProomItemHelper.showLeaveTip(pageView, activity, new ProomItemHelper.OnProomListener() {
                @Override
                public void onLeave() {
                    HLog.log(logTag, "--->ProomItemPage onLeaveRoom 1");
                    finishPage();
                }
            });

        } else {

            HLog.log(logTag, "--->ProomItemPage onLeaveRoom 2");
            ProomErrorActivity.launch(getActivity(), proomData.roomId, proomData.flagK, reasonCode);
            finishPage();
        }
    }

    public boolean isLinking() {
        return proomData.isOnLinking();
    }

    /**
     * Whether the user has applied for the mic and waits in the queue: leaving cancels it.
     */
    public boolean isLinkEnabled() {
        return proomData.isApplying;
    }

    /**
     * 离开房间时，如果有联系，就退出主播联系
     */
    public void exitLinkIfLinking() {
        // A live link is kept while the room is minimized.
        if (isLinking() && !WatchesMinimizeManager.Companion.getInstance().isMinimized()) {
            LivingLog.e(logTag, "excuteExitLink");
            exitLink();
        }
    }

    public void exitLinkIfEnabled() {
        if (isLinkEnabled()) {
            LivingLog.e(logTag, "excuteExitLink");
            disableLink();
        }
    }

    public void disableLink() {
        httpModel.cancelLink(false);
    }

    /**
     * A link still being requested or connecting is cancelled; an established one is ended. In
     * both cases publishing stops.
     */
    public void exitLink() {
        if (isLinkActive()) {
            httpModel.cancelLink(false);
        } else {
            httpModel.endLink("excuteExitLink");
        }

        HLog.log(logTag, "proom micDown, reason: excuteExitLink");
        LivingLog.e(logTag, "proom micDown, reason: excuteExitLink");
        linkModel.exitPublish();
    }

    /**
     * The state is refreshed by timeout before reading it, so a request left too long does not
     * count as requesting.
     */
    private boolean isLinkActive() {
        if (linkModel == null || httpModel == null) {
            return false;
        }

        linkModel.updateStateByTimeout();
        return LinkModel.STATE_REQUESTING.equals(linkModel.getState()) || httpModel.isConnecting;
    }

    /**
     * Teardown first drops any mic application and live link, then releases the controller. The
     * models are destroyed only when the room is not minimized, so a minimized room keeps its
     * models running. Removing both runnables stops a pending business start or gift animation.
     */
    public void destroy() {
        onExit();

        HLog.log(logTag, "destroy itemPage");

        exitLinkIfEnabled();
        exitLinkIfLinking();

        if (uiController != null) {
            uiController.setListener(null);
            uiController.release();
        }

        if (WatchesMinimizeManager.Companion.getInstance().isMinimized() == false) {
            if (syncPullModel != null) {
                syncPullModel.setListener(null);
                syncPullModel.destroy();
            }

            if (imModel != null) {
                imModel.release();
                imModel.setListener(null);
                imModel.destroy();
            }

            if (httpModel != null) {
                httpModel.setListener(null);
                httpModel.destroy();
            }

            if (linkModel != null) {
                linkModel.setListener((LinkModel.LinkStreamListener) null);
                linkModel.destroy();
            }
        }

        if (handler != null) {
            handler.removeCallbacks(startBusinessRunnable);
            handler.removeCallbacks(sendGiftAnimRunnable);

            startBusinessRunnable = null;
            handler = null;
        }

        WatchAuthorInfoCache.getInstance().clear();

        NetworkStateManager.getInstance().unregister2(this);

        GiftThumbnailManager.getInstance().clear();
    }

    /**
     * @param roomId
     * @param liveFeed
     * @param isFlagK
     */
    private boolean parseIntent(String roomId, LiveFeed liveFeed, boolean isFlagK) {
        boolean result = true;
        try {

            proomData.flagK = isFlagK;

            proomData.roomId = roomId;
            proomData.setLiveFeed(liveFeed);

            if (liveFeed == null && TextUtils.isEmpty(roomId)) {
                result = false;
                HLog.log(logTag, "getIntentData liveFeed and id is null, finish");
            }

        } catch (Exception e) {
            result = false;
            LivingLog.logError(logTag, "getIntentData error!", e);
            HLog.log(logTag, "getIntentData error!" + e.getMessage());
        }

        return result;
    }

    /**
     * The controller gets the back press first; when it returns true it has consumed it and the
     * page stays.
     */
    public void onPageFinish() {
        if (uiController != null) {
            if (uiController.handleBackPressed()) {
                return;
            }
        }

        HLog.log(logTag, "--->ProomItemPage finishPage");
        finishPage();
    }

    /**
     * Ready means main data has loaded and a mic link has succeeded.
     */
    public boolean isDataReady() {
        return proomData.mainDataLoaded && proomData.micLinked;
    }

    /**
     * Dismisses the gift panel when it is open; the result tells whether it was open.
     */
    public boolean isUiShowing() {
        if (uiController != null) {
            return uiController.dismissGiftPanelIfShown();
        }

        return false;
    }

    public void finishPage() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public boolean isFinishing() {
        if (listener != null) {
            return listener.isDestroyed();
        }

        return false;
    }

    public Activity getActivity() {
        if (listener != null) {
            return listener.getActivity();
        }

        return null;
    }

    public void requestClose() {
        if (listener != null) {
            listener.onRequestClose();
        }
    }

    /**
     * Messages are ignored; the handler is used only to post runnables.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    public void onEnter() {

    }

    public void onExit() {

    }


    /**
     * Added only when hosted in ProomPlayActivity and only once: the tag lookup finds an existing
     * fragment, and commitNow adds the new one at once so a repeated call sees it.
     */
    private void showLiveFinish(){
        if (proomData == null){
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof ProomPlayActivity) {
                FragmentManager fragmentManager = ((ProomPlayActivity) activity).getSupportFragmentManager();
                if (fragmentManager != null) {
                    LiveFinishFragment fragment = (LiveFinishFragment) fragmentManager.findFragmentByTag("LiveFinishFragment");
                    if (fragment != null){
                        return;
                    }
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (transaction != null) {
                        fragment = LiveFinishFragment.newInstance(proomData.roomId);
                        transaction.add(fragment, "LiveFinishFragment");
                        transaction.commitNow();
                    }
                }
            }
        }
    }

    private void showNotLive(){
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof ProomPlayActivity) {
                FragmentManager fragmentManager = ((ProomPlayActivity) activity).getSupportFragmentManager();
                if (fragmentManager != null) {
                    // Same single-instance rule as the live-finish fragment. This one reads fields
                    // from the current feed; without a feed they are left empty.
                    NotLiveFragment fragment = (NotLiveFragment) fragmentManager.findFragmentByTag("NotLiveFragment");
                    if (fragment != null){
                        return;
                    }
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (transaction != null) {
                        LiveFeed liveFeed = getLiveFeed();
                        if (liveFeed == null) {
                            liveFeed = new LiveFeed();
                        }
                        fragment = NotLiveFragment.newInstance(liveFeed.owner_uid, liveFeed.pr_cover, liveFeed.pr_bg_img, liveFeed.recommend, proomData.from);
                        // Applying requests a link for the current feed; opening a room goes
                        // through openWatchesList, which drops a link when the room differs.
                        fragment.setListener(new NotLiveFragment.NotLiveFragmentListener() {
                            @Override
                            public void onApply() {
                                if (httpModel != null) {
                                    httpModel.applyLink(getLiveFeed(), true);
                                }
                            }

                            @Override
                            public void onOpenRoom(String relateId) {
                                openWatchesList(relateId, "");
                            }
                        });
                        transaction.add(fragment, "NotLiveFragment");
                        transaction.commitNow();
                    }
                }
            }
        }
    }
}
