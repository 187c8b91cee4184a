/*
 * Runs the anchor side of co-streaming links in a live room, on top of LinkManager. It owns the
 * link list dialog, the portrait invite dialog, the guest bubbles used in landscape, and a
 * LinkAuchorPrepare whose state decides whether the anchor is in a PK link. Dialog actions go
 * through handleLinkAction or the invite handlers to LinkNetUtils requests. Their callbacks reload
 * the open list, bind or drop links through setLink, removeLink or resetView, and show toasts or
 * per-view messages. An apply confirmed while no link exists is queued in pendingActions and the
 * listener is notified, and switchLinkState later runs flushPendingActions once an enable
 * succeeds.
 */
package com.bralefen.link;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.LianMaiListDialog;
import com.prinono.zego.bean.InviteLinkBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.prinono.zego.widgets.LianMaiInviteDialog;
import com.prinono.zego.widgets.LinkBubbleView;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends LinkManager with the anchor's controls: accepting applies, inviting, kicking and
 * answering invites. PK checks read prepare's state, and prepare is null once release has run.
 */
public class LinkAuchorManager extends LinkManager {
    /**
     * Action codes stored in pendingActions. flushPendingActions maps ACTION_APPLY to
     * requestApply, ACTION_INVITE to cancelInvite and ACTION_START_PK to startPkPrepare.
     */
    public static final int ACTION_APPLY = 0;
    public static final int ACTION_INVITE = 1;
    public static final int ACTION_START_PK = 2;
    /**
     * Holds the PK link state that isPkLinking and isPkPending read. release sets it to null,
     * after which the null-guarded calls here do nothing.
     */
    protected LinkAuchorPrepare prepare;
    protected LianMaiListDialog listDialog;
    private LianMaiInviteDialog inviteDialog;
    protected LianMaiListDialog.OnLinkPkPrepareListener linkPkPrepareListener;
    private OnAuchorLinkListener auchorLinkListener;
    private OnLinkPkClickListener pkClickListener;
    /**
     * Prefix for the log lines written by kickLink.
     */
    private static String logTag = "LinkPkAuchorManager";

    /**
     * The context is cast to Activity, so it must be one. The prepare listener closes every video
     * view once preparation completes.
     */
    public LinkAuchorManager(Context context, String liveId) {
        super(context, liveId);
        prepare = new LinkAuchorPrepare((Activity) context, liveId);
        prepare.setPrepareListener(new LinkPrepare.PrepareLinkLisener() {
            @Override
            public void onPrepared() {
                // Skips the work once released, or when LinkManager holds no view list.
                if (released || videoViews == null) {
                    return;
                }
                closeAllViews();
            }
        });
    }

    /**
     * Room id sent with confirmLink and prepare.sendInvite. It is set by setRoomId or
     * switchLinkState and cleared by release.
     */
    private String roomId;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Makes a batch of queued applies call notifyAuchorLink(false) only once. It is reset by
     * flushPendingActions, by switchLinkState when disabling, and by release.
     */
    private boolean applyRequested;
    /**
     * Actions waiting for flushPendingActions, keyed by link. Putting a key that is already
     * present replaces its action.
     */
    private Map<SlaveLink, Integer> pendingActions = new HashMap<>();
    /**
     * Bubble views for guests in landscape. updateBubble binds them, and they are looked up by
     * guest uid.
     */
    protected List<LinkBubbleView> bubbleViews = new ArrayList<>();

    public void addBubbleView(LinkBubbleView linkBubbleView) {
        bubbleViews.add(linkBubbleView);
    }

    public void addBubbleViews(List<LinkBubbleView> bubbleViews) {
        // Null or empty input is ignored.
        if (bubbleViews != null && bubbleViews.size() > 0 && this.bubbleViews != null) {
            this.bubbleViews.addAll(bubbleViews);
        }
    }

    public List<LinkBubbleView> getBubbleViews() {
        return bubbleViews;
    }

    @Override
    public OnLinkListener getListener() {
        return auchorLinkListener;
    }

    public void setAuchorLinkListener(OnAuchorLinkListener auchorLinkListener) {
        this.auchorLinkListener = auchorLinkListener;
    }

    public boolean isPkLinking() {
        // STATE_LINKED counts as linking in PK. STATE_WAITING is what accepting an invite sets, and
        // isPkPending reads it. Both read false when prepare is null, which is the case after
        // release.
        return prepare != null && prepare.getState() == LinkPrepare.STATE_LINKED;
    }

