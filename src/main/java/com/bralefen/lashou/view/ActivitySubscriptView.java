/*
 * Hosts the activity subscript carousel in a live room: a pager of icon pages plus a page
 * indicator, both looked up by id once inflation finishes. Config, chat, subscript history and
 * red-packet calls are forwarded to the pager, and after calls that change the page set the
 * indicator re-reads its page count from the pager's icon count. Page selection updates a stored
 * real position that gates ad click reports. Visibility depends on the pager reporting that it is
 * showing and, in showLabel and refreshLayout, on the live state listener, which must be set
 * before those two run.
 */
package com.bralefen.lashou.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.advertmanager.AdReportManager;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.bean.ActivityIconBean;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.SyncPull;
import com.prinono.zego.bean.Icon_list;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.qihoo.qchatkit.view.SimpleOnPageChangeListener;

import java.util.List;

/**
 * Implements ActivitySubscript by delegating to the two child views; they are null until
 * onFinishInflate, so several entry points return early through isViewNotReady.
 */
public class ActivitySubscriptView extends RelativeLayout implements ActivitySubscript {

    ActivitySubscriptViewPager viewPager;
    ActivitySubscriptIndicator indicator;
    private final String TAG = ActivitySubscriptView.class.getSimpleName();

    public ActivitySubscriptView(Context context) {
        super(context);
    }

    public ActivitySubscriptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface IndicatorPositionChanged {
        void onShow();
        void onHide();
    }

    private IndicatorPositionChanged positionChangedCallback;

