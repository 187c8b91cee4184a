/*
 * A pull-down header view whose only logic is updateHeaderHeight. That method turns a drag change
 * into a bounded target height and moves the header between the normal and ready states. The
 * swipe-trigger callbacks and the AbsRefreshHeader state-action hooks have empty bodies, and no
 * tip text views are offered. Each constructor runs initView after the superclass constructor.
 */
package com.bralefen.yuewan.message.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.listview.header.AbsRefreshHeader;
import com.bralefen.views.refresh.FootLoadingLayout;

public class ChatRefreshHeader extends AbsRefreshHeader implements SwipeRefreshTrigger, SwipeTrigger {

    private static final String TAG = "RecyclerViewHeader";

    private Context mContext = null;

    protected FootLoadingLayout loadingLayout;

    public ChatRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public ChatRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private int mHeaderHeight;

    /**
     * Builds a full-width, content-height FootLoadingLayout, pins the content to the top and
     * records 50dp converted to pixels.
     */
    private void initView(Context context) {
        mContext = context;

        loadingLayout = new FootLoadingLayout(getContext());
        loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setGravity(Gravity.TOP);
        mHeaderHeight = DisplayUtils.dpToPx(50f);
    }

    @Override
    public TextView getTipsContentTv() {
        return null;
    }

    @Override
    public TextView getTipsStatusTv() {
        return null;
    }

    @Override
    public void setShowTips(boolean showTips) {

    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void action_normal_to_ready() {

    }

    @Override
    public void action_ready_to_normal() {

    }

    @Override
    public void action_ready_to_refresh() {

    }

    @Override
    public void action_normal_to_refresh() {

    }

    @Override
    public void action_refresh_to_normal() {

    }

    @Override
    public void action_refresh_to_success() {

    }

    @Override
    public void action_refresh_to_failed() {

    }

    @Override
    public void action_failed_to_normal() {

    }

    @Override
    public void action_success_to_normal() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void setVisiableHeight(int height) {

    }

    /**
     * The argument is a change added to the current visible height, not an absolute height. A zero
     * change returns at once, and a finished state ignores all changes.
     */
    @Override
    public void updateHeaderHeight(int visiableHeight) {
        /**
         * 根据顶部刷新view的显示高度更改其状态
         */
        //防止其它不必要的高度改变
        if (visiableHeight == 0) {
            return;
        }

        if (!isStateFinish()) {
            //如果是处于正在刷新的状态，只改变顶部提示的view高度
            if (isStateRefresh()) {
                // While refreshing, growth is capped at twice the normal height and shrinking
                // stops at the normal height. With a normal height of 150 and a visible height of
                // 200, +150 gives min(300, 350) = 300 and -100 gives max(150, 100) = 150.
                if (visiableHeight > 0) {
                    int minVisiableHeight = Math.min(getHeaderNormalHeight() * 2, getVisiableHeight() + visiableHeight);
                    setVisiableHeight(minVisiableHeight);
                } else {
                    int maxVisiableHeight = Math.max(getHeaderNormalHeight(), getVisiableHeight() + visiableHeight);
                    setVisiableHeight(maxVisiableHeight);
                }
            } else {
                //保证滑动距离不超过2*headerHeight
                if (getVisiableHeight() + visiableHeight >= getHeaderNormalHeight() * 2) {
                    // Upper clamp so the result never passes twice the normal height: with a
                    // normal height of 150 and a visible height of 100, +250 is cut to +200,
                    // giving 300.
                    visiableHeight = getHeaderNormalHeight() * 2 - getVisiableHeight();
                } else if (getVisiableHeight() + visiableHeight <= 0) {
                    // Lower clamp so the result never drops below 0: with a visible height of 100,
                    // -150 is cut to -100, giving 0.
                    visiableHeight = -getVisiableHeight();
                }
                setVisiableHeight(getVisiableHeight() + visiableHeight);
                // The state check uses the height read back after the set. Normal becomes ready at
                // or above the normal height, ready drops back to normal below it, and any other
                // state stays as it is.
                if (isStateNormal()) {
                    if (getVisiableHeight() >= getHeaderNormalHeight()) {
                        setStateReady();
                    }
                } else if (isStateReady()) {
                    if (getVisiableHeight() < getHeaderNormalHeight()) {
                        setStateNormal();
                    }
                }
            }

        }
    }
}
