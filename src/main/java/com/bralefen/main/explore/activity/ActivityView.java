/*
 * Shows a horizontally paged, auto-advancing banner of CardInfo items above a marker indicator,
 * sized from the shorter screen side. The ViewPager gets a very large virtual page count from
 * ExploreHotBannerAdapter and starts in the middle, so swiping either way appears endless, and
 * every page maps back to a data index by modulo. currentPosition holds the virtual page and is
 * shared by the page listener, scrollToNext and selectBanner. A self-reposting Runnable drives
 * auto-scroll: setBanners and onAttachedToWindow start it, and stopAutoScroll, detaching from the
 * window or turning auto-play off stop it.
 */
package com.bralefen.main.explore.activity;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.baseui.R;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

public class ActivityView extends RelativeLayout {
    private final static String TAG = "ActivityView";
    // 横幅高度与宽度之比
    public final static float ASPECT_RATIO = 0.34285715f;
    /**
     * Shorter of the display's width and height in pixels, so the banner keeps one size in either
     * orientation; set once in initView and reused by setBannerLayout.
     */
    private int screenSize;
    /**
     * Delay the running auto-scroll task reposts itself with; a value of zero or less ends the
     * chain after the current run.
     */
    private int autoScrollDelay;

    private ViewPager viewPager;
    private BannerIndicator indicator;
    private ExploreHotBannerAdapter adapter;
    private Listener listener;