    /**
     * A null callback is ignored, so any earlier callback stays in place.
     */
    public void setIndicatorPositionChangedCallback(IndicatorPositionChanged indicatorPositionChanged) {
        if (indicatorPositionChanged == null) {
            return;
        }
        this.positionChangedCallback = indicatorPositionChanged;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist in the inflated layout under these ids, and the casts assume
        // these view types.
        viewPager = (ActivitySubscriptViewPager) findViewById(R.id.activity_subscript_view_pager);
        indicator = (ActivitySubscriptIndicator) findViewById(R.id.activity_subscript_indicator);

        viewPager.setOuterPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The raw pager position is converted through toRealPosition before it is stored
                // and passed to the indicator, so both follow the real icon index rather than the
                // pager index.
                selectedPosition = viewPager.toRealPosition(position);
                indicator.onPageSelected(viewPager.toRealPosition(position));
                setHidden(viewPager.isCurrentIconAllowed(position));
            }
        });
        viewPager.setInnerClickListener(new ActivitySubscriptInnerViewpager.InnerViewPagerClickListener() {
            @Override
            public void onItemClicked(Icon_list icon_list) {
                LivingLog.e(TAG, "**InnerViewPagerClickListener.onClick**currentHorizontalSelectPotion=" + selectedPosition + ",Icon_list=" + icon_list);
                // A click is reported only when the icon has both a url and an ad_param and a page
                // has been selected. Before any selection, selectedPosition is still -1, so the
                // click is logged but not reported. Logged-out users report a null uid.
                if (!TextUtils.isEmpty(icon_list.url) && !TextUtils.isEmpty(icon_list.ad_param) && selectedPosition >= 0) {
                    String uid = UserUtils.isLoggedIn() ? UserUtils.getCurrentUser().uid : null;
                    AdReportManager.getInstance().report(AdReportManager.ACTION_CLICK, selectedPosition, uid, icon_list.ad_param);
                }
            }
        });
        viewPager.setPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setHidden(viewPager.isCurrentIconAllowed(position));
            }
        });
    }

    private void setHidden(boolean allowed) {
    }

    void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
    }

    private LiveStateListener liveStateListener;

    public void setLiveStateListener(LiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }

    /**
     * An empty or missing icon list hides the whole view. Otherwise the view is made visible
     * before the icons are shown, and no server time is set.
     */
    @Deprecated
    @Override
    public void applyRoomConfig(LiveRoomConfigBean liveRoomConfig) {
        if (liveRoomConfig == null || liveRoomConfig.icon_list == null || liveRoomConfig.icon_list.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        showIcons(liveRoomConfig.icon_list);
    }

    /**
     * Returns false and hides the view when the config has no icons. Otherwise the server time is
     * passed to LashouSubscriptManager before the icons are shown, and preShowData decides
     * visibility. For example, a config with icons and preShowData false returns true, but it
     * collapses the children if the pager is showing.
     */
    public boolean applyConfigAndShow(LiveRoomConfigBean liveRoomConfig, boolean preShowData) {
        if (liveRoomConfig == null || liveRoomConfig.icon_list == null || liveRoomConfig.icon_list.isEmpty()) {
            setVisibility(GONE);
            return false;
        }

        LashouSubscriptManager.getInstance().setServerTime(liveRoomConfig.time);
        showIcons(liveRoomConfig.icon_list);
        setVisibility(preShowData);
        return true;
    }

    private boolean isViewNotReady() {
        return indicator == null || viewPager == null;
    }

    @Override
    public void showIcons(List<? extends Icon_list> icon_list) {
        if (isViewNotReady()) {
            return;
        }

        // A null or empty list leaves the current pages and the indicator untouched.
        if (icon_list != null && icon_list.size() > 0) {
            viewPager.showIcons(icon_list);
            indicator.setPageList(icon_list);
        }
    }

    @Override
    public void showChat(BaseChat baseChat) {
        if (isViewNotReady()) {
            return;
        }

        viewPager.showChat(baseChat);
    }

    @Override
    public void showSubscripts(List<? extends LashouSubscriptDefaultBean> history, ActivityIconBean activityIconBean) {
        if (isViewNotReady()) {
            return;
        }

        viewPager.showSubscripts(history, activityIconBean);
    }

    @Override
    public void setVisibility(boolean isVisibility) {
        // Nothing changes unless the children exist and the pager reports that it is showing. In
        // that case the pager, the indicator and this view all follow the flag, with false mapping
        // to GONE.
        if (!isViewNotReady() && isShowing()) {
            viewPager.setVisibility(isVisibility);
            indicator.setVisibility(isVisibility ? VISIBLE : GONE);
            setVisibility(isVisibility ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean isShowing() {
        if (isViewNotReady()) {
            return false;
        }
        return viewPager.isShowing();
    }

    @Override
    public void showLabel(String source, boolean showRedPacket, boolean animated) {
        // Because && binds tighter than ||, landscape hides the view only when landscape
        // subscripts are disabled. Hidden states use INVISIBLE, which keeps the layout space. The
        // label goes to the pager either way, and the indicator then resyncs its page count.
        // liveStateListener must be set before this runs.
        if (liveStateListener.isScreenCleared()
                || !liveStateListener.isLandscapeSubscriptEnabled() && liveStateListener.isLandscape()
                || liveStateListener.isInPk() || liveStateListener.isLinking()
                || liveStateListener.isReplay()
                || liveStateListener.isGameLive()) {
            setVisibility(INVISIBLE);
        } else {
            this.setVisibility(VISIBLE);
            viewPager.setVisibility(VISIBLE);
            indicator.setVisibility(VISIBLE);
        }
        viewPager.showLabel(source, showRedPacket, animated);
        indicator.setPageCount(viewPager.getIconCount());
    }

    @Override
    public void hide() {
        viewPager.hide();
        indicator.setPageCount(viewPager.getIconCount());
    }

    /**
     * Applies the same visibility rules as showLabel, then shows the world red packet page instead
     * of a label.
     */
    public void refreshLayout() {
        if (liveStateListener.isScreenCleared()
                || !liveStateListener.isLandscapeSubscriptEnabled() && liveStateListener.isLandscape()
                || liveStateListener.isInPk() || liveStateListener.isLinking()
                || liveStateListener.isReplay()
                || liveStateListener.isGameLive()) {
            setVisibility(INVISIBLE);
        } else {
            this.setVisibility(VISIBLE);
            viewPager.setVisibility(VISIBLE);
            indicator.setVisibility(VISIBLE);
        }
        viewPager.showWorldRedPacket();
        indicator.setPageCount(viewPager.getIconCount());
    }

    public void setWorldRedPacketText(String worldRedPacketText) {
        viewPager.setWorldRedPacketText(worldRedPacketText);
    }

    public void setWorldRedPacketTime(String worldRedPacketTime) {
        viewPager.setWorldRedPacketTime(worldRedPacketTime);
    }

    /**
     * Removes the world red packet page and shrinks the indicator to the remaining icon count.
     */
    public void resetPages() {
        viewPager.removeWorldRedPacket();
        indicator.setPageCount(viewPager.getIconCount());
    }

    public void setRedPacketClickListener(ActivitySubscriptViewPager.onRedPacketClickListener listener) {
        viewPager.setRedPacketClickListener(listener);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Resets the pager and zeroes the indicator. It also releases the SyncPull instance obtained
     * through getInstance.
     */
    public void release() {
        viewPager.reset();
        indicator.setPageCount(0);
        SyncPull.getInstance().release();
    }
    /**
     * Stays -1 until the first page selection; click reporting checks for a non-negative value.
     */
    private int selectedPosition = -1;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }


    /**
     * If this is called before inflation, the listener is dropped because the pager is still null.
     */
    public void setDispatchListener(ActivitySubscriptViewPager.OnDispatchTouchEventListener dispatchListener) {
        if (viewPager != null) {
            viewPager.setDispatchTouchListener(dispatchListener);
        }
    }

    /**
     * The room id here and the source id in the next method are handed to the pager as its
     * subscript tag and its subscript extra.
     */
    public void setRoomId(String roomId) {
        viewPager.setSubscriptTag(roomId);
    }

    public void setSourceId(String sourceId) {
        viewPager.setSubscriptExtra(sourceId);
    }
}