    public boolean isPkPending() {
        return prepare != null && prepare.getState() == LinkPrepare.STATE_WAITING;
    }

    public void setPrepareEnabled(boolean enable) {
        if (prepare != null) {
            prepare.quitLink(enable);
        }
    }

    /**
     * Reads the tail-number list stored as text, strips the brackets and splits on commas. For
     * example "[3,7]" gives ["3","7"]. It returns null when nothing is stored or only brackets
     * were stored, such as "[]".
     */
    private List<String> getAbTestTailNumbers() {
        String tailNumbers = PreferenceManager.getString("linkMicABTestTailNumberList");
        if (!TextUtils.isEmpty(tailNumbers)) {
            tailNumbers = tailNumbers.replace("[", "").replace("]", "");
            if (!TextUtils.isEmpty(tailNumbers)) {
                return Arrays.asList(tailNumbers.split(","));
            }
        }
        return null;
    }

    // True when the last digit of the anchor's uid is in the A/B test list.
    private boolean isAbTestHit() {
        List<String> abTestTailNumbers = getAbTestTailNumbers();
        if (abTestTailNumbers != null && abTestTailNumbers.size() > 0 && anchor != null) {
            String uid = anchor.getUid();
            // Takes the uid's last character. For uid "10457" that is "7", which hits the list
            // ["3","7"].
            String tailNum = uid.substring(uid.length() - 1);
            for (String num : abTestTailNumbers) {
                if (TextUtils.equals(num, tailNum)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the dialog and wires its listeners on the first call only, so the PK prepare listener
     * must be set before that call to reach the dialog. Every call resets the data and re-checks
     * the suggestion flag. It then toggles: a showing dialog is dismissed, otherwise it is shown
     * for this live.
     */
    public void showLinkList() {
        if (listDialog == null) {
            listDialog = new LianMaiListDialog(context, isLandscape());
            listDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            listDialog.setOnConfirmLinkListener(new LianMaiListDialog.OnConfirmLinkListener() {
                @Override
                public void onConfirmLink(SlaveLink link) {
                    // With an active link the apply is sent at once. Otherwise it is queued as
                    // ACTION_APPLY, and the listener is told once per batch so the stream can be
                    // switched before flushPendingActions sends it.
                    if (hasLinks()) {
                        handleLinkAction(link, "apply", null);
                    } else {
                        pendingActions.put(link, ACTION_APPLY);
                        if (!applyRequested) {
                            applyRequested = true;
                            notifyAuchorLink(false);
                        }
                        if (listDialog != null) {
                            listDialog.dismiss();
                        }
                    }
                }
            });
            listDialog.setOnInviteLinkListener(new LianMaiListDialog.OnInviteLinkListener() {
                @Override
                public void onInviteLink(String type, SlaveLink link) {
                    handleLinkAction(link, type, null);
                }
            });
            listDialog.setOnKickLinkListener(new LianMaiListDialog.OnKickLinkListener() {
                @Override
                public void onKickLink(final SlaveLink link) {
                    // Kicking asks for confirmation first. Only OK sends the kick, and OK also
                    // closes the list.
                    CustomDialogNew dialog = new CustomDialogNew(context);
                    dialog.setContent(StringUtils.getString(R.string.link_confirm_close_video_link, new Object[0]));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setDismissListener(new CustomDialogNew.DismissListener() {

                        @Override
                        public void Trigger(Object result) {

                        }

                        @Override
                        public void onClickCancel() {

                        }

                        @Override
                        public void onCLickOk() {
                            if (link != null) {
                                kickLink(link);
                            }
                            listDialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            listDialog.setOnAllowLinkListener(new LianMaiListDialog.OnAllowLinkListener() {
                @Override
                public void onAllowLinkChanged(boolean allow) {
                    setAllowLinkRequest(allow);
                }
            });
            // Passes whatever listener was set before this first build.
            listDialog.setOnLinkPkPrepareListener(linkPkPrepareListener);
        }
        // Runs on every call, so the suggestion flag follows the current stored A/B list.
        listDialog.resetData();
        listDialog.setShowSuggests(isAbTestHit());
        if (listDialog.isShowing()) {
            listDialog.dismiss();
        } else {
            listDialog.showForLive(getLiveId());
        }
    }

    /**
     * Called with false when the first apply is queued, and with true from resetView when the last
     * link ends outside PK.
     */
    public void notifyAuchorLink(boolean isSingleLink) {
        if (auchorLinkListener != null) {
            auchorLinkListener.onLinkStateChanged(isSingleLink);
        }
    }

    public void notifyAuchorLinkChanged(boolean isSingleLink, SlaveLink linkBean) {
        if (auchorLinkListener != null) {
            auchorLinkListener.onLinkChanged(isSingleLink, linkBean);
        }
    }

    /**
     * A view removed while reconnecting does not report onLinkClosed.
     */
    @Override
    protected void notifyLinkRemoved(LinkVideoView videoView) {
        super.notifyLinkRemoved(videoView);
        if (!videoView.isReconnecting()) {
            if (auchorLinkListener != null) {
                auchorLinkListener.onLinkClosed();
            }
        }
    }

    /**
     * Hides the guest's bubble as well as the base view.
     */
    @Override
    public void hideUserView(String uid) {
        super.hideUserView(uid);
        hideBubbleForUid(uid);
    }

    private void hideBubbleForUid(String uid) {
        LinkBubbleView bubbleView = findBubbleByUid(uid);
        if (bubbleView != null) {
            bubbleView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first bubble whose bound guest has this uid, or null. Bubbles with no link or no
     * guest are skipped.
     */
    public LinkBubbleView findBubbleByUid(String uid) {
        LinkBubbleView targetView = null;
        for (LinkBubbleView linkBubbleView : bubbleViews) {
            SlaveLink linkBean = linkBubbleView.getSlaveLink();
            if (linkBean != null && linkBean.getGuest() != null) {
                if (TextUtils.equals(uid, linkBean.getGuest().getUid())) {
                    targetView = linkBubbleView;
                    break;
                }
            }
        }
        return targetView;
    }

    /**
     * A PK click listener that returns true cancels the action and leaves the list open.
     * Otherwise, with two or more links it only shows a toast. "apply" confirms an apply, and any
     * other action string is sent as an invite. In each non-vetoed case the list is dismissed; for
     * example, at a count of 2 nothing is sent and the list still closes.
     */
    protected void handleLinkAction(SlaveLink link, String action, PKCompetitionInviteInfo info) {
        if (pkClickListener != null && pkClickListener.onPkClick()) {
            return;
        }
        if (getLinkCount() >= 2) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.link_too_many_applies, new Object[0]));
        } else {
            if (TextUtils.equals(action, "apply")) {
                requestApply(link);
            } else {
                sendInviteRequest(action, link, info);
            }
        }
        if (listDialog != null) {
            listDialog.dismiss();
        }
    }

    // Server error codes whose message is shown on the guest's video view.
    private void handleLinkError(int errno, String msg, SlaveLink link) {
        // Codes not listed here get no view message from this method. Callers decide whether to
        // toast as well.
        switch (errno) {
            case 2201:
            case 2202:
            case 2203:
            case 2204:
            case 2205:
            case 2206:
            case 2207:
            case 2209:
            case 2210:
            case 2214:
            case 2215:
            case 2217:
            case 2218:
            case 2220:
            case 2223:
            case 2224:
            case 2225:
            case 2226:
            case 2227:
            case 2228:
            case 2229:
                showUserMessage(errno, msg, link);
                break;
        }
    }

    /**
     * Does nothing when the link has no video view. The errno is not used.
     */
    private void showUserMessage(int errno, String msg, SlaveLink link) {
        LinkVideoView videoView = findViewByLink(link);
        if (videoView != null) {
            videoView.setUserMsgVisible(View.VISIBLE, msg);
        }
    }

    public void setLinkPkPrepareListener(LianMaiListDialog.OnLinkPkPrepareListener listener) {
        this.linkPkPrepareListener = listener;
    }

    /**
     * Confirms the apply by its apply id as a string, together with roomId. On success it reloads
     * an open list, clears the sn and binds the link through setLink. On failure it toasts and
     * maps the errno through handleLinkError.
     */
    private void requestApply(final SlaveLink link) {
        ModelRequestListener applyListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(final BaseBean response) {
                if (listDialog != null && listDialog.isShowing()) {
                    listDialog.loadLinkList();
                }
                // The same clear-then-setLink pair follows a successful cancelInvite and
                // acceptInvite.
                link.setSn("");
                setLink(link, true);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                ToastUtils.showToast(context, msg);
                handleLinkError(errno, msg, link);
            }
        };
        LinkNetUtils.confirmLink(link.getApplyid() + "", roomId, applyListener);
    }

    /**
     * Sends this live's id, the target author's uid, the target live id and the action string. No
     * link is bound locally on success. A response with a nonzero errno shows its errmsg, and an
     * open list is reloaded after any response. A transport failure only shows a toast.
     */
    public void sendInviteRequest(String action, SlaveLink link, PKCompetitionInviteInfo info) {
        LinkNetUtils.inviteLink(getLiveId(), link.getAuthor().getUid(), link.getLiveid() + "", action, new ModelRequestListener<InviteLinkBean>() {
            @Override
            public void onAsyncResponse(InviteLinkBean response) {

            }

            @Override
            public void onResponse(final InviteLinkBean response) {
                if (response != null) {
                    if (response.errno != 0) {
                        ToastUtils.showToast(context, response.errmsg);
                    }
                }
                if (listDialog != null && listDialog.isShowing()) {
                    listDialog.loadLinkList();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, InviteLinkBean response) {
                ToastUtils.showToast(context, msg);
            }
        });
    }

    /**
     * In landscape the guest's bubble is bound before the base layout runs.
     */
    @Override
    protected void layoutView(LinkVideoView videoView) {
        if (isLandscape()) {
            updateBubble(videoView);
        }
        super.layoutView(videoView);
    }

    /**
     * The bubble is made INVISIBLE, so it keeps its layout space, before the base reset. When no
     * links remain, the listener is notified while the PK state is still intact, and only then is
     * prepare's state reset. Reversing that order would make the PK check read the reset state and
     * take the non-PK branch.
     */
    @Override
    protected void resetView(LinkVideoView videoView) {
        LinkBubbleView bubbleView = findBubbleByLink(videoView.getSlaveLink());
        if (bubbleView != null) {
            bubbleView.setVisibility(View.INVISIBLE);
        }
        super.resetView(videoView);

        if (!hasLinks()) {
            if (isPkLinking() || isPkPending()) {
                notifyAuchorLinkChanged(true, null);
            } else {
                notifyAuchorLink(true);
            }
            if (prepare != null) {
                prepare.resetState();
            }
        }
    }

    /**
     * Matches on guest uid. The loop does not break, so the last matching bubble wins. The
     * argument and its guest are dereferenced whenever a bubble holds a link with a guest.
     */
    protected LinkBubbleView findBubbleByLink(SlaveLink link) {
        LinkBubbleView targetBubble = null;
        if (bubbleViews == null) {
            return null;
        }
        int size = bubbleViews.size();
        for (int i = 0; i < size; i++) {
            LinkBubbleView linkBubbleView = bubbleViews.get(i);
            SlaveLink tempLink = linkBubbleView.getSlaveLink();
            if (tempLink != null) {
                if (tempLink.guest != null && tempLink.guest.getUid().equals(link.guest.uid)) {
                    targetBubble = bubbleViews.get(i);
                }
            }
        }
        return targetBubble;
    }

    /**
     * Reuses the bubble already bound to this guest, or else takes the first free one. If none is
     * found, nothing changes. During PK only the current PK guest's bubble shows its close button.
     * The bubble is made visible only while the video view itself is not shown.
     */
    private void updateBubble(LinkVideoView videoView) {
        if (released) {
            return;
        }
        if (videoView == null || videoView.getSlaveLink() == null) {
            return;
        }
        if (videoView.getSlaveLink().guest != null) {
            LinkBubbleView linkBubbleView = findBubbleByLink(videoView.getSlaveLink());
            if (linkBubbleView == null) {
                linkBubbleView = findFreeBubble();
            }
            if (linkBubbleView != null) {
                linkBubbleView.setSlaveLink(videoView.getSlaveLink());
                if (isPkLinking()) {
                    if (isCurrentGuest(linkBubbleView.getSlaveLink())) {
                        linkBubbleView.setCloseVisible(View.VISIBLE);
                    } else {
                        linkBubbleView.setCloseVisible(View.INVISIBLE);
                    }
                } else {
                    linkBubbleView.setCloseVisible(View.VISIBLE);
                }
                if (!videoView.isShown()) {
                    linkBubbleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns the first bubble with no link bound, or null when all are bound.
     */
    public LinkBubbleView findFreeBubble() {
        if (bubbleViews == null) {
            return null;
        }
        LinkBubbleView targetBubble = null;
        int size = bubbleViews.size();
        for (int i = 0; i < size; i++) {
            LinkBubbleView linkBubbleView = bubbleViews.get(i);
            if (linkBubbleView.getSlaveLink() == null) {
                targetBubble = linkBubbleView;
                break;
            }
        }
        return targetBubble;
    }

    /**
     * True only when the uid has a link and its guest is the one in prepare's PK link.
     */
    public boolean isGuestLinked(String uid) {
        SlaveLink currentLink = getLinkByUid(uid);
        if (currentLink != null) {
            if (isCurrentGuest(currentLink)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares guest uids with prepare's PK link. prepare must be non-null, and the argument's
     * guest is read without a null check.
     */
    public boolean isCurrentGuest(SlaveLink linkBean) {
        if (linkBean == null || prepare.prepareLink() == null || prepare.prepareLink().getGuest() == null) {
            return false;
        }
        return TextUtils.equals(prepare.prepareLink().getGuest().getUid(), linkBean.getGuest().getUid());
    }

    /**
     * Sets close-button visibility. In portrait it is visible, except during PK for guests other
     * than the current PK guest. In landscape it is gone.
     */
    @Override
    protected void bindVideoView(LinkVideoView videoView) {
        final SlaveLink currentLink = videoView.getSlaveLink();
        if (isPkLinking()) {
            if (isCurrentGuest(currentLink)) {
                videoView.setCloseVisible(isLandscape() ? View.GONE : View.VISIBLE);
            } else {
                videoView.setCloseVisible(View.GONE);
            }
        } else {
            videoView.setCloseVisible(isLandscape() ? View.GONE : View.VISIBLE);
        }

        // The camera control is always hidden for the anchor. The "linking" message and the user
        // view appear only in portrait, and the user view only while the video view is not shown.
        videoView.setCameraVisible(View.GONE);
        videoView.setUserMsgVisible(isLandscape() ? View.GONE : View.VISIBLE, StringUtils.getString(R.string.link_linking, new Object[0]));
        if (!isLandscape()) {
            if (!videoView.isShown()) {
                videoView.setUserViewVisible(View.VISIBLE);
            }
        } else {
            videoView.setUserViewVisible(View.GONE);
        }
    }

    /**
     * Does nothing when the uid has no link.
     */
    public void kickLinkByUid(String uid) {
        SlaveLink link = getLinkByUid(uid);
        if (link != null) {
            kickLink(link);
        }
    }

    /**
     * Kicks by guest uid and link id. On success it reloads an open list and resets the guest's
     * view, which may trigger resetView's last-link notification. On failure it only logs and maps
     * the errno to a view message, with no toast.
     */
    public void kickLink(final SlaveLink link) {
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(final BaseBean response) {
                if (listDialog != null && listDialog.isShowing()) {
                    listDialog.loadLinkList();
                }
                LinkVideoView videoView = findViewByLink(link);
                if (videoView != null) {
                    LogManager.getInstance().log(logTag + " -----kickLinkRequest");
                    resetView(videoView);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                LogManager.getInstance().log(logTag + " -----kickLinkRequest falied, errno:" + errno + ", msg:" + msg);
                handleLinkError(errno, msg, link);
            }
        };
        LinkNetUtils.kickLinkGuest(link.getGuest().uid, link.getLinkid(), listener);
        LogManager.getInstance().log(logTag + " -----kickLinkRequest uid:" + link.getGuest().uid + ", linkid:" + link.getLinkid());
    }

    /**
     * Sends the allow-apply switch for this live.
     */
    public void setAllowLinkRequest(final boolean allow) {
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(final BaseBean response) {
                // Only turning links on reloads the list. Failures are shown as a toast.
                if (allow) {
                    if (listDialog != null && listDialog.isShowing()) {
                        listDialog.loadLinkList();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                ToastUtils.showToast(context, msg);
            }
        };
        LinkNetUtils.allowLink(getLiveId(), allow, listener);
    }

    /**
     * Cancels by invite id. On success the link is bound through setLink just as after an accepted
     * apply. A failure toast appends the errno: message "busy" with errno 2205 gives "busy(2205)".
     */
    public void cancelInvite(final SlaveLink link) {
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(final BaseBean response) {
                link.setSn("");
                setLink(link, true);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                ToastUtils.showToast(context, msg + "(" + errno + ")");
            }
        };
        LinkNetUtils.cancelInvite(link.inviteid, listener);
    }

    /**
     * Uses the same cancel-invite request as cancelInvite but the opposite local result. On
     * success it removes the link if it has a view, then reloads an open list.
     */
    public void closeInvite(final SlaveLink link) {
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(final BaseBean response) {
                LinkVideoView videoView = findViewByLink(link);
                if (videoView != null) {
                    removeLink(link);
                }
                if (listDialog != null && listDialog.isShowing()) {
                    listDialog.loadLinkList();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                ToastUtils.showToast(context, msg);
            }
        };
        LinkNetUtils.cancelInvite(link.getInviteid(), listener);
    }

    /**
     * Passed on to prepare. It is ignored after release.
     */
    public void setPrepareOptions(boolean isSupportLandscape, boolean enableBeauty) {
        if (prepare != null) {
            prepare.setPrepareOptions(isSupportLandscape, enableBeauty);
        }
    }

    /**
     * Withdraws an apply by its apply id. On success it removes the link if it has a view and
     * reloads an open list. On failure it shows the errno's view message and toasts the message
     * with the errno appended.
     */
    public void cancelApply(final SlaveLink link) {
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(final BaseBean response) {
                LinkVideoView videoView = findViewByLink(link);
                if (videoView != null) {
                    removeLink(link);
                }
                if (listDialog != null && listDialog.isShowing()) {
                    listDialog.loadLinkList();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                handleLinkError(errno, msg, link);
                ToastUtils.showToast(context, msg + "(" + errno + ")");
            }
        };
        LinkNetUtils.cancelLinkApply(link.getApplyid() + "", listener);
    }

    /**
     * Sends one request per queued entry in HashMap order, which has no fixed order. Unknown
     * action codes are skipped. The queue and the apply flag are cleared right after the calls are
     * dispatched, without waiting for their responses.
     */
    public void flushPendingActions() {
        for (Map.Entry<SlaveLink, Integer> entry : pendingActions.entrySet()) {
            int type = entry.getValue();
            switch (type) {
                case ACTION_APPLY:
                    requestApply(entry.getKey());
                    break;
                case ACTION_INVITE:
                    cancelInvite(entry.getKey());
                    break;
                case ACTION_START_PK:
                    startPkPrepare(entry.getKey());
                    break;
                default:
                    break;
            }
        }
        pendingActions.clear();
        applyRequested = false;
    }

    private void resetApplyFlag() {
        applyRequested = false;
    }

    /**
     * Adding the same link again replaces its queued action.
     */
    public void addPendingAction(SlaveLink bean, int actionType) {
        pendingActions.put(bean, actionType);
    }

    /**
     * Stores the room id first, so the requests sent by flushPendingActions carry it. Disabling
     * clears the apply flag at once and again on success. Enabling flushes the queue only on
     * success, and a failure shows a toast and leaves the queue in place. The flag is sent as "Y"
     * or "N".
     */
    public void switchLinkState(String id, final boolean enabled, boolean adaptive) {
        this.roomId = id;
        if (!enabled) {
            applyRequested = false;
        }
        ModelRequestListener requestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(final BaseBean response) {
                if (enabled) {
                    flushPendingActions();
                } else {
                    resetApplyFlag();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                ToastUtils.showToast(context, msg);
            }
        };
        LinkNetUtils.switchStream(id, liveId, enabled ? "Y" : "N", adaptive, requestListener);
    }

    /**
     * No-op unless the list dialog exists and is showing.
     */
    public void refreshLinkList() {
        if (listDialog != null && listDialog.isShowing()) {
            listDialog.loadLinkList();
        }
    }

    public void setPkClickListener(OnLinkPkClickListener pkClickListener) {
        this.pkClickListener = pkClickListener;
    }

    /**
     * Handles only the portrait LianMaiInviteDialog. The landscape PK invite dialog is not held
     * here.
     */
    public void dismissInviteDialog() {
        if (released || inviteDialog == null) {
            return;
        }
        if (inviteDialog.isShowing()) {
            inviteDialog.dismiss();
        }
    }

    /**
     * The isLandscape argument picks the dialog. True shows the PK invite dialog through
     * LianmaiPkController inside the listener's link container, and shows nothing when there is no
     * container. False shows a LianMaiInviteDialog built with this manager's own orientation, but
     * not after release and not while one is already showing.
     */
    public void showInvite(final SlaveLink abBean, boolean isLandscape, final LivePkPermissionListener listener, boolean isHorizontal) {
        if (isLandscape) {
            PKInviteDialog.InvitedListener invitedListener = new PKInviteDialog.InvitedListener() {
                @Override
                public void onReject(int type) {
                    // A rejection sends the chosen type through respondInvite. The first rejection
                    // ever, tracked by the isShowReject preference, also shows the tip once.
                    ToastUtils.showToast(context, StringUtils.getString(R.string.link_canceled, new Object[0]));
                    respondInvite(abBean.inviteid, type);
                    if (!PreferenceManager.getBoolean("isShowReject", false)) {
                        PreferenceManager.setBoolean("isShowReject", true);
                        showRejectTip();
                    }

                }

                @Override
                public void onAccept(int type) {
                    if (!released && listDialog != null && listDialog.isShowing()) {
                        listDialog.dismiss();
                    }
                    // Without PK permission the invite is answered through respondInvite with the
                    // chosen type, and the PK state is not touched.
                    if (listener != null) {
                        if (!listener.hasPkPermission()) {
                            respondInvite(abBean.inviteid, type);
                            return;
                        }
                    }
                    if (prepare != null) {
                        // STATE_WAITING is set before the accept request, so isPkPending is already true
                        // while the request is in flight.
                        prepare.setState(LinkPrepare.STATE_WAITING);
                    }
                    // An empty invite id skips the request but still leaves STATE_WAITING set.
                    // onPkFinished2 runs in both cases.
                    if (!TextUtils.isEmpty(abBean.inviteid)) {
                        acceptInvite(abBean, type);
                    }
                    onPkFinished2();
                }
            };
            // Both the listener and its container must exist, or no dialog appears.
            if (auchorLinkListener != null && auchorLinkListener.getLinkContainer() != null) {
                LianmaiPkController.showInviteDialog((Activity) context, LianmaiPkUtil.toInvitedInfoFromLink(abBean), auchorLinkListener.getLinkContainer(), invitedListener, isHorizontal);
            }
        } else {
            if (released) {
                return;
            }
            // An invite dialog already on screen blocks a new one, so later invites are dropped
            // until it closes.
            if (inviteDialog != null) {
                if (inviteDialog.isShowing()) {
                    return;
                }
            }
            inviteDialog = new LianMaiInviteDialog(context, isLandscape());
            inviteDialog.setCanceledOnTouchOutside(false);
            inviteDialog.setInviteListener(new LianMaiInviteDialog.OnInviteListener() {
                @Override
                public void onInviteAccepted(int type, SlaveLink bean) {
                    if (!released && listDialog != null && listDialog.isShowing()) {
                        listDialog.dismiss();
                    }
                    if (prepare != null) {
                        prepare.setState(LinkPrepare.STATE_WAITING);
                    }
                    if (!TextUtils.isEmpty(bean.inviteid)) {
                        // The portrait path accepts with type 0 and does not check PK permission.
                        acceptInvite(bean, 0);
                    }
                }
            });
            inviteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ToastUtils.showToast(context, StringUtils.getString(R.string.link_canceled, new Object[0]));
                    // Cancelling the portrait dialog is answered as type 0 through respondInvite.
                    respondInvite(abBean.inviteid, 0);
                    if (!PreferenceManager.getBoolean("isShowReject", false)) {
                        PreferenceManager.setBoolean("isShowReject", true);
                        showRejectTip();
                    }

                }
            });
            inviteDialog.setTogetherMode(true);
            inviteDialog.showInvite(0, abBean);
        }
    }

    /**
     * Tells the anchor that applies can be closed. Its cancel button reopens the link list through
     * showLinkList, and OK only dismisses.
     */
    private void showRejectTip() {
        final CustomDialogNew dialog = new CustomDialogNew(context);
        dialog.setContent(StringUtils.getString(R.string.link_if_you_dont_want_rececive_link_apply_to_close_link_function, new Object[0]));
        dialog.setCancelText(StringUtils.getString(R.string.link_to_close, new Object[0]));
        dialog.setOkText(StringUtils.getString(R.string.link_iknow, new Object[0]));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object result) {

            }

            @Override
            public void onClickCancel() {
                LinkAuchorManager.this.showLinkList();
                dialog.dismiss();
            }

            @Override
            public void onCLickOk() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Callers pass an invite id here despite the parameter name. The outcome goes only to the
     * onInviteResult hook.
     */
    protected void respondInvite(String mLiveId, int confirm) {
        LinkNetUtils.rejectInvite(mLiveId, confirm, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(final BaseBean response) {
                onInviteResult(true);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                onInviteResult(false);
            }
        });
    }

    /**
     * Accepts with the given type. A response with a nonzero errno shows its errmsg and reports
     * failure through onLinkResult. A transport failure is reported the same way, followed by a
     * toast.
     */
    protected void acceptInvite(final SlaveLink link, int mType) {
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                if (response != null) {
                    if (response.errno != 0) {
                        ToastUtils.showToast(context, response.errmsg);
                        onLinkResult(false, link);
                        return;
                    }
                }
                if (listDialog != null && listDialog.isShowing()) {
                    listDialog.loadLinkList();
                }
                // Reported as success and added as a link only when the errno is zero.
                onLinkResult(true, link);
                link.setSn("");
                setLink(link, true);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                onLinkResult(false, link);
                ToastUtils.showToast(context, msg);
            }
        };
        LinkNetUtils.acceptInvite(link.inviteid, mType, listener);
    }


    /**
     * No-op hook that respondInvite calls with the request's outcome.
     */
    protected void onInviteResult(boolean success) {

    }

    /**
     * No-op hook that acceptInvite calls with the outcome and the link.
     */
    protected void onLinkResult(boolean success, SlaveLink linkBean) {

    }

    /**
     * No-op hook run after a landscape accept that had PK permission.
     */
    protected void onPkFinished2() {

    }

    /**
     * Sends the PK invite through prepare with the current roomId. It is a no-op after release.
     */
    public void startPkPrepare(SlaveLink link) {
        if (prepare != null) {
            prepare.sendInvite(link, roomId);
        }
    }

    /**
     * Runs the base release first, then drops references and clears the queues and bubbles.
     * listDialog is kept, and no dialog is dismissed here.
     */
    @Override
    public void release() {
        super.release();
        prepare = null;
        inviteDialog = null;
        linkPkPrepareListener = null;
        pendingActions.clear();
        bubbleViews.clear();
        roomId = null;
        applyRequested = false;
        auchorLinkListener = null;
    }

    /**
     * During PK, only the current PK guest's uid toggles prepare through quitLink, and other uids
     * are ignored. Outside PK the uid's link is kicked whatever the value of enable.
     */
    public void updateLinkState(String uid, final boolean enable) {
        if (isPkLinking()) {
            if (isGuestLinked(uid)) {
                setPrepareEnabled(enable);
            }
        } else {
            kickLinkByUid(uid);
        }
    }

    /**
     * Outside PK the request follows which id the link carries. A link id means a kick, otherwise
     * an apply id means the apply is withdrawn, and otherwise the invite is closed. During PK,
     * prepare.quitLink(true) is called instead.
     */
    public void handleLinkChange(SlaveLink link) {
        if (isPkLinking()) {
            setPrepareEnabled(true);
        } else {
            if (!TextUtils.isEmpty(link.getLinkid())) {
                kickLink(link);
            } else if (!TextUtils.isEmpty(link.getApplyid())) {
                cancelApply(link);
            } else {
                closeInvite(link);
            }
        }
    }

    /**
     * Returning true blocks the link action picked in the list.
     */
    public interface OnLinkPkClickListener {
        boolean onPkClick();
    }

    /**
     * onLinkClosed fires on a removal that is not a reconnect. getLinkContainer hosts the
     * landscape PK invite dialog, and showInvite shows nothing in landscape when it returns null.
     */
    public interface OnAuchorLinkListener extends OnLinkListener {
        void onLinkStateChanged(boolean isSingleLink);

        void onLinkChanged(boolean isSingleLink, SlaveLink linkBean);

        void onLinkClosed();

        ViewGroup getLinkContainer();
    }
}
