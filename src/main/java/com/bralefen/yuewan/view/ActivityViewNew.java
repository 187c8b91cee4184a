/*
 * A banner carousel: it inflates its layout, sizes the ViewPager to the shorter screen side and a
 * fixed aspect, and hands card lists to the adapter. The pager starts deep inside a large virtual
 * index range, so paging works in both directions while the indicator follows the index modulo the
 * item count. A self-reposting runnable advances pages. Loading data or attaching to a window
 * starts that loop, and detaching stops it. currentIndex is shared by the page-change callback,
 * showNext and show, and each of them keeps it in step with the pager.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.main.explore.activity.BannerIndicator;
import com.bralefen.main.explore.activity.ExploreHotBannerAdapter;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

public class ActivityViewNew extends RelativeLayout {

    private static final String TAG = "ActivityView";
    /**
     * 切换banner的间隔时间
     */
    private static int CHANGE_BANNER_DELAY = 5 * 1000;

    /**
     * Banner height is width times 120/350, so a 1080 px width gives a height of (int) 370.28 =
     * 370.
     */
    public static final float BANNDER_ASPECT = 120f / 350f;

    private BannerIndicator indicator;

    private ViewPager viewPager;

    private ExploreHotBannerAdapter adapter;

    private int count = 0;
    private int currentIndex = 0;

    private Listener listener;

    private int screenWidth;

    public ActivityViewNew(Context context) {
        this(context, null);
    }

    public ActivityViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.eb, this, true);
        initView();
    }

    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.dU);
        // The smaller of the two display dimensions is used, so the banner keeps the same size in
        // landscape.
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        if (width < height) {
            screenWidth = width;
        } else {
            screenWidth = height;
        }
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth * BANNDER_ASPECT));
        } else {
            params.height = (int) (screenWidth * BANNDER_ASPECT);
            params.width = screenWidth;
        }
        viewPager.setLayoutParams(params);
        // isBackgroundRandomColor() runs here, during construction, so an override must not depend
        // on subclass fields, which are still unset.
        adapter = new ExploreHotBannerAdapter(getContext(), isBackgroundRandomColor());
        viewPager.setAdapter(adapter);
        indicator = findViewById(R.id.dS);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions are virtual, so they are reduced to the real card index, e.g.
                // 601 % 3 = 1.
                int pos = position % indicator.getCount();
                int[] xy = new int[2];
                viewPager.getLocationOnScreen(xy);
                // onBannerShow only fires while the pager's left edge sits at screen x = 0.
                if (listener != null && xy[0] == 0) {
                    CardInfo cardInfo = adapter.getItem(pos);
                    listener.onBannerShow(cardInfo, pos);
                }
                indicator.setPosition(pos);
                currentIndex = position;
            }
        });
    }

    public void refreshData(List<CardInfo> list) {
        // A null or empty list leaves the current items, position and loop untouched.
        if (list != null && list.size() != 0) {
            adapter.setItems(list);
            count = list.size();
            indicator.setCount(count);
            if (viewPager.getCurrentItem() == 0) {
                indicator.setPosition(0);
            }
            // The pager starts at count * 200 so users can swipe backwards. For count 3 that is
            // 600, and 600 % 3 = 0 shows the first card.
            int position = count * 200;
            currentIndex = position;
            viewPager.setCurrentItem(position);
            startLoop(CHANGE_BANNER_DELAY);
        }
    }

    /**
     * 设置焦点小圆点的样式
     */
    public void setDot(boolean shouldSelect, boolean isAltStyle) {
        if (indicator != null) {
            indicator.setStyle(shouldSelect, isAltStyle);
        }
    }

    public void refreshData(List<CardInfo> list, int delayTime) {
        if (delayTime > 0) {
            CHANGE_BANNER_DELAY = delayTime;
        }
        refreshData(list);
    }

    public void showNext() {
        // When the activity is hidden the page stays put, but loopRunnable still reposts, so the
        // loop resumes once it is visible again.
        if(!isOnscreen()) {
            return;
        }
        if (viewPager != null && indicator != null && count > 0) {
            int position = currentIndex;
            // At the last allowed index (count * 401 - 1, e.g. 1202 for count 3) the position
            // jumps back to count * 200 (600), and the pager then moves to 601.
            if (position == count * 401 - 1) {
                position = count * 200;
                currentIndex = position;
            }
            viewPager.setCurrentItem(currentIndex + 1);
            int index = (position + 1) % count;
            indicator.setPosition(index);
            currentIndex = position + 1;
        }
    }

    private boolean isOnscreen() {
        if (getContext() instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity) getContext()).isActivityVisible();
        }
        return true;
    }

    public void show(int position) {
        if (viewPager != null && indicator != null && count > position && position >= 0) {
            // Stays within the current cycle. With currentIndex 605 and count 3, position 1 maps
            // to 605 - 2 + 1 = 604.
            viewPager.setCurrentItem(currentIndex - currentIndex % count + position);
            indicator.setPosition(position);
        }
    }
    /**
     * The repost interval for loopRunnable. stopLoop sets it to -1 so a runnable already running
     * does not post itself again.
     */
    private int loopInterval;

    public void startLoop(int interval) {
        if (interval <= 0) {
            return;
        }
        loopInterval = interval;
        Handler handler = getHandler();
        if (handler != null) {
            // Pending callbacks are removed first, so repeated refreshData or attach calls keep
            // only one loop running.
            handler.removeCallbacks(loopRunnable);
            handler.postDelayed(loopRunnable, interval);
        } else {
            // Without a handler (not yet attached), the view's own postDelayed queues the
            // runnable.
            postDelayed(loopRunnable, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Restarts auto-scrolling after reattachment, but only if items were loaded earlier.
        if (adapter != null && adapter.getCount() > 0) {
            startLoop(CHANGE_BANNER_DELAY);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    public void stopLoop() {
        loopInterval = -1;
        if (getHandler() != null) {
            getHandler().removeCallbacks(loopRunnable);
        }
    }

    /**
     * Each run advances one page, then reposts itself while attached and loopInterval is positive.
     */
    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
            if (getHandler() != null && loopInterval > 0) {
                getHandler().postDelayed(this, loopInterval);
            }
        }
    };

    /**
     * The adapter receives the same listener, so calling this needs initView to have created the
     * adapter.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        adapter.setListener(listener);
    }

    public ExploreHotBannerAdapter getBannerAdapter() {
        return adapter;
    }

    /**
     * 是否显示分割线
     */
    public void showDivider(boolean show) {
        View divider = findViewById(R.id.lq);
        if (divider != null) {
            if (show) {
                divider.setVisibility(VISIBLE);
            } else {
                divider.setVisibility(GONE);
            }
        }
    }

    public void setAuchorId(String authorId) {
        if (adapter != null) {
            adapter.setTitle(authorId);
        }
    }

    /**
     * Forwards tabName to the adapter's subtitle.
     */
    public void setRelateId(String tabName) {
        if (adapter != null) {
            adapter.setSubtitle(tabName);
        }
    }


    public void setViewPagerParam(int padding, int roundCorners) {
        adapter.setCornerRadius(DisplayUtils.dpToPx((float) roundCorners));
        viewPager.setPadding(DisplayUtils.dpToPx((float) padding), 0, DisplayUtils.dpToPx((float) padding), 0);
    }

    /**
     * The third argument becomes the right padding, and all four values are converted from dp to
     * px.
     */
    public void setViewPagerParam(int padding,int top, int viewPagerRaudius,int bottom,int roundCorners){
        adapter.setCornerRadius(DisplayUtils.dpToPx((float) roundCorners));
        viewPager.setPadding(DisplayUtils.dpToPx((float) padding),
                DisplayUtils.dpToPx((float) top), DisplayUtils.dpToPx((float) viewPagerRaudius),DisplayUtils.dpToPx((float) bottom));
    }
    /**
     * 按高宽比 h / w 设置 ViewPager 的宽高
     */
    public void setViewPagerParam(int padding, int roundCorners, float h, float w) {
        // The h / w ratio sets height from screenWidth; for example h=9, w=16 on a 1080 px width
        // gives 607 px.
        float r = h / w;

        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(screenWidth, (int) (r * screenWidth));
        } else {
            params.height = (int) (screenWidth * r);
            params.width = screenWidth;
        }
        viewPager.setLayoutParams(params);
        adapter.setCornerRadius(DisplayUtils.dpToPx((float) roundCorners));
        viewPager.setPadding(DisplayUtils.dpToPx((float) padding), 0, DisplayUtils.dpToPx((float) padding), 0);
    }

    /**
     * 是否需要随机播放背景颜色
     */
    public void setBackgroundRandomColor(boolean needRandomPlay) {
        // Passes the flag to the adapter's setLooping.
        adapter.setLooping(needRandomPlay);
    }


    /**
     * 是否需要随机播放背景颜色
     */
    protected boolean isBackgroundRandomColor(){
        // The default true is the value passed to the adapter's constructor in initView;
        // subclasses may override it.
        return true;
    }



    /**
     * Adds onBannerShow to the adapter's callbacks. It is invoked from onPageSelected with the
     * real card index.
     */
    public static interface Listener extends ExploreHotBannerAdapter.Listener {

        public void onBannerShow(CardInfo cardInfo, int position);

    }
}
