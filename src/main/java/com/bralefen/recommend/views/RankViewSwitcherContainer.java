/*
 * Rotates a list of ranking entries through a two-view ViewSwitcher; each view shows a title and
 * up to three avatars and opens the entry's page on tap. setDataAndLoop copies the list and binds
 * the first entry into the current view. With two or more entries, a Timer then fires every period
 * milliseconds after initialDelay. Each tick binds the next entry into the switcher's hidden view
 * on the UI thread and animates it in. The timer is torn down by stop, by a new data set and on
 * detach from the window.
 */
package com.bralefen.recommend.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.ranklist.bean.RankBean;
import com.bralefen.recommend.beans.RankViewSwitcherItemBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.views.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 排行榜容器，带切换动画效果
 */
public class RankViewSwitcherContainer extends RelativeLayout {

    private LayoutInflater inflater;
    private ViewSwitcher switcher;

    /**
     * This is a separate copy of the caller's list, so adding to or removing from the caller's
     * list later does not change the rotation.
     */
    private List<RankViewSwitcherItemBean> items = new ArrayList<>();
    private int itemCount = 0;
    /**
     * An ever-growing counter that is never wrapped; the position shown is currentIndex %
     * itemCount.
     */
    private int currentIndex = 0;

    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Both values are in milliseconds: the first switch comes 5 s after the loop starts, then one
     * every 5 s.
     */
    private int initialDelay = 5000;
    private int period = 5000;

    public RankViewSwitcherContainer(Context context) {
        super(context);
        init(context);
    }

