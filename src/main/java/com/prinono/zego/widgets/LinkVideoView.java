/*
 * A draggable video tile that inflates its own layout and wires a MyDragListener2 to an inner drag
 * view. It exposes the cover, PK cover, close, camera and message views to callers. Every
 * constructor runs init(), and so do setters that need the children; a flag makes it inflate only
 * once. While a gesture is on the tile, touch handling tells an optional ScrollController to stop
 * scrolling and not intercept. Becoming visible pulls the tile back inside the screen, and
 * bindContent pushes seat data into the cover and decides whether the tile may be dragged.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralefen.R;
import com.bralefen.bean.chat.SwitchMusicBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsGroup;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;

import java.util.concurrent.atomic.AtomicInteger;

public class LinkVideoView extends ConstraintLayout implements MyDragListener2.OnDragTouchCallback {
    /**
     * Tag for every LivingLog call in this class.
     */
    private static final String TAG = "wzt-link";
    @Deprecated
    public static final int LEGACY_MODE = 0;
    /**
     * positionMode starts as NEW_MODE; this class only stores it and returns it.
     */
    public static final int NEW_MODE = 1;
    /**
     * When false, dispatchTouchEvent and onInterceptTouchEvent both return false at once, so
     * neither this view nor its children handle the gesture.
     */
    boolean touchEnabled = true;
    private MyDragListener2 dragListener;
    private View dragView;
    /**
     * Each tile takes the next number from the shared IndexMaker at construction; here it is only
     * logged and returned by getIndex.
     */
    private AtomicInteger index = new AtomicInteger(IndexMaker.nextIndex());
    private boolean locked = true;

    private ScrollController scrollController;
    private int positionMode = NEW_MODE;

    public LinkVideoView(Context context) {
        super(context);
        init();
    }

    public LinkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPositionMode(int mode) {
        positionMode = mode;
    }

    public int getPositionMode() {
        return positionMode;
    }

    /**
     * Guards init(). Although declared after the constructors, instance initializers run after
     * super() and before each constructor body, so it is false when init first runs.
     */
    private boolean initialized = false;

    /**
     * Idempotent setup: later callers such as ensurePosVisible, setPermission and bindContent call
     * it again and return at once.
     */
    private void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        // Passing this as root attaches the inflated children here, so the returned group is this
        // view. Turning off clipping on it lets children draw outside the tile's bounds.
        final ViewGroup event = (ViewGroup) inflate(getContext(), R.layout.gT, this);
        event.setClipChildren(false);
        setClipChildren(false);
        dragView = event.findViewById(R.id.vQ);
        // The listener is built here with the current dragHorizontal and dragVertical values, so
        // flags set earlier still take effect; the setters forward later changes.
        dragListener = new MyDragListener2(this);
        dragListener.setDragHorizontal(dragHorizontal);
        dragListener.setDragVertical(dragVertical);
        dragView.setOnTouchListener(dragListener);
        dragListener.setOnDragTouchCallback(this);
        // Child views are cached once. Methods such as bindContent and setCoverListener skip work
        // when coverView is null, while bindUser and the visibility setters use these views
        // directly.
        coverView = (ProomVideoCoverView) findViewById(R.id.ID);
        pkCover = (LianmaiPkVideoCoverView) findViewById(R.id.link_pk_cover);
        userMsgView = (TextView) findViewById(R.id.link_user_msg);
        closeView = findViewById(R.id.link_close);
        cameraView = findViewById(R.id.link_camera);
    }

    private ProomVideoCoverView coverView;


    public void setCoverLayoutParams(RelativeLayout.LayoutParams params) {
        if (coverView != null) {
            coverView.setRadioLayoutParams(params);
        }
    }

    private boolean dragVertical = false;
    /**
     * Defaults: horizontal dragging on, vertical off.
     */
    private boolean dragHorizontal = true;

    public void setDragVertical(boolean dragVertical) {
        this.dragVertical = dragVertical;
        if (dragListener != null) {
            dragListener.setDragVertical(dragVertical);
        }
    }

    public void setDragHorizontal(boolean dragHorizontal) {
        this.dragHorizontal = dragHorizontal;
        if (dragListener != null) {
            dragListener.setDragHorizontal(dragHorizontal);
        }
    }

    /**
     * Bounds the drag area to the screen minus the status bar, then moves the tile so it is fully
     * on screen. It compares the globally visible rectangle with the view's full size.
     */
    public void ensurePosVisible() {
        init();
        if (DisplayUtils.isLandscape(getContext())) {
            // In landscape the arguments are taken from the other getters: screen height first,
            // then screen width minus the status bar.
            dragListener.setDragArea(DisplayUtils.getScreenHeight(),
                    DisplayUtils.getScreenWidth() - DisplayUtils.getStatusBarHeight(getContext()));
        } else {
            dragListener.setDragArea(DisplayUtils.getScreenWidth(),
                    DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight(getContext()));
        }
        //ensure all of view is visibility
        final Rect current = new Rect();
        getGlobalVisibleRect(current);
        LivingLog.e(TAG, "makePosVisiable current=" + current + "  w=" + getWidth() + "  h=" + getHeight());
        // Part of the width is cut off. A negative x snaps to 0; otherwise the tile moves left by
        // the hidden amount. Example: width 300 with 200 visible at x 900 moves to x 800.
        if (current.width() < getWidth()) {
            if (getX() < 0) {
                setX(0);
            } else {
                setX(getX() - (getWidth() - current.width()));
            }
        }
        // Same correction vertically: a negative y snaps to 0, otherwise the tile moves up by the
        // hidden height.
        if (current.height() < getHeight()) {
            if (getY() < 0) {
                setY(0);
            } else {
                setY(getY() - (getHeight() - current.height()));
            }
        }
    }

    @Override
    public void onDragEnd() {
        dragListener.resetDrag();
    }

    @Override
    public void onDragStart() {
        dragListener.resetDrag();
    }

    @Override
    public void setVisibility(int visibility) {
        // ensurePosVisible runs first because it calls init(), so dragView is set before
        // setEnabled. The drag view then mirrors every visibility value.
        if (visibility == VISIBLE) {
            ensurePosVisible();
            dragView.setEnabled(true);
        }
        if (dragView != null) {
            dragView.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    public void setScrollController(ScrollController controller) {
        scrollController = controller;
    }

    /**
     * Callbacks a small video tile can report: show, hide, dismiss, a rect change for an index, a
     * link change, and a LinkVideoView being attached.
     */
    public interface SmallVideoControlListener {
        void onShow();
        void onRectChanged(int index, Rect rect);
        void onLinkChanged(SlaveLink link);
        void onVideoViewAttached(LinkVideoView videoView);
        void onHide();
        void onDismiss();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Returning false without calling super drops the whole gesture, including for child
        // views.
        if (!touchEnabled) {
            return false;
        }
        final int action = ev.getAction();
        switch (action) {
            // On press the page scroller stops scrolling and is told not to intercept, so the drag
            // stays on the tile.
            case MotionEvent.ACTION_DOWN:
                if (scrollController != null) {
                    scrollController.setCanScroll(false);
                    scrollController.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollController != null) {
                    scrollController.requestDisallowInterceptTouchEvent(true);
                }
                break;
            // Release and cancel both give scrolling back to the page, so an aborted gesture does
            // not leave it locked.
            case MotionEvent.ACTION_UP:
                if (scrollController != null) {
                    scrollController.setCanScroll(true);
                    scrollController.requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (scrollController != null) {
                    scrollController.setCanScroll(true);
                    scrollController.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        if (scrollController != null) {
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (scrollController != null) {
                        scrollController.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (scrollController != null) {
                        scrollController.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (scrollController != null) {
                        scrollController.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (scrollController != null) {
                        scrollController.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
                            final int b) {
        super.onLayout(changed, l, t, r, b);
        // Acts only when the bounds actually changed; the new edges and render position are
        // logged.
        if (changed) {
            LivingLog.d(TAG, "onLayout " + l + " " + t + " " + r + " " + b + "  RenderPos=" + renderPos + " index=" + index.get());
            onPositionChanged();
        }
    }

    @Override
    public void setX(final float x) {
        super.setX(x);
        LivingLog.e(TAG, "setX " + x + "  RenderPos=" + renderPos + " index=" + index.get());
        onPositionChanged();
    }

    private void onPositionChanged() {
        if (!isLocked()) {
            return;
        }
    }


    @Override
    public void setY(final float y) {
        super.setY(y);
        LivingLog.e(TAG, "setY " + y + "  RenderPos=" + renderPos + " index=" + index.get());
        onPositionChanged();
    }

    @Override
    public void setTranslationX(final float translationX) {
        super.setTranslationX(translationX);
        onPositionChanged();
    }

    @Override
    public void setTranslationY(final float translationY) {
        super.setTranslationY(translationY);
        onPositionChanged();
    }

    /**
     * Defaults to 1; in this class it is only logged and returned.
     */
    private int renderPos = 1;

    public void setRenderPos(final int renderPos) {
        this.renderPos = renderPos;
    }

    public int getRenderPos() {
        return renderPos;
    }

    public int getIndex() {
        return index.get();
    }

    /**
     * Enabling makes sure the children and drag listener exist. Both paths store the flag and
     * forward it to the listener.
     */
    public void setTouchEnabled(final boolean touchEnabled) {
        if (touchEnabled) {
            init();
        }
        updateTouchEnabled(touchEnabled);
    }

    private void updateTouchEnabled(final boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        if (dragListener != null) {
            dragListener.setTouchEnabled(touchEnabled);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(final boolean lock) {
        locked = lock;
    }

    /**
     * A null listener skips init but is still passed to the cover when it exists.
     */
    public void setCoverListener(
            final ProomVideoCoverView.ProomCoverListener listener) {
        if (listener != null) {
            init();
        }
        if (coverView != null) {
            coverView.setCoverListener(listener);
        }
    }

    public void setPermission(final PRoomPermission permission) {
        init();
        if (coverView != null) {
            coverView.setPermission(permission);
        }
    }

    public void setCoverState(final boolean open) {
        if (coverView != null) {
            coverView.setRadioEnabled(open);
        }
    }

    /**
     * Re-enables touch on the tile and the listener, then resets the cover.
     */
    public void showCover() {
        updateTouchEnabled(true);
        if (coverView != null) {
            coverView.reset();
        }
    }

    /**
     * Binds one seat's data to the cover; nothing happens if coverView is null.
     */
    public void bindContent(final int playType, final ContentsBean contentsBean,
                            final boolean isPrivatePos, final boolean isOfficialLock,
                            final int diamondPkPerson) {
        init();
        if (coverView != null) {
            // The cover's anchor is cleared when there is no bean or content; otherwise it becomes
            // the content's author.
            if (contentsBean == null || contentsBean.getContent() == null) {
                coverView.anchor = null;
            } else {
                coverView.anchor = contentsBean.getContent().getAuthor();
            }
            if (contentsBean != null && contentsBean.getContent() != null) {
                coverView.showFormattedCount(contentsBean.getContent().getCount());
            }
            // Gender defaults to an empty string when the author is missing.
            String gender = "";
            if (null != contentsBean && null != contentsBean.getContent()
                    && null != contentsBean.getContent().getAuthor()) {
                gender = contentsBean.getContent().getAuthor().gender;
            }
            coverView.showRadioContentAt(contentsBean, diamondPkPerson);
            coverView.updateContent(playType, contentsBean, isPrivatePos, isOfficialLock);
            coverView.showRadioContent(contentsBean, gender, contentsBean.getSeat(),
                    contentsBean.isIs_boss_pos(), diamondPkPerson);
            // The radio command is sent only for a boss position that has a linked user.
            if (contentsBean.hasLinkUser() && contentsBean.isIs_boss_pos()) {
                coverView.onRadioCommand(playType, contentsBean.getPosition());
            }
            coverView.setPRoomIndex(contentsBean.getPosition());
            // Private seats detach the drag listener from the cover and turn touch off. The field
            // is set directly, so the drag listener's own touch flag keeps its previous value.
            if (isPrivatePos) {
                coverView.setDragListener((MyDragListener2) null);
                touchEnabled = false;
            } else {
                coverView.setDragListener(dragListener);
                touchEnabled = true;
            }
        }
    }


    /**
     * Uses coverView without a null check, so the layout must supply the cover view; the same
     * holds for bindFeed and bindMusic.
     */
    public void bindUser(final String id, final String pic, final boolean isPrivate,
                         final String nickName, final boolean needLabel) {
        coverView.showLiveCover(id, pic, isPrivate, nickName, needLabel);
    }

    public void bindFeed(final LiveFeed feed) {
        coverView.updateMusicFeed(feed);
    }

    public void bindMusic(final SwitchMusicBean music) {
        coverView.switchMusic(music);
    }

    public ProomVideoCoverView getCoverView() {
        return coverView;
    }

    /**
     * 取消拖拽
     */
    public void cancelDrag() {
        if (dragListener != null) {
            dragListener.cancelDrag();
        }
    }

    /**
     * 空实现
     */
    @Deprecated
    public void onSlaveLinked(SlaveLink slaveLink) { }

    @Deprecated
    public void onSlaveLinkedWithState(SlaveLink slaveLink, boolean isLinker) { }

    @Deprecated
    public void onSlaveMessage(int linkerCount, String linkers) { }

    @Nullable
    public void setControlListener(final SmallVideoControlListener listener) { }

    @Deprecated
    public void onControlStart() { }

    @Deprecated
    public void onControlStop() { }

    @Deprecated
    public void onControlVisibleChanged(final boolean hiddenBySlave) { }

    @Deprecated
    public void onControlSizeChanged(final int size) { }

    @Deprecated
    public void onControlPosChanged(final int renderPos) { }

    @Deprecated
    public void onControlStateChanged(final int target) { }

    @Deprecated
    public void onControlModeChanged(final int mode) { }

    @Deprecated
    public @Nullable
    SlaveLink getSlaveLink() {
        return null;
    }

    public boolean isSlaveEnabled() {
        return false;
    }

    @Deprecated
    public boolean isControlActive() {
        return false;
    }

    @Deprecated
    public void onControlReset() { }

    @Deprecated
    public void onControlAttach2() { }

    @Deprecated
    public void onControlDetach2() { }

    // The link tile as the link managers and the room layouts drive it: its close, camera and
    // message views, the PK cover, and the layout it returns to.
    private LianmaiPkVideoCoverView pkCover;
    private TextView userMsgView;
    private View closeView;
    private View cameraView;
    private boolean supportZoom = false;
    private boolean landVideo = false;
    private boolean layoutChangeNotify = false;
    private int pkStatus = 0;
    private PKViewsGroup pkViewsGroup;
    private ViewGroup.LayoutParams originLayoutParams;

    /**
     * Drag support maps directly onto the touch-enabled state.
     */
    public void setSupportDrag(boolean support) {
        setTouchEnabled(support);
    }

    public void setSupportZoom(boolean support) {
        supportZoom = support;
    }

    public void setLandVideo(boolean land) {
        landVideo = land;
    }

    public void setEnableLayoutChangeNotify(boolean enable) {
        layoutChangeNotify = enable;
    }

    public void setCloseVisible(int visibility) {
        closeView.setVisibility(visibility);
    }

    public void setCameraVisible(int visibility) {
        cameraView.setVisibility(visibility);
    }

    public void setUserViewVisible(int visibility) {
        coverView.setVisibility(visibility);
    }

    public void setUserMsgVisible(int visibility, String msg) {
        userMsgView.setText(msg);
        userMsgView.setVisibility(visibility);
    }

    public void showUserInfo() {
        setUserViewVisible(VISIBLE);
    }

    public void hideUserInfo() {
        setUserViewVisible(GONE);
    }

    /**
     * Status 0 hides the PK cover; any other value shows it.
     */
    public void setPKStatus(int status) {
        pkStatus = status;
        pkCover.setCoverVisible(status != 0);
    }

    public void resetPkView() {
        setPKStatus(0);
    }

    public LianmaiPkVideoCoverController getCoverController() {
        return pkCover;
    }

    public void setLianmaiPkManager(PKViewsGroup group) {
        pkViewsGroup = group;
    }

    /** A tile showing someone other than the signed-in user. */
    public boolean isRemote() {
        // Also true when no anchor is bound; the uid comparison uses TextUtils.equals against the
        // current user id.
        return coverView.anchor == null || !TextUtils.equals(coverView.anchor.getUid(), UserUtils.getUserId());
    }

    public void setContent(int layoutMode, ContentsBean content, boolean bigWindow, boolean showGift) {
        // Only layoutMode and content are passed on; the tile is bound as a non-private, not
        // officially locked seat with a diamond PK person count of 0.
        bindContent(layoutMode, content, false, false, 0);
    }

    public void resetContent() {
        // Clears and hides the message line, then re-enables touch and resets the cover.
        setUserMsgVisible(GONE, null);
        showCover();
    }

    public void setOriginLayoutParams(ViewGroup.LayoutParams params) {
        // Keeps these params so resetLayout can restore them after a temporary layout change;
        // resetLayout does nothing until this has been called.
        originLayoutParams = params;
        setLayoutParams(params);
    }

    public void resetLayout() {
        if (originLayoutParams != null) {
            setLayoutParams(originLayoutParams);
        }
    }

    public void resetPosition() {
        // Clears both translations; each setter also runs onPositionChanged.
        setTranslationX(0);
        setTranslationY(0);
    }

    public void updatePosition() {
        ensurePosVisible();
    }

    public void refreshView() {
        requestLayout();
    }

    public boolean isVideoShown() {
        return getVisibility() == VISIBLE;
    }

    public int getVideoVisibility() {
        return getVisibility();
    }

    public boolean isReconnecting() {
        return false;
    }

    public void release() {
        // Cancels any drag in progress and hides the PK cover by resetting its status to 0.
        cancelDrag();
        resetPkView();
    }

    /**
     * Process-wide counter behind each tile's index. AtomicInteger gives tiles created on
     * different threads distinct values.
     */
    static class IndexMaker {
        static IndexMaker sInstance = new IndexMaker();
        private AtomicInteger counter = new AtomicInteger(1);

        static int nextIndex() {
            // The counter starts at 1 and is incremented before it is returned, so the first tile
            // gets 2 and the next gets 3.
            return sInstance.counter.addAndGet(1);
        }
    }

}
