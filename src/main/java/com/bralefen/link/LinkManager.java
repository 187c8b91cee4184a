/*
 * Keeps an ordered list of link video views, one slot per linked guest, and binds incoming link
 * records to those slots. Master, slave and chat link records are turned into SlaveLink objects.
 * Each one is matched to a view by guest uid, or given the first view with no link, then laid out
 * through the current layout of a LiveLayoutManager and the subclass's bindVideoView. Removals and
 * position changes go to the subclass's OnLinkListener while the view still holds its link. An
 * optional PK cover view is shown, hidden and sized alongside the slots, and once release has run,
 * setLink calls and listener notifications are dropped.
 */
package com.bralefen.link;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.link.MasterLink;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StringUtils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must supply bindVideoView and getListener. They may override the empty
 * onSelfLinkAdded hook, which receives only links whose guest uid equals the anchor's uid.
 */
public abstract class LinkManager {
    /**
     * May stay null: every use checks it, and its current layout, before calling into it.
     */
    protected LiveLayoutManager layoutManager;
    protected Context context;
    protected AuchorBean anchor;
    protected String liveId;
    /**
     * Slot order matters: a view's index here is the position reported to the listener and the
     * index that onViewSizeChanged and getViewAt work with.
     */
    protected List<LinkVideoView> videoViews;
    /**
     * Optional; every method that touches it checks for null first.
     */
    private LianmaiPkVideoCoverView pkCoverView;

    public LianmaiPkVideoCoverView getPkCoverView() {
        return pkCoverView;
    }

    public void setPkCoverView(LianmaiPkVideoCoverView pkCoverView) {
        this.pkCoverView = pkCoverView;
    }

    /**
     * Sizes the cover to the rect and sets its top margin to rect.top, but pins the left margin to
     * 0, so rect.left is ignored. The bottom margin is cleared only while locked. The cast
     * requires the cover to sit in a RelativeLayout.
     */
    private void layoutPkCover(Rect rect) {
        if (pkCoverView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pkCoverView.getLayoutParams();
            layoutParams.width = rect.width();
            layoutParams.height = rect.height();
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = rect.top;
            if (locked) {
                layoutParams.bottomMargin = 0;
            }
            pkCoverView.setLayoutParams(layoutParams);
        }
    }

    protected void showPkCover() {
        if (pkCoverView != null) pkCoverView.setVisibility(View.VISIBLE);
    }

    public void hidePkCover() {
        if (pkCoverView != null) pkCoverView.setVisibility(View.GONE);
    }

    /**
     * Set only by release and never cleared afterwards; once true, setLink and both notify methods
     * return early.
     */
    protected boolean released;
    /**
     * Mirrors the last setLocked value; layoutView reads it for zoom and drag, and layoutPkCover
     * reads it for the bottom margin.
     */
    protected boolean locked;

    /**
     * The anchor starts as a fresh AuchorBean rather than null, so the anchor != null checks pass
     * before setAnchor is called.
     */
    public LinkManager(Context ctx, String liveId) {
        this.context = ctx;
        this.liveId = liveId;
        anchor = new AuchorBean();
        videoViews = new ArrayList<>();
    }

    public void addVideoView(LinkVideoView v1) {
        // Appends at the end, which is the same as add(v1); the same view can be added twice.
        videoViews.add(videoViews.size(), v1);
    }

    public void addVideoViews(List<LinkVideoView> videoViews1) {
        // A null or empty list leaves the slots unchanged.
        if (videoViews1 == null || videoViews1.size() <= 0 || videoViews == null) {
            return;
        }
        videoViews.addAll(videoViews1);
    }

    public List<LinkVideoView> getVideoViews() {
        return videoViews;
    }

    public void refreshViews() {
        this.relayoutAllViews();
    }