    public RankViewSwitcherContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RankViewSwitcherContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        inflater.inflate(R.layout.rank_view_switcher_container, this);
        switcher = (ViewSwitcher) this.findViewById(R.id.rank_view_switcher);
        // A ViewSwitcher holds two children. The factory inflates each from rank_item_view, and
        // bindItem reuses them alternately.
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return inflater.inflate(R.layout.rank_item_view, switcher, false);
            }
        });
        switcher.setInAnimation(getContext(), R.anim.rank_translate_bottom_in);
        switcher.setOutAnimation(getContext(), R.anim.rank_translate_top_out);
    }

    public void setDataAndLoop(List<RankViewSwitcherItemBean> its) {
        // Null or empty input returns at once, so any running loop and the old entries stay as
        // they were.
        if (its == null || its.isEmpty()) {
            return;
        }
        // Stopping first lets the later startLoop create a fresh timer and task, so the new list
        // starts its own 5 s countdown instead of joining the old schedule.
        stopLoop();
        currentIndex = 0;
        items.clear();
        items.addAll(its);
        itemCount = its.size();
        showCurrentItem();
    }

    private void showCurrentItem() {
        // With three items, index 0 is bound into the visible view and currentIndex becomes 1. The
        // ticks then show item 1, then 2, then 0 again.
        int index = currentIndex % itemCount;
        bindItem(switcher.getCurrentView(), items.get(index));
        ++currentIndex;
        // A single entry never rotates, so no timer is started for it.
        if (itemCount > 1) {
            startLoop();
        }
    }

    private void showNextItem() {
        // Called on the Timer's own thread, so the view work is wrapped in a Runnable handed to
        // ThreadUtils.runOnUiThread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The counter stops advancing at Integer.MAX_VALUE, so the increment below never
                // overflows to a negative value, which would give a negative index.
                if (currentIndex >= Integer.MAX_VALUE) {
                    return;
                }
                int index = currentIndex % itemCount;
                // The hidden view is bound before showNext, so the incoming animation already
                // shows the new entry.
                bindItem(switcher.getNextView(), items.get(index));
                switcher.showNext();
                ++currentIndex;
            }
        });
    }

    private void bindItem(View view, final RankViewSwitcherItemBean item) {
        if (item == null || view == null) {
            return;
        }
        TextView title = (TextView)view.findViewById(R.id.rank_item_title_tv);
        RoundedImageView first = (RoundedImageView)view.findViewById(R.id.rank_item_first_iv);
        RoundedImageView second = (RoundedImageView)view.findViewById(R.id.rank_item_second_iv);
        RoundedImageView third = (RoundedImageView)view.findViewById(R.id.rank_item_third_iv);

        title.setText(item.title);
        // Each bind replaces the listener on the recycled view, so a tap opens the entry last
        // bound to that view.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgentWrapper.onEvent(getContext(), "search_ranking_click", "from", item.title);
                JumpUtils.H5Inner.open(item.url).setShare(false).setHideBack(true).setHideTopbar(true).launch();
            }
        });

        List<RankBean> ranks = item.ranks;
        // With no ranks, the method returns here after setting the title and tap handler. The
        // avatar views keep the visibility and images the recycled view already had.
        if (ranks == null || ranks.size() <= 0) {
            return;
        }

        // At most three avatars are shown; for example, five ranks show the first three, and two
        // ranks hide the third view.
        int rankCount = ranks.size() > 3 ? 3 : ranks.size();
        switch (rankCount) {
            case 1:
                first.setVisibility(VISIBLE);
                second.setVisibility(GONE);
                third.setVisibility(GONE);
                // An avatar is loaded only when the entry, its userInfo and the avatar address are
                // all present; otherwise that view keeps its previous image.
                if (ranks.get(0) != null && ranks.get(0).userInfo != null
                        && !TextUtils.isEmpty(ranks.get(0).userInfo.avatar)) {
                    FrescoImageLoader.getInstance().loadImage(
                            first, ranks.get(0).userInfo.avatar);
                }
                break;
            case 2:
                first.setVisibility(VISIBLE);
                second.setVisibility(VISIBLE);
                third.setVisibility(GONE);
                if (ranks.get(0) != null && ranks.get(0).userInfo != null
                        && !TextUtils.isEmpty(ranks.get(0).userInfo.avatar)) {
                    FrescoImageLoader.getInstance().loadImage(
                            first, ranks.get(0).userInfo.avatar);
                }
                if (ranks.get(1) != null && ranks.get(1).userInfo != null
                        && !TextUtils.isEmpty(ranks.get(1).userInfo.avatar)) {
                    FrescoImageLoader.getInstance().loadImage(
                            second, ranks.get(1).userInfo.avatar);
                }
                break;
            case 3:
                first.setVisibility(VISIBLE);
                second.setVisibility(VISIBLE);
                third.setVisibility(VISIBLE);
                if (ranks.get(0) != null && ranks.get(0).userInfo != null
                        && !TextUtils.isEmpty(ranks.get(0).userInfo.avatar)) {
                    FrescoImageLoader.getInstance().loadImage(
                            first, ranks.get(0).userInfo.avatar);
                }
                if (ranks.get(1) != null && ranks.get(1).userInfo != null
                        && !TextUtils.isEmpty(ranks.get(1).userInfo.avatar)) {
                    FrescoImageLoader.getInstance().loadImage(
                            second, ranks.get(1).userInfo.avatar);
                }
                if (ranks.get(2) != null && ranks.get(2).userInfo != null
                        && !TextUtils.isEmpty(ranks.get(2).userInfo.avatar)) {
                    FrescoImageLoader.getInstance().loadImage(
                            third, ranks.get(2).userInfo.avatar);
                }
                break;
            default:
                first.setVisibility(GONE);
                second.setVisibility(GONE);
                third.setVisibility(GONE);
                break;
        }
    }

    private void startLoop() {
        if (timer == null) {
            timer = new Timer();
        }
        // A task is scheduled only when none exists, so calling this again, as restart does, never
        // adds a second schedule to a running loop.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    showNextItem();
                }
            };
            timer.scheduleAtFixedRate(timerTask, initialDelay, period);
        }
    }

    private void stopLoop() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot take new tasks, so it is dropped here and startLoop creates
            // a new one.
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach ends the timer thread, so ticks no longer post view updates once the
        // view has left the window.
        stopLoop();
    }

    public void stop() {
        stopLoop();
    }

    public void restart() {
        if (items == null || items.isEmpty()) {
            return;
        }
        // This rebinds from the first entry without stopping a running loop, so an active loop
        // keeps its current timing.
        currentIndex = 0;
        showCurrentItem();
    }

}
