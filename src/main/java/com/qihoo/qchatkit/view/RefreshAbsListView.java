/*
 * An abstract list view that passes the raw touch stream to subclass hooks for pull-to-refresh.
 * While header or footer refresh is enabled, onTouchEvent sends a press to actionDown, a move to
 * actionMove and every other action to actionUp, then always lets ListView handle the event too.
 * It holds the listeners and timing values that subclasses read, plus a helper that measures a
 * child outside the normal layout pass.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class RefreshAbsListView extends ListView implements Refresh {


    /**
     * Defaults for the timing fields; this class only stores and returns them, leaving their use
     * to subclasses.
     */
    private static final int DEFAULT_REFRESH_MIN_TIME = 1000;
    private static final int DEFAULT_FINISH_MIN_TIME = 100;
    private static final int DEFAULT_SCROLL_BACK_TIME = 150;

    private boolean mEnableHeaderRefresh = true;
    private boolean mEnableFooterRefresh = true;

    protected OnRefreshListener mOnRefreshListener = null;

    protected FirstPullCallBackInterface mFirstPullCallBackInterface = null;

    protected OnTouchGestureMode mOnTouchGestureMode = null;

    private int mRefreshMinTime = DEFAULT_REFRESH_MIN_TIME;

    private int mFinishMinTime = DEFAULT_FINISH_MIN_TIME;

    private int mScrollBackTime = DEFAULT_SCROLL_BACK_TIME;


    public RefreshAbsListView(Context context) {
        super(context);
    }

    public RefreshAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setRefreshMinTime(int time) {
        this.mRefreshMinTime = time;
    }


    public void setFinishStayTime(int time) {
        this.mFinishMinTime = time;
    }


    public void setScrollBackTime(int time) {
        this.mScrollBackTime = time;
    }

    public int getRefreshMinTime() {
        return mRefreshMinTime;
    }

    public int getFinishStayTime() {
        return mFinishMinTime;
    }

    public int getScrollBackTime() {
        return mScrollBackTime;
    }


    public void setHeaderRefreshEnable(boolean enable) {
        mEnableHeaderRefresh = enable;
    }


    public void setFooterRefreshEnable(boolean enable) {
        mEnableFooterRefresh = enable;
    }


    public boolean getHeaderRefreshEnable() {
        return mEnableHeaderRefresh;
    }


    public boolean getFooterRefreshEnable() {
        return mEnableFooterRefresh;
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        mOnRefreshListener = l;
    }


    public void setOnTouchGestureMode(OnTouchGestureMode l) {
        mOnTouchGestureMode = l;
    }

    public void setFirstPullCallBackInterface(FirstPullCallBackInterface l) {
        mFirstPullCallBackInterface = l;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With both directions disabled, the hooks are skipped entirely and the list behaves as a
        // plain ListView.
        if (!getHeaderRefreshEnable() && !getFooterRefreshEnable()) {
            return super.onTouchEvent(ev);
        }

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                actionDown(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                actionMove(ev);
                break;
            }
            // The default branch also catches cancel and any pointer or other action, so actionUp
            // must cope with events that are not a real lift.
            default: {
                actionUp(ev);
                break;
            }
        }
        // Calling super in every case keeps normal list scrolling working alongside the refresh
        // hooks.
        return super.onTouchEvent(ev);


    }

    protected abstract void actionDown(MotionEvent ev);

    protected abstract void actionMove(MotionEvent ev);

    protected abstract void actionUp(MotionEvent ev);

    public interface OnRefreshListener {
        public void headerRefresh();

        public void footerRefresh();
    }


    public interface FirstPullCallBackInterface {
        void action();
    }

    /**
     * 手势监听
     */
    public interface OnTouchGestureMode {
        void touchToTop(int lastItem);

        void touchToBottom(int lastItem);

        void touchActionUp(int lastItem);
    }

    /**
     * Measures a child so its size is known without a parent measure pass. A missing LayoutParams
     * is treated as full width and wrap-content height.
     */
    protected void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 means UNSPECIFIED with size 0, so a fixed width stays exact while
        // MATCH_PARENT or WRAP_CONTENT leaves the child to choose its width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is enforced. Zero, MATCH_PARENT and WRAP_CONTENT are all
        // measured unconstrained, so the child reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
}