    /**
     * Compares each slot's guest uid with link.guest.uid and keeps scanning after a hit, so the
     * last matching index wins; -1 means no slot holds that guest. Example: slots [A, empty, B]
     * and a link for B give 2. link and link.guest must be non-null.
     */
    public int indexOfLink(SlaveLink link) {
        int index = -1;
        for (int i = 0; i < videoViews.size(); i++) {
            SlaveLink linkTemp = videoViews.get(i).getSlaveLink();
            if (linkTemp != null && linkTemp.guest != null &&
                    linkTemp.guest.getUid().equals(link.guest.uid)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Uses the same uid rule as indexOfLink but returns the view itself; if two slots hold the
     * same guest, the later one is returned.
     */
    protected LinkVideoView findViewByLink(SlaveLink link) {
        if (videoViews == null) return null;
        LinkVideoView view = null;
        for (int i = 0; i < videoViews.size(); i++) {
            SlaveLink linkTemp = videoViews.get(i).getSlaveLink();
            if (linkTemp != null && linkTemp.guest != null &&
                    linkTemp.guest.getUid().equals(link.guest.uid)) {
                view = videoViews.get(i);
            }
        }
        return view;
    }

    /**
     * True only when some slot holds the current user's link and that view's control is not
     * active.
     */
    public boolean isSelfLinked() {
        if (videoViews == null) return false;
        for (int i = 0; i < videoViews.size(); i++) {
            SlaveLink linkTemp = videoViews.get(i).getSlaveLink();
            if (linkTemp != null && linkTemp.guest != null && linkTemp.guest.getUid().equals(UserUtils.getUserId()) && !videoViews.get(i).isControlActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A pos of -1 addresses the PK cover; any other value indexes videoViews. When a current
     * layout exists it is reapplied first, and the rect is applied by hand only for
     * LAND_SPLIT_EQUAL. With no layout manager, the rect is always applied.
     */
    public void onViewSizeChanged(int pos, final Rect rect) {
        LivingLog.e("zsn", "onViewSizeChanged pos:" + pos + ":Left:" + rect.left + ":right:" + rect.right + ":top:" + rect.top + ":bottom:" + rect.bottom);
        if (getLayoutManager() != null && getLayoutManager().getCurrentLayout() != null) {
            getLayoutManager().getCurrentLayout().applyLayout();
            if (getLayoutManager().getLayoutType() != LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL) {
                return;
            }
        }
        if (pos == -1) {
            layoutPkCover(rect);
        } else {
            final LinkVideoView linkView = getViewAt(pos);
            if (linkView != null) {
                // Width and height go through layout params. The x/y position is set in a posted
                // runnable, which runs later on the view's message queue, after setLayoutParams
                // has requested a new layout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linkView.getLayoutParams();
                LivingLog.e("wzt-link", "onViewSizeChanged cur=" + layoutParams.debug("") + " getleft=" + linkView.getLeft() + " bottomMargin=" + layoutParams.bottomMargin + " pos=" + pos + " new=" + rect);
                layoutParams.width = rect.width();
                layoutParams.height = rect.height();
                layoutParams.bottomMargin = 0;
                linkView.setLayoutParams(layoutParams);
                LivingLog.e("zsn", "--onTouch--resetLinkVideoPos(), width:" + linkView.getWidth() + "--height:" + linkView.getHeight());
                linkView.post(new Runnable() {
                    @Override
                    public void run() {
                        linkView.setX(rect.left);
                        linkView.setY(rect.top);
                    }
                });
            }
        }
    }

    /**
     * A linear scan that acts as a bounds-checked get: any index outside the list, including -1,
     * gives null.
     */
    public LinkVideoView getViewAt(int index) {
        if (videoViews == null) return null;
        for (int j = 0; j < videoViews.size(); j++) {
            if (index == j) {
                return videoViews.get(j);
            }
        }
        return null;
    }

    /**
     * closeAllViews runs first, while released is still false, so the listener still receives
     * onLinkRemoved for each linked slot. After that every view is released, the list is emptied
     * and the context, anchor and liveId are dropped.
     */
    public void release() {
        closeAllViews();
        if (videoViews != null) {
            for (LinkVideoView view : videoViews) {
                if (view != null) {
                    view.release();
                }
            }
        }
        videoViews.clear();
        locked = false;
        anchor = null;
        liveId = null;
        context = null;
        // Set only after the resets above; notifyLinkRemoved returns early once this flag is true.
        released = true;
        hidePkCover();
    }

    /**
     * If the anchor is absent from both server lists, every linked slot is reset and the cover
     * hidden. Otherwise only slots whose guest is missing from both lists are reset. Example: the
     * anchor is in masters, the slots hold guests X and Y, and the slave list contains only X, so
     * Y's view is reset.
     */
    public void syncLinks(List<MasterLink> masterLinkList, List<SlaveLink> slaveLinkList) {
        if (videoViews == null) return;
        if (anchor != null) {
            if (!isAnchorInLinks(anchor, masterLinkList, slaveLinkList)) {
                closeAllViews();
                hidePkCover();
            } else {
                for (LinkVideoView view : videoViews) {
                    if (view != null) {
                        SlaveLink link = view.getSlaveLink();
                        if (link != null && link.guest != null && !isAnchorInLinks(link.guest, masterLinkList, slaveLinkList)) {
                            resetView(view);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the uid equals any master author uid or any slave guest uid. Null or empty lists
     * contribute nothing. auchorBean.uid must be non-null whenever a list has entries.
     */
    private boolean isAnchorInLinks(AuchorBean auchorBean, List<MasterLink> masterLinkList, List<SlaveLink> slaveLinkList) {
        boolean result = false;
        if (masterLinkList != null && masterLinkList.size() > 0) {
            for (MasterLink link : masterLinkList) {
                if (auchorBean != null && auchorBean.uid.equals(link.author.uid)) {
                    result = true;
                }
            }
        }
        if (slaveLinkList != null && slaveLinkList.size() > 0) {
            for (SlaveLink link : slaveLinkList) {
                if (auchorBean != null && auchorBean.uid.equals(link.guest.uid)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Hides only the user view; the slot keeps its link. The layout is reapplied even when no slot
     * matched the uid.
     */
    public void hideUserView(String uid) {
        LinkVideoView view = getViewByUid(uid);
        if (view != null) {
            view.setUserViewVisible(View.GONE);
        }
        if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
            layoutManager.getCurrentLayout().applyLayout();
        }
    }

    /**
     * Only views currently shown move, and only those whose video is visible also get their layout
     * reapplied.
     */
    public void refreshShownViews() {
        if (videoViews == null) return;
        for (LinkVideoView view : videoViews) {
            if (view != null) {
                if (view.isShown()) {
                    // 更新显示位置
                    view.updatePosition();
                    if (view.getVideoVisibility() == View.VISIBLE) {
                        notifyLayoutView(view);
                    }
                }
            }
        }
    }

    /**
     * Applies the current layout to this one view; does nothing when there is no layout manager or
     * current layout.
     */
    public void notifyLayoutView(LinkVideoView view) {
        if (videoViews == null) return;
        if (getLayoutManager() != null && getLayoutManager().getCurrentLayout() != null) {
            getLayoutManager().getCurrentLayout().applyViewLayout(view);
        }
    }

    /**
     * Returns the first slot with no link, in list order. When every slot is taken it returns
     * null, and setLink then drops the link.
     */
    public LinkVideoView getFreeView() {
        if (videoViews == null) return null;
        for (int i = 0; i < videoViews.size(); i++) {
            LinkVideoView view = videoViews.get(i);
            if (view.getSlaveLink() == null) {
                return view;
            }
        }
        return null;
    }


    /**
     * Requires at least one linked slot; only then does it check whether the current user holds a
     * slot or is the anchor. Example: the current user is the anchor but no slot is linked, so the
     * result is false.
     */
    public boolean isCurrentUserLinked() {
        if (videoViews == null) return false;
        boolean currentSelf = false;
        if (hasLinks()) {
            for (LinkVideoView view : videoViews) {
                if (view.getSlaveLink() != null && view.getSlaveLink().guest != null && UserUtils.getUserId().equals(view.getSlaveLink().guest.getUid())) {
                    currentSelf = true;
                }
            }
            if (anchor != null && TextUtils.equals(UserUtils.getUserId(), anchor.getUid())) {
                currentSelf = true;
            }
        }
        return currentSelf;
    }

    /**
     * Counts slots whose link has a guest; empty slots and links without a guest are not counted.
     */
    public int getLinkCount() {
        if (videoViews == null) return 0;
        int result = 0;
        for (LinkVideoView view : videoViews) {
            if (view.getSlaveLink() != null && view.getSlaveLink().guest != null) {
                result++;
            }
        }
        return result;
    }

    public boolean hasLinks() {
        return getLinkCount() > 0;
    }

    /**
     * A chat link whose author is the anchor is treated as the anchor's own link and passed to
     * onSelfLinkAdded. Any other author is offered to every slot for an sn update. Nothing happens
     * while anchor is null.
     */
    public void onChatLink(ChatLink chatLink) {
        if (videoViews == null) return;
        if (anchor != null) {
            if (TextUtils.equals(chatLink.author.getUid(), anchor.getUid())) {
                this.onSelfLinkAdded(chatToSlaveLink(chatLink));
            } else {
                for (LinkVideoView view : videoViews) {
                    this.updateSnFromChat(view, chatLink);
                }
            }
        }
    }

    /**
     * A view is skipped when the chat belongs to another live (checked only when liveId is
     * non-empty), the view is hidden, its control is inactive or it has no link. On a uid match
     * with a different sn, the view's own link object takes the new sn and is re-bound through
     * setLink, which finds the same slot by uid.
     */
    private void updateSnFromChat(LinkVideoView view, ChatLink chatLink) {
        if (!TextUtils.isEmpty(liveId) && !liveId.equals(chatLink.liveid)) {
            return;
        }
        if (!view.isShown())
            return;
        if (!view.isControlActive())
            return;
        SlaveLink link = view.getSlaveLink();
        if (link == null)
            return;
        if (TextUtils.equals(link.guest.getUid(), chatLink.author.getUid())) {
            if (TextUtils.equals(chatLink.sn, link.sn)) {
                return;
            }
            link.sn = chatLink.sn;
            this.setLink(link, true);
        }
    }

    /**
     * The whole layout is reapplied before this view is configured. Zoom and drag follow the lock,
     * landscape hides the user info and shows the PK cover, and the view is bound and made visible
     * before its own layout and position report.
     */
    protected void layoutView(final LinkVideoView linkView) {
        if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
            layoutManager.getCurrentLayout().applyLayout();
        }
        linkView.setSupportZoom(!locked);
        linkView.setSupportDrag(!locked);
        if (isLandscape()) {
            linkView.hideUserInfo();
            showPkCover();
        } else {
            linkView.showUserInfo();
        }
        linkView.setLandVideo(isLandscape());
        this.bindVideoView(linkView);
        linkView.setVisibility(View.VISIBLE);
        notifyLayoutView(linkView);
        notifyLinkPosition(linkView);
    }

    /**
     * Reports only when not released, a listener exists, the view's guest is in the list, its link
     * has a non-empty sn and its control is active. The rect uses the view's current
     * left/top/right/bottom, so it reflects the last completed layout pass.
     */
    protected void notifyLinkPosition(LinkVideoView linkView) {
        if (released || this.getListener() == null || linkView == null) {
            return;
        }
        int pos = indexOfLink(linkView.getSlaveLink());
        if (pos == -1) {
            return;
        }
        if (this.getListener() != null && linkView.getSlaveLink() != null && !TextUtils.isEmpty(linkView.getSlaveLink().getSn())) {
            if (linkView.isControlActive()) {
                this.getListener().onLinkPositionChanged(linkView.getSlaveLink(),
                        pos, new Rect(linkView.getLeft(), linkView.getTop(), linkView.getRight(), linkView.getBottom()));
            }
        }
    }

    /**
     * Reports only for views with an active control; pos is looked up by guest uid before the
     * caller clears the link.
     */
    protected void notifyLinkRemoved(LinkVideoView linkView) {
        if (released || this.getListener() == null || linkView == null || linkView.getSlaveLink() == null) {
            return;
        }

        if (linkView.isControlActive()) {
            int pos = indexOfLink(linkView.getSlaveLink());
            this.getListener().onLinkRemoved(linkView.getSlaveLink(), pos);
        }
    }

    /**
     * Reuses the slot already holding this guest, otherwise takes the first free slot. If neither
     * exists the link is ignored without notice. animate is passed straight to the view.
     */
    public void setLink(SlaveLink link, boolean animate) {
        if (released) {
            return;
        }
        if (link == null || link.guest == null) {
            return;
        }
        LinkVideoView linkView = findViewByLink(link);
        if (linkView == null) {
            linkView = getFreeView();
        }
        if (linkView != null) {
            linkView.onSlaveLinkedWithState(link, animate);
            layoutView(linkView);
        }
    }

    /**
     * A guest that holds no slot leaves everything unchanged.
     */
    public void removeLink(SlaveLink linkUser) {
        LinkVideoView linkView = findViewByLink(linkUser);
        if (linkView != null) {
            this.resetView(linkView);
        }
    }

    /**
     * The order matters here. The removal is reported first, while the view still holds its link,
     * so indexOfLink can still find its slot. The link is cleared afterwards, which lets
     * getFreeView hand this slot out again. The final updateLayout call is skipped when there is no
     * layout manager or no current layout.
     */
    protected void resetView(LinkVideoView linkView) {
        if (linkView == null)
            return;
        this.notifyLinkRemoved(linkView);
        linkView.hideUserInfo();
        linkView.setUserMsgVisible(View.VISIBLE, StringUtils.getString(R.string.link_end_connect, new Object[0]));
        linkView.resetContent();
        linkView.setVisibility(View.INVISIBLE);
        linkView.onSlaveLinkedWithState(null, false);
        linkView.setSupportZoom(false);
        linkView.setSupportDrag(false);
        linkView.resetPosition();
        linkView.release();
        notifyLayoutView(linkView);
        if (layoutManager != null && layoutManager.getCurrentLayout() != null) {
            layoutManager.getCurrentLayout().applyLayout();
        }
    }

    /**
     * Resets every linked slot through resetView, so each one is reported to the listener; empty
     * slots are untouched.
     */
    public void closeAllViews() {
        if (videoViews == null) return;
        for (int i = 0; i < videoViews.size(); i++) {
            LinkVideoView view = videoViews.get(i);
            if (view != null) {
                if (view.getSlaveLink() != null) {
                    resetView(view);
                }
            }
        }
    }

    /**
     * Lays out only linked slots whose control is active; relayoutAllViews below lays out every
     * linked slot.
     */
    public void relayoutVisibleViews() {
        if (videoViews == null) return;
        for (int i = 0; i < videoViews.size(); i++) {
            final LinkVideoView view = videoViews.get(i);
            if (view != null) {
                if (view.isControlActive() && view.getSlaveLink() != null) {
                    layoutView(view);
                }
            }
        }
    }

    public void relayoutAllViews() {
        if (videoViews == null) return;
        for (int i = 0; i < videoViews.size(); i++) {
            final LinkVideoView view = videoViews.get(i);
            if (view != null) {
                if (view.getSlaveLink() != null) {
                    layoutView(view);
                }
            }
        }
    }

    /**
     * Masters become SlaveLinks and are inserted at the front of slaves one at a time, so they end
     * up in reverse order and a caller's non-null list gains them. The anchor's entries then move
     * to the front, while the others keep their order. Example: masters [M1, M2] and slaves [S1]
     * with anchor M1 give [M1, M2, S1]. Anchor entries go to onSelfLinkAdded, the rest to setLink.
     */
    public void addLinks(List<MasterLink> masters, List<SlaveLink> slaves) {
        ArrayList<SlaveLink> arrayList = new ArrayList<>();
        if (masters != null && masters.size() > 0) {
            for (MasterLink masterLink : masters) {
                if (masterLink != null && masterLink.author != null) {
                    if (slaves == null) {
                        slaves = new ArrayList<>();
                    }
                    slaves.add(0, toSlaveLink(masterLink));
                }
            }
        }
        if (slaves != null && slaves.size() > 0) {
            for (SlaveLink slaveLink : slaves) {
                if (slaveLink != null && slaveLink.guest != null) {
                    if (this.anchor != null && TextUtils.equals(this.anchor.getUid(), slaveLink.getGuest().getUid())) {
                        arrayList.add(0, slaveLink);
                    } else {
                        // The current user's own link is never queued for setLink; it only
                        // refreshes a slot the user already holds, through setGuestLink.
                        if (!UserUtils.getUserId().equals(slaveLink.getGuest().getUid())) {
                            arrayList.add(slaveLink);
                        }
                        if (UserUtils.getUserId().equals(slaveLink.getGuest().getUid())) {
                            setGuestLink(slaveLink);
                        }
                    }
                }
            }
        }
        for (SlaveLink slaveLink2 : arrayList) {
            if (this.anchor != null && TextUtils.equals(this.anchor.getUid(), slaveLink2.guest.getUid())) {
                this.onSelfLinkAdded(slaveLink2);
            } else {
                this.setLink(slaveLink2, true);
            }
        }
    }

    /**
     * Updates only a slot the current user already holds; no free slot is assigned here.
     */
    private void setGuestLink(SlaveLink slaveLink) {
        if (slaveLink == null)
            return;
        if (slaveLink.guest == null)
            return;
        if (slaveLink.guest.getUid() == null)
            return;
        LinkVideoView linkVideoView = getViewByUid(slaveLink.guest.getUid());
        if (linkVideoView != null) {
            linkVideoView.onSlaveLinked(slaveLink);
        }
    }

    /**
     * Returns the first slot's link whose guest uid equals uid; TextUtils.equals also treats a
     * null uid and a null guest uid as equal.
     */
    public SlaveLink getLinkByUid(String uid) {
        for (LinkVideoView view : videoViews) {
            SlaveLink link = view.getSlaveLink();
            if (link != null && link.getGuest() != null) {
                if (TextUtils.equals(uid, link.getGuest().getUid())) {
                    return link;
                }
            }
        }
        return null;
    }

    public LinkVideoView getViewByUid(String uid) {
        for (LinkVideoView view : videoViews) {
            SlaveLink link = view.getSlaveLink();
            if (link != null && link.getGuest() != null) {
                if (TextUtils.equals(uid, link.getGuest().getUid())) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Same uid rule as getLinkByUid, but only views whose video is shown are searched.
     */
    public SlaveLink getShownLinkByUid(String uid) {
        for (LinkVideoView view : videoViews) {
            SlaveLink link = view.getSlaveLink();
            if (view.isVideoShown() && link != null && link.getGuest() != null) {
                if (TextUtils.equals(uid, link.getGuest().getUid())) {
                    return link;
                }
            }
        }
        return null;
    }

    /**
     * Copies the shared fields, uses the author as the guest and always sets type to 1.
     */
    public SlaveLink toSlaveLink(MasterLink link) {
        SlaveLink result = new SlaveLink();
        result.sn = link.sn;
        result.linkid = link.linkid;
        result.guest = link.author;
        result.position = link.position;
        result.type = 1;
        result.liveid = link.liveid;
        result.relay = link.relay;
        return result;
    }

    /**
     * position, type and liveid keep their SlaveLink defaults; linkid is copied only when the chat
     * carries one.
     */
    public SlaveLink chatToSlaveLink(ChatLink link) {
        SlaveLink result = new SlaveLink();
        result.sn = link.sn;
        result.guest = link.author;
        result.relay = link.relay;
        if (link.linkid != null) {
            result.linkid = link.linkid;
        }
        return result;
    }

    /**
     * Returns null when there are no slots. Otherwise it keeps only links with a non-empty linkid,
     * unlike getGuestLinks.
     */
    public List<SlaveLink> getLinkedSlaves() {
        if (videoViews == null || videoViews.size() <= 0) return null;
        List<SlaveLink> result = new ArrayList<>();
        for (LinkVideoView view : videoViews) {
            SlaveLink link = view.getSlaveLink();
            if (link != null && link.getGuest() != null && !TextUtils.isEmpty(link.getLinkid())) {
                result.add(link);
            }
        }
        return result;
    }

    /**
     * Drag changes at once on every view, but zoom follows the new lock only at the next
     * layoutView.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (videoViews == null) return;
        for (LinkVideoView view : videoViews) {
            if (view != null) {
                view.setSupportDrag(!locked);
            }
        }
    }

    public AuchorBean getAnchor() {
        return this.anchor;
    }

    public String getLiveId() {
        return this.liveId;
    }

    public void setAnchor(AuchorBean anchor) {
        this.anchor = anchor;
    }


    protected void onSelfLinkAdded(SlaveLink link) {

    }

    protected abstract void bindVideoView(LinkVideoView linkVideoView);

    /**
     * Without a listener the views are treated as portrait.
     */
    protected boolean isLandscape() {
        return getListener() != null && getListener().isLandSplit();
    }

    /**
     * The position arguments are slot indexes into videoViews.
     */
    public interface OnLinkListener {
        void onLinkRemoved(SlaveLink link, int position);

        void onLinkPositionChanged(SlaveLink link, int position, Rect rect);

        boolean isLandSplit();
    }

    /**
     * The change runs inside the onComplete of a task handed to JobWorker.submitOnUiThread. Views
     * are visited from last to first, and any exception is printed and written to the log instead
     * of being thrown.
     */
    public void setTouchEnabled(final boolean enabled) {
        // enabled == true disables touch on the link views and the PK cover; false re-enables it
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object o) {

                try {
                    if (enabled) {
                        if (videoViews != null) {
                            for (int i = videoViews.size() - 1; i >= 0; i--) {
                                LinkVideoView vv = videoViews.get(i);
                                if (vv != null) {
                                    vv.setTouchEnabled(false);
                                }
                            }
                        }
                        if (pkCoverView != null) {
                            pkCoverView.setClickable(false);
                        }
                    } else {
                        if (videoViews != null) {
                            for (int i = videoViews.size() - 1; i >= 0; i--) {
                                LinkVideoView vv = videoViews.get(i);
                                if (vv != null) {
                                    vv.setTouchEnabled(true);
                                }
                            }
                        }
                        if (pkCoverView != null) {
                            pkCoverView.setClickable(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogManager.getInstance().writeLog(LogUtils.getStackTraceString(e));
                }
            }
        });
    }

    public abstract OnLinkListener getListener();


    /**
     * Returns null when there are no slots. Otherwise it keeps every slot link with a guest, with
     * no linkid filter, in a new list on each call.
     */
    public List<SlaveLink> getGuestLinks() {
        if (videoViews == null || videoViews.size() <= 0) {
            return null;
        }
        List<SlaveLink> result = new ArrayList<>();
        for (LinkVideoView linkVideoView : videoViews) {
            SlaveLink link = linkVideoView.getSlaveLink();
            if (link != null && link.getGuest() != null) {
                result.add(link);
            }
        }
        return result;
    }

    /**
     * Needs exactly two PK entries, both with non-empty uids. The current user is added as an
     * extra guest, then the result is true only if one guest matches uid0 and another matches
     * uid1. Because of the else-if, a guest equal to uid0 is never counted for uid1. Example: the
     * current user is uid0 and a slot holds uid1, so the result is true.
     */
    public boolean isPkMatched(LinkPkGetPkInfoBean bean, String liveid) {
        boolean matched = false;
        if (bean == null) {
            return false;
        }
        boolean matched101 = false;
        boolean matched102 = false;
        List<SlaveLink> guestLinks = getGuestLinks();
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfoBeans = bean.getPkInfoList();
        if (guestLinks != null && pkInfoBeans != null && pkInfoBeans.size() == 2) {
            SlaveLink slaveLink = new SlaveLink();
            slaveLink.guest = UserUtils.getUserBean();
            // Appending does not touch the slots, because getGuestLinks builds a new list on every
            // call.
            guestLinks.add(slaveLink);
            LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean0 = pkInfoBeans.get(0);
            LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean1 = pkInfoBeans.get(1);
            String uid0 = null;
            String uid1 = null;
            if (pkinfoBean0 != null) {
                uid0 = pkinfoBean0.getUid();
            }

            if (pkinfoBean1 != null) {
                uid1 = pkinfoBean1.getUid();
            }
            if (TextUtils.isEmpty(uid0) || TextUtils.isEmpty(uid1)) {
                return false;
            }
            for (SlaveLink link : guestLinks) {
                if (link != null && link.guest != null) {
                    if (TextUtils.equals(link.guest.uid, uid0)) {
                        matched101 = true;
                    } else if (TextUtils.equals(link.guest.uid, uid1)) {
                        matched102 = true;
                    }
                }
            }
            if (matched101 && matched102) {
                matched = true;
            }
        }

        return matched;
    }

    /**
     * Until this is set, every layout call in this class does nothing.
     */
    public void setLayoutManager(LiveLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public LiveLayoutManager getLayoutManager() {
        return layoutManager;
    }
}
