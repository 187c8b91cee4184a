/*
 * Drives the linking UI of a live room: it binds nine small video views, forwards their events to
 * a LinkViewsGroupListener, and opens the control, quit, face-effect and beauty panels. A link
 * request enters through requestLinkStart. It either shows the control dialog or runs the
 * permission and invisibility checks, after which prepareLink asks the LinkWatchManager to show
 * its prepare step. The face and beauty panels post messages to the shared handler, and
 * handleMessage applies them to the render view and saves beauty levels in preferences. The
 * setters and initVideoViews need to run before dialogs open. release nulls the collaborators,
 * which the null checks then skip.
 */
package com.bralefen.detail.refactor.livefeature.link;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.engine.logfile.LogManager;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.live.hd.BeautyLayout;
import com.bralefen.live.hd.ChooseFaceLayout;
import com.bralefen.live.landsidebar.LiveBeautySidebar;
import com.bralefen.live.landsidebar.LiveFaceuSidebar;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.prinono.zego.LianmaiCtrlDialogManager;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.lianmaipk.bean.LinkPkEvent;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;
import com.prinono.zego.widgets.LinkVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LinkViewsGroup implements WeakHandler.IHandler, LianmaiCtrlCallback {
    private static final String TAG = "LinkViewsGroup";
    /**
     * Nine view ids in slot order: initVideoViews gives each view a render position equal to its
     * index here, so reordering this array changes which stream each view shows.
     */
    private static final int[] smallVideoViewIds = {
            R.id.small_video_view0,
            R.id.small_video_view1,
            R.id.small_video_view2,
            R.id.small_video_view3,
            R.id.small_video_view4,
            R.id.small_video_view5,
            R.id.small_video_view6,
            R.id.small_video_view7,
            R.id.small_video_view8
    };

    private IVideoRenderViewInterface renderView;
    private LinkWatchManager watchManager;
    private LianmaiCtrlDialogManager dialogManager;

    // 竖屏弹窗和横屏侧栏的引用
    private Dialog faceuDialog;
    private LiveFaceuSidebar faceuSidebar;
    private Dialog beautyDialog;
    private LiveBeautySidebar beautySidebar;
    //美颜详细参数
    private float nenfuLevel;
    private float beautyLevel;
    private float shoulianLevel;
    private float dayanLevel;

    //当前摄像头是否前置，默认前置
    private boolean frontCamera = true;
    private List<LinkVideoView> videoViews;
    /**
     * Filled lazily by getCoverControllers from videoViews.
     */
    private List<LianmaiPkVideoCoverController> coverControllers;

    /**
     * Root passed to initVideoViews; showQuitDialog takes its context from it, so initVideoViews
     * must have run before any quit dialog opens.
     */
    private View view;
    private WeakHandler handler;
    private LinkViewsGroupListener listener;
    private LinkViewControlListener controlListener;
    private ScrollController scrollController;

    /**
     * One listener shared by every small video view; it turns their events into guest clicks, the
     * quit dialog, link state reports and render layout updates.
     */
    private LinkVideoView.SmallVideoControlListener smallVideoListener;
    public LinkViewsGroup() {
        videoViews = new ArrayList<>();
        coverControllers = new ArrayList<>();
        // The handler gets this object as its IHandler and is handed to the face and beauty
        // layouts, so messages they post arrive at handleMessage.
        handler = new WeakHandler(this);
        // Restore saved beauty levels; a missing key gives 0.
        nenfuLevel = PreferenceManager.getFloat("save_nenfu_key", 0f);
        beautyLevel = PreferenceManager.getFloat("save_beauty_key", 0f);
        shoulianLevel = PreferenceManager.getFloat("save_shoulian_key", 0f);
        dayanLevel = PreferenceManager.getFloat("save_dayan_key", 0f);
        smallVideoListener = new LinkVideoView.SmallVideoControlListener() {
            @Override
            public void onVideoViewAttached(LinkVideoView videoView) {
                // Attaching a view is treated as a click on its guest.
                onGuestClicked(videoView.getSlaveLink());
            }

            @Override
            public void onLinkChanged(SlaveLink link) {
                showQuitDialog();
            }

            @Override
            public void onHide() {
                // Hiding the small view reports the link as off; onShow reports it on.
                if (listener != null) {
                    listener.onLinkStateChanged(false);
                }
            }

            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onLinkStateChanged(true);
                }
            }

            @Override
            public void onRectChanged(int position, Rect rect) {
                // position is the slot index set by setRenderPos, so the renderer places that
                // slot's stream in the new rect, in CLIP mode.
                if (renderView != null) {
                    renderView.setViewLayoutAndMode(position, rect, IVideoRenderViewInterface.DisplayMode.CLIP);
                }
            }

            @Override
            public void onDismiss() {
            }

            public void onSwitchCameraClick() {
                onSwitchCamera();
            }
        };
    }

    public void setWatchManager(LinkWatchManager watchManager) {
        this.watchManager = watchManager;
    }

    public void setRenderView(IVideoRenderViewInterface renderView) {
        this.renderView = renderView;
    }

    public void setListener(LinkViewsGroupListener listener) {
        this.listener = listener;
    }

    public List<LinkVideoView> initVideoViews(View view, ScrollController scrollController) {
        this.view = view;
        this.scrollController = scrollController;
        // Each call appends nine views to videoViews and returns that same list instance, not a
        // copy.
        for (int i = 0; i < smallVideoViewIds.length; i++) {
            LinkVideoView videoView = view.findViewById(smallVideoViewIds[i]);
            videoView.setRenderPos(i);
            videoView.setScrollController(scrollController);
            videoView.setControlListener(smallVideoListener);
            videoViews.add(videoView);
        }
        return videoViews;
    }

    public List<LinkVideoView> getVideoViews() {
        return videoViews;
    }

    public List<LianmaiPkVideoCoverController> getCoverControllers() {
        // The cache is filled only while empty, so it reflects the views present at its first
        // call; call it after initVideoViews.
        if (coverControllers.isEmpty()) {
            for (LinkVideoView videoView : videoViews) {
                coverControllers.add(videoView.getCoverController());
            }
        }
        return coverControllers;
    }

    public void requestLinkStart() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // With the watch manager's prepare step active, the control dialog opens directly;
        // otherwise link permissions are requested first.
        boolean isHostLive = watchManager != null && watchManager.isPrepareActive();
        if (isHostLive) {
            showLianmaiCtrlDialog();
        } else {
            PermissionManager permissionManager = new PermissionManager();
            // On permission failure nothing happens.
            permissionManager.requestLinkPermissions(activity, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onSuccess() {
                    if (listener == null) {
                        return;
                    }
                    // After permissions pass, NobleInvisibleHelper decides: allowed prepares the
                    // link and reports onLinkRequested, skipped only prepares, and rejected does
                    // nothing.
                    NobleInvisibleHelper.getInstance().checkAndShow(listener.getActivity(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                        @Override
                        public void onRejected() {

                        }

                        @Override
                        public void onAllowed() {
                            prepareLink();
                            if (listener != null) {
                                listener.onLinkRequested();
                            }
                        }

                        @Override
                        public void onSkipped() {
                            prepareLink();
                        }
                    });
                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    /** The anchor's own card: the room shows it as it does once a link is prepared. */
    public void showAnchorCard() {
        if (listener != null) {
            listener.onLinkPrepared();
        }
    }

    public void onGuestClicked(SlaveLink link) {
        if (listener == null) {
            return;
        }
        // When canStartLink is true, a click on the user's own small view is ignored; otherwise
        // every guest click is reported, the user's own included. In both branches a liveid of "0"
        // is replaced with "" on the link object itself before it is reported.
        if (listener.canStartLink()) {
            // 不响应点击自己的小窗
            if (link != null && link.guest != null && listener != null
                    && !TextUtils.equals(UserUtils.getUserId(), link.getGuest().getUid())) {
                if (TextUtils.equals(link.liveid, "0")) {
                    link.liveid = "";
                }
                listener.onLinkUserClicked(link.guest.uid, link.guest.display_uid, link.guest.getVerifiedName(), link.liveid, link.guest);
            }
        } else if (link != null && link.guest != null && listener != null) {
            if (TextUtils.equals(link.liveid, "0")) {
                link.liveid = "";
            }
            listener.onLinkUserClicked(link.guest.uid, link.guest.display_uid, link.guest.getVerifiedName(), link.liveid, link.guest);
        }
    }

    void showQuitDialog() {
        // Needs view from initVideoViews for its context.
        CustomDialogNew dlg = new CustomDialogNew(view.getContext());
        dlg.setContent(StringUtils.getString(R.string.link_quit_title, getVideoLinkTitle()));
        dlg.setCanceledOnTouchOutside(false);
        dlg.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object value) {

            }

            @Override
            public void onCLickOk() {
                if (controlListener != null) {
                    controlListener.releaseLink();
                }
                if (dialogManager != null) {
                    dialogManager.dismissDialogs();
                }
                LinkPkEvent event = new LinkPkEvent(1);
                EventBusManager.getInstance().getEventBus().postSticky(event);
            }

            @Override
            public void onClickCancel() {

            }
        });
        dlg.show();
    }

    private void showLianmaiCtrlDialog() {
        // Created on first use and reused afterwards.
        if (dialogManager == null) {
            dialogManager = new LianmaiCtrlDialogManager();
        }
        if (listener == null) {
            return;
        }
        Activity activity = listener.getActivity();
        // isOriention is true in portrait. Passing this makes the dialog's actions arrive at the
        // overridden callback methods of this class.
        boolean isOriention = !Utils.isLandscape(activity);
        dialogManager.showDialog(activity, this, isOriention, controlListener.isLinkActive(), true);
    }

    public void setControlListener(LinkViewControlListener controlListener) {
        this.controlListener = controlListener;
    }

    @Override
    public void onQuitLink() {
        showQuitDialog();
    }

    @Override
    public void onSwitchCamera() {
        // Control dialogs close before the camera switches.
        releaseDialogManager();
        frontCamera = !frontCamera;
        if (renderView != null) {
            renderView.switchCamera();
        }
    }

    /**
     * Reports onLinkPrepared, the same callback as showAnchorCard; notifyLinkStopped is the method
     * that reports onLinkDismissed.
     */
    public void notifyLinkDismissed() {
        if (listener != null) {
            listener.onLinkPrepared();
        }
    }

    void resetLinkUser() {
        if (scrollController != null) {
            scrollController.setLinkUser(false);
        }
    }

    void notifyLinkStopped() {
        if (listener != null) {
            listener.onLinkDismissed();
        }
    }

    /**
     * Reports the end first, then clears the link-user flag as resetLinkUser does.
     */
    void endLinkSession() {
        if (listener != null) {
            listener.onLinkEnded();
        }
        if (scrollController != null) {
            scrollController.setLinkUser(false);
        }
    }

    private void prepareLink() {
        LivingLog.e("wzt-zego", "onClickPrepareLink");
        // Needs a listener that allows linking and a watch manager; the prepare step receives the
        // listener's isLinkAvailable and canStartLink answers.
        if (listener != null && listener.isLinkingAllowed() && watchManager != null) {
            watchManager.showPrepare(listener.isLinkAvailable(), listener.canStartLink());
        }
    }

    /**
     * Dismisses any visible panel and drops all four references, so the next show builds new ones.
     */
    public void dismissAllDialogs() {
        if (faceuDialog != null) {
            if (faceuDialog.isShowing()) {
                faceuDialog.dismiss();
            }
            faceuDialog = null;
        }
        if (faceuSidebar != null) {
            if (faceuSidebar.isShowing()) {
                faceuSidebar.dismiss();
            }
            faceuSidebar = null;
        }
        if (beautyDialog != null) {
            if (beautyDialog.isShowing()) {
                beautyDialog.dismiss();
            }
            beautyDialog = null;
        }
        if (beautySidebar != null) {
            if (beautySidebar.isShowing()) {
                beautySidebar.dismiss();
            }
            beautySidebar = null;
        }
    }

    /**
     * Portrait uses a bottom-anchored, full-width dialog with no dimming. Landscape uses a full-screen
     * sidebar. Both stay cached until dismissAllDialogs.
     */
    private void showFaceUDialog(boolean isLandscape) {
        LivingLog.e(TAG, "PopFaceUDlg:isLandscape:" + isLandscape);
        if (!isLandscape) {
            if (faceuDialog == null) {
                faceuDialog = new Dialog(getActivity(), R.style.UserMiniDialog);
                faceuDialog.setCanceledOnTouchOutside(true);
                ChooseFaceLayout layout = new ChooseFaceLayout(getActivity());
                // The layout gets the shared handler, so whatever it posts reaches handleMessage.
                layout.setHandler(handler);
                faceuDialog.setContentView(layout);
                Window window = faceuDialog.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setDimAmount(0.0f);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
            faceuDialog.show();
        } else {
            if (faceuSidebar == null) {
                faceuSidebar = new LiveFaceuSidebar(getActivity());
                faceuSidebar.setHandler(handler);
            }
            faceuSidebar.show(true);
        }
    }

    @Override
    public void onFaceuSetting() {
        // The control dialog closes before the face panel opens; the panel form follows the
        // orientation of the listener's activity.
        dialogManager.dismissDialogs();
        if (listener != null) {
            showFaceUDialog(Utils.isLandscape(listener.getActivity()));
        }
    }

    @Override
    public void onMeiyanSetting() {
        dialogManager.dismissDialogs();
        if (listener != null) {
            showBeautyDialog(Utils.isLandscape(listener.getActivity()));
        }
    }

    public void applyFaceUEffect(boolean onOff, String strId, boolean isFaceuGift, String strIdReply, GiftEffectModel renderGiftInfo, int delay) {
        LogManager.getInstance().e("LinkViewsGroup FaceU, b_on_off:" + onOff + ", str_id:" + strId + ", b_is_faceugift:" + isFaceuGift + ", str_id_restore_when_off:" + strIdReply);
        // When on, strId is shown; when off, strIdReply is restored if given. Either id resolves
        // to the no-media dir plus files/faceeff/ plus the id, so on with strId "a" loads
        // .../files/faceeff/a. An empty id in the chosen branch removes the effect instead.
        if (!onOff) {
            if (!TextUtils.isEmpty(strIdReply)) {
                showFaceU(GlobalFunctions.getNoMediaDir(getActivity()) + "files" + File.separator
                        + "faceeff" + File.separator + strIdReply, renderGiftInfo, delay);
            } else {
                dismissFaceU();
            }
        } else {
            if (!TextUtils.isEmpty(strId)) {
                showFaceU(GlobalFunctions.getNoMediaDir(getActivity()) + "files" + File.separator
                        + "faceeff" + File.separator + strId, renderGiftInfo, delay);
            } else {
                dismissFaceU();
            }
        }
    }

    /**
     * Both helpers return 0 and do nothing without a render view.
     */
    private int dismissFaceU() {
        if (renderView != null) {
            renderView.dismissFaceU(false);
        }
        return 0;
    }

    private int showFaceU(String strId, GiftEffectModel mRenderGiftInfo, int delay) {
        if (renderView != null) {
            // The gift model is wrapped in a RenderGiftInfo and delay is passed through unchanged.
            renderView.showFaceU(strId, new RenderGiftInfo(mRenderGiftInfo), false, delay);
        }
        return 0;
    }

    /**
     * Same form and caching rules as showFaceUDialog, built on a BeautyLayout whose messages also
     * reach handleMessage.
     */
    private void showBeautyDialog(boolean isLandscape) {
        LivingLog.e(TAG, "PopBeautyDlg:isLandscape:" + isLandscape);
        if (!isLandscape) {
            if (beautyDialog == null) {
                beautyDialog = new Dialog(getActivity(), R.style.UserMiniDialog);
                beautyDialog.setCanceledOnTouchOutside(true);
                BeautyLayout layout = new BeautyLayout(getActivity());
                layout.setHandler(handler);
                beautyDialog.setContentView(layout);
                Window window = beautyDialog.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setDimAmount(0.0f);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
            beautyDialog.show();
        } else {
            if (beautySidebar == null) {
                beautySidebar = new LiveBeautySidebar(getActivity());
                beautySidebar.setHandler(handler);
            }
            beautySidebar.show();
        }
    }

    /**
     * Null once the listener is unset, as after release; requestLinkStart checks for that before
     * going on.
     */
    private Activity getActivity() {
        if (listener != null) {
            return listener.getActivity();
        }
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Cases 555, 556, 557 and 559 each take a Float from msg.obj into one level, resend all
        // four levels and save the changed one. For example, 556 with 0.5f sets beautyLevel to
        // 0.5, calls setBeauty(nenfu, 0.5, shoulian, dayan) and stores 0.5 under save_beauty_key.
        // Codes not listed are ignored.
        switch (msg.what) {
            case 555:
                nenfuLevel = (Float) msg.obj;
                if (renderView != null) {
                    renderView.setBeauty(nenfuLevel, beautyLevel, shoulianLevel,
                            dayanLevel);
                }
                PreferenceManager.putFloat("save_nenfu_key", nenfuLevel);
                break;
            case 556:
                beautyLevel = (Float) msg.obj;
                if (renderView != null) {
                    renderView.setBeauty(nenfuLevel, beautyLevel, shoulianLevel,
                            dayanLevel);
                }
                PreferenceManager.putFloat("save_beauty_key", beautyLevel);
                break;
            case 557:
                dayanLevel = (Float) msg.obj;
                if (renderView != null) {
                    renderView.setBeauty(nenfuLevel, beautyLevel, shoulianLevel,
                            dayanLevel);
                }
                PreferenceManager.putFloat("save_dayan_key", dayanLevel);
                break;
            case 559:
                shoulianLevel = (Float) msg.obj;
                if (renderView != null) {
                    renderView.setBeauty(nenfuLevel, beautyLevel, shoulianLevel,
                            dayanLevel);
                }
                PreferenceManager.putFloat("save_shoulian_key", shoulianLevel);
                break;
            case 9812:
                // msg.obj is the effect id to show.
                applyFaceUEffect(true, (String) msg.obj, false, null, null, 0);
                break;
            case 9813:
                // Off with no restore id removes the current effect.
                applyFaceUEffect(false, "", false, null, null, 0);
                break;
        }
    }

    public void showQuitLiveConfirm(final boolean needExit, final String playtId) {
        // Uses the listener's activity, which the dialog needs for its context and for the finish
        // on confirm.
        showQuitLiveDialog(getActivity(), needExit, playtId);
    }

    public void showQuitLiveDialog(final Activity activity, final boolean needExit, final String playtId) {
        CustomDialogNew dialog = new CustomDialogNew(activity);
        dialog.setContent(StringUtils.getString(R.string.link_dialog_confirm_quit_live_room, getVideoLinkTitle()));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object value) {
            }

            @Override
            public void onCLickOk() {
                // On confirm the steps run in order: an optional back press, disconnecting and
                // dropping the watch manager, opening ActivityJumpCenter with the playtid extra
                // when an id is given, and finishing the activity. With no listener, needExit
                // alone decides the back press.
                if (needExit && (listener != null ? listener.shouldExitOnQuit() : true)) {
                    activity.onBackPressed();
                }
                if (watchManager != null) {
                    watchManager.disconnectLink();
                    watchManager = null;
                }
                if (!TextUtils.isEmpty(playtId)) {
                    Intent intent = new Intent(activity, ActivityJumpCenter.class);
                    intent.putExtra("playtid", playtId);
                    activity.startActivity(intent);
                }
                activity.finish();
            }

            @Override
            public void onClickCancel() {
            }
        });
        dialog.show();
    }

    private String getVideoLinkTitle() {
        return StringUtils.getString(R.string.link_video_link);
    }

    /**
     * Only closes control dialogs; the manager object is kept for reuse.
     */
    public void releaseDialogManager() {
        if (dialogManager != null) {
            dialogManager.dismissDialogs();
        }
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Nulls the collaborators, which the null checks then skip, and clears each video view's PK
     * manager. The dialogs, dialogManager and the video view list are kept.
     */
    public void release() {
        listener = null;
        renderView = null;
        controlListener = null;
        watchManager = null;
        scrollController = null;
        if (videoViews != null) {
            for (LinkVideoView item : videoViews) {
                if (item != null) {
                    item.setLianmaiPkManager(null);
                }
            }
        }
    }
}