    /**
     * Number of data items, not pages; it stays zero until setBanners gets a non-empty list, and
     * that keeps scrollToNext idle.
     */
    private int itemCount = 0;
    /**
     * Virtual ViewPager page, not a data index; the data index is currentPosition % itemCount.
     */
    private int currentPosition = 0;
    private boolean autoPlay = true;
    /**
     * Static, so an interval set through setBannersWithInterval applies to every ActivityView in
     * the process, not only to this one.
     */
    private static int autoScrollInterval = 5000;

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
            // The task scrolls first and then reposts only while attached with a positive delay,
            // so after stopAutoScroll sets the delay to -1 a run already in progress starts no new
            // chain.
            if  (getHandler() != null && autoScrollDelay > 0) {
                getHandler().postDelayed(this, autoScrollDelay);
            }
        }
    };

    public ActivityView(Context context) {
        this(context, null);
    }

    public ActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this layout so initView can look up the pager and indicator by id.
        LayoutInflater.from(context).inflate(R.layout.view_activity_banner, this, true);
        initView();
    }

    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.banner_view_pager);
        // Example: on a 1080 by 2340 screen, screenSize is 1080 and the pager becomes 1080 by
        // (int)(1080 * ASPECT_RATIO) = 370 pixels.
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        screenSize = width < height ? width : height;
        ViewGroup.LayoutParams vpParams = viewPager.getLayoutParams();
        // Without params from the layout, new RelativeLayout params are built; otherwise the
        // existing object is edited so its other layout rules are kept.
        if (vpParams == null) {
            vpParams = new LayoutParams(screenSize, (int) (screenSize * ASPECT_RATIO));
        } else {
            vpParams.height = (int) (screenSize * ASPECT_RATIO);
            vpParams.width = screenSize;
        }
        viewPager.setLayoutParams(vpParams);

        adapter = new ExploreHotBannerAdapter(getContext(), shouldAutoScroll());
        viewPager.setAdapter(adapter);
        indicator = (BannerIndicator) findViewById(R.id.banner_indicator);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // After setBanners the indicator count equals itemCount, so this folds the virtual
                // page back to a data index; for example, page 604 with 3 items gives index 1.
                final int realIndex = position % indicator.getCount();
                int[] location = new int[2];
                viewPager.getLocationOnScreen(location);
                // 仅在横幅处于屏幕左边缘时上报展示
                if (listener != null && location[0] == 0) {
                    CardInfo cardInfo = adapter.getItem(realIndex);
                    listener.onBannerShow(cardInfo, realIndex);
                }
                indicator.setPosition(realIndex);
                // Storing the page here keeps auto-scroll and selectBanner in step after a manual
                // swipe.
                currentPosition = position;
            }
        });
    }

    public void setBanners(List<CardInfo> list) {
        // Null or empty input leaves the current banners, count and timer as they were.
        if (list == null || list.size() == 0) return;
        adapter.setItems(list);
        itemCount = list.size();
        indicator.setCount(itemCount);
        if (viewPager.getCurrentItem() == 0) {
            indicator.setPosition(0);
        }
        // Starts in the middle of the virtual range so the user can swipe back many rounds; with 3
        // items this is page 600, and 600 % 3 = 0 shows the first item.
        currentPosition = itemCount * ExploreHotBannerAdapter.LOOP_OFFSET;
        viewPager.setCurrentItem(currentPosition);
        // Restarts the timer, so the first automatic step comes one full interval after the data
        // arrives.
        startAutoScroll(autoScrollInterval);
    }

    public void setStyle(boolean alignEnd,boolean pillShape) {
        if (indicator!=null){
            indicator.setStyle(alignEnd,pillShape);
        }
    }

    public void setBannersWithInterval(List<CardInfo> list, int interval) {
        // A non-positive interval keeps the previous one.
        if (interval > 0) {
            autoScrollInterval = interval;
        }
        setBanners(list);
    }

    public void scrollToNext() {
        // While the host activity is hidden the step is skipped, but the task still reposts, so
        // scrolling resumes once it is visible again.
        if (!isHostVisible()) return;
        if (viewPager == null || indicator == null || itemCount <= 0) return;
        // On the last virtual page the position is reset to the middle before stepping, so
        // setCurrentItem stays inside the adapter's range; with 3 items there are 3 * 401 = 1203
        // pages, and page 1202 is followed by page 601.
        if (currentPosition == itemCount * ExploreHotBannerAdapter.LOOP_REPEAT_COUNT - 1) {
            currentPosition = itemCount * ExploreHotBannerAdapter.LOOP_OFFSET;
        }
        int nextPosition = currentPosition + 1;
        viewPager.setCurrentItem(nextPosition);
        int realIndex = nextPosition % itemCount;
        indicator.setPosition(realIndex);
        currentPosition = nextPosition;
    }

    private boolean isHostVisible() {
        // Only a BaseFragmentActivity host can report visibility; any other context counts as
        // visible.
        if (getContext() instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity) getContext()).isActivityVisible();
        }
        return true;
    }

    public void selectBanner(int pos) {
        if (viewPager == null || indicator == null) return;
        // pos is a data index; it is mapped to the page for that index within the current loop,
        // so the pager stays near its present virtual position.
        if (itemCount > pos && pos >= 0) {
            // Example: with currentPosition 605 and 3 items, pos 1 maps to 605 - 2 + 1 = 604.
            viewPager.setCurrentItem(currentPosition - currentPosition % itemCount + pos);
            indicator.setPosition(pos);
        }
    }

    public void startAutoScroll(int interval) {
        // Does nothing while auto-play is off or for a non-positive interval, so the previous
        // delay and any pending task stay as they were.
        if (interval <= 0 || !autoPlay) return;
        this.autoScrollDelay = interval;
        Handler handler = getHandler();
        if (handler != null) {
            // Removing the task first leaves only one pending task, so repeated calls do not make
            // the banner advance faster.
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, interval);
        } else {
            // Before attachment there is no handler, so the task is queued through the view
            // itself.
            postDelayed(autoScrollTask, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Resumes auto-scroll after reattachment, because onDetachedFromWindow stopped it; with no
        // pages there is nothing to scroll.
        if (adapter != null && adapter.getCount() > 0) {
            startAutoScroll(autoScrollInterval);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    public void stopAutoScroll() {
        // Set before removing callbacks so that a task running at this moment does not repost
        // itself.
        autoScrollDelay = -1;
        if (getHandler() != null) {
            getHandler().removeCallbacks(autoScrollTask);
        }
    }

    public void setBannerListener(Listener listener) {
        this.listener = listener;
        // The same listener gets show events from this view and click events from the adapter.
        adapter.setListener(listener);
    }

    public ExploreHotBannerAdapter getAdapter() {
        return adapter;
    }

    public void setCloseButtonVisible(boolean visible) {
        View floatCloseBtn = findViewById(R.id.banner_close_button);
        if (floatCloseBtn != null) {
            // isCloseable lets a subclass keep the button hidden whatever the caller asks.
            if (visible && isCloseable()) {
                floatCloseBtn.setVisibility(View.VISIBLE);
            } else {
                floatCloseBtn.setVisibility(View.GONE);
            }
        }
    }

    public void setTitle(String title) {
        if (adapter != null) {
            adapter.setTitle(title);
        }
    }

    public void setSubtitle(String subtitle) {
        if (adapter != null) {
            adapter.setSubtitle(subtitle);
        }
    }

    public void setBannerPadding(int padding, int conerRadius) {
        // Both values are in dp; the adapter applies the radius only when it builds a new page
        // view, so pages already built keep their old rounding.
        adapter.setCornerRadius(DisplayUtils.dip2px((float) conerRadius));
        viewPager.setPadding(DisplayUtils.dip2px((float) padding), 0, DisplayUtils.dip2px((float) padding), 0);
    }

    public void setBannerPaddingAndRadius(int left, int top, int right, int bottom, int conerRadius) {
        adapter.setCornerRadius(DisplayUtils.dip2px((float) conerRadius));
        viewPager.setPadding(DisplayUtils.dip2px((float) left), DisplayUtils.dip2px((float) top), DisplayUtils.dip2px((float) right), DisplayUtils.dip2px((float) bottom));
    }

    public void setBannerLayout(int padding, int conerRadius, float width, float height) {
        // The pager width stays screenSize and its height becomes screenSize multiplied by width /
        // height.
        float aspectRatio = width / height;
        ViewGroup.LayoutParams vpParams = viewPager.getLayoutParams();
        if (vpParams == null) {
            vpParams = new LayoutParams(screenSize, (int) (screenSize * aspectRatio));
        } else {
            vpParams.height = (int) (screenSize * aspectRatio);
            vpParams.width = screenSize;
        }
        viewPager.setLayoutParams(vpParams);
        adapter.setCornerRadius(DisplayUtils.dip2px((float) conerRadius));
        viewPager.setPadding(DisplayUtils.dip2px((float) padding), 0, DisplayUtils.dip2px((float) padding), 0);
    }

    public void setLooping(boolean looping) {
        adapter.setLooping(looping);
    }

    /** Off: the banners stay on their page until the user swipes. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (!autoPlay) {
            stopAutoScroll();
        }
    }

    /** Whether the close button may show; a subclass without one returns false. */
    protected boolean isCloseable() {
        return true;
    }

    /**
     * 传给适配器的循环标记，子类可覆盖
     */
    protected boolean shouldAutoScroll() {
        return true;
    }

    public interface Listener extends ExploreHotBannerAdapter.Listener{
        void onBannerShow(CardInfo cardInfo, int pos);
    }
}
