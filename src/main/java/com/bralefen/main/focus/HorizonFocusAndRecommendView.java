/*
 * Shows a horizontal strip of up to 30 live streamer avatars, made from followed feeds and topped
 * up with recommended feeds. bindRecommend rebuilds the strip from a loader result and inserts a
 * divider view between the two groups. It also registers the shown feeds with WatchesPagerManager
 * under PAGE_KEY, the same key passed when an avatar click opens a live room. Each scroll of the
 * inner MyHorizonScrollView calls reportVisibleItems, which passes each on-screen child to an
 * optional appear listener.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.focus.allfocus.AllFocusAndRecommendActivity;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.CollectionUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out its inflated children vertically. The views are found in initView, so every constructor
 * calls it after super.
 */
public class HorizonFocusAndRecommendView extends LinearLayout {
    private static final String LOG_TAG = "HorizonFocusAndRecommen";
    private LinearLayout itemContainer;
    private MyHorizonScrollView horizonScrollView;
    private View allFocusContainer;
    private TextView titleView;

    public HorizonFocusAndRecommendView(Context context) {
        super(context);
        initView(context);
    }

    public HorizonFocusAndRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizonFocusAndRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_horizon_focus_and_recommend, this);
        setOrientation(LinearLayout.VERTICAL);
        itemContainer = (LinearLayout) findViewById(R.id.item_container);
        allFocusContainer = findViewById(R.id.all_focus_container);
        // The header area opens the full focus-and-recommend list, started from the context the
        // view was created with.
        allFocusContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllFocusAndRecommendActivity.class);
                context.startActivity(intent);
            }
        });
        horizonScrollView = (MyHorizonScrollView) findViewById(R.id.horizontal_scrollView);
        // Every scroll-position change triggers a visibility pass, so the listener may get the
        // same child many times while scrolling.
        horizonScrollView.setOnScrollChangeListener(new MyHorizonScrollView.OnScrollChangedListener() {
            @Override
            public void onScrolled(int l, int t, int oldL, int oldT) {
                reportVisibleItems();
            }
        });
        titleView = (TextView) findViewById(R.id.title_text);
    }


    /**
     * Passes each child of the item container whose bounds overlap the visible scroll area to the
     * listener, including the divider view. The indexes are logged even when no listener is set.
     */
    public void reportVisibleItems() {
        int childCount = itemContainer.getChildCount();
        Rect clipRect = new Rect();
        // The scroll view's drawing rect is its visible area shifted by the scroll offset. Child
        // hit rects are in the item container's coordinates, so this assumes the container sits at
        // the scroll view's origin.
        horizonScrollView.getDrawingRect(clipRect);
        Rect childRect = new Rect();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < childCount; i++) {
            View child = itemContainer.getChildAt(i);
            // The rect is refilled on each pass, because intersect below overwrites it with the
            // overlap.
            child.getHitRect(childRect);
            if (childRect.intersect(clipRect)) {
                if (itemAppearListener != null) {
                    stringBuffer.append(i).append(",");
                    itemAppearListener.onItemAppear(child);
                }
            }
        }
        // The log runs on every call, and the string is empty when no listener is set.
        LivingLog.e(LOG_TAG, stringBuffer.toString() + " appear in screen");
    }

    public interface OnHorizonItemViewAppear {
        void onItemAppear(View child);
    }

    OnHorizonItemViewAppear itemAppearListener;

    public void setOnHorizonItemViewAppear(OnHorizonItemViewAppear listener) {
        this.itemAppearListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public static final String PAGE_KEY = "focus_and_recommend";

    /**
     * A null result leaves the current strip as it is. Otherwise the strip is cleared, scrolled
     * back to the start and rebuilt.
     */
    public void bindRecommend(ExploreFocusDataLoader.ExploreFocusAndRecommend object) {
        if (object == null) {
            return;
        }
        itemContainer.removeAllViews();
        titleView.setText(object.getTitle());
        // Rebinding resets the scroll position, so the new list starts at its first item.
        horizonScrollView.scrollTo(0, 0);
        List<LiveFeed> feeds = object.getFeeds();
        if (feeds == null) {
            feeds = new ArrayList<>();
        }
        List<Object> datas = new ArrayList<>();
        int dividerIndex = -1;
        List<LiveFeed> watchFeeds = new ArrayList<>();
        // With fewer than 30 followed feeds, recommendations fill the gap. For example, 12
        // followed and 40 recommended gives the 12, a divider at index 12 and then 18 recommended,
        // 31 entries in all. With 0 followed, there is no divider and 30 recommended.
        if (feeds.size() < 30) {
            //关注不足30个时用推荐补足
            datas.addAll(feeds);
            watchFeeds.addAll(feeds);
            List<LiveFeed> recommendFeeds = new ArrayList<>();
            List<LiveFeed> oriFeeds = object.getRec();
            if (!CollectionUtils.isEmpty(oriFeeds)) {
                int recommendSize = oriFeeds.size();
                // Takes the first recommended feeds up to the space left, capped by the list size;
                // subList is a view of the loader's list.
                recommendFeeds = oriFeeds.subList(0, Math.min(30 - datas.size(), recommendSize));

            }
            if (!CollectionUtils.isEmpty(recommendFeeds)) {
                if (datas.size() > 0) {
                    // The divider is added only when there are followed feeds before it. A plain
                    // Object fills that slot in datas but is never added to watchFeeds.
                    dividerIndex = datas.size();
                    datas.add(new Object());
                }
                datas.addAll(recommendFeeds);
                watchFeeds.addAll(recommendFeeds);
            }
        } else {
            // With 30 or more followed feeds, only the first 30 are used and recommendations are
            // ignored.
            List<LiveFeed> wath = feeds.subList(0, 30);
            watchFeeds.addAll(wath);
            datas.addAll(wath);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Every entry except the divider slot is cast to LiveFeed and bound to a new item view.
        for (int i = 0; i < datas.size(); i++) {
            // The divider is sized to the avatar width so it lines up with the item rows.
            if (i == dividerIndex) {
                int height = getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.focus_or_recommend_avatar_width);
                View dividerView = inflater.inflate(R.layout
                        .view_focus_or_recommen_divider, itemContainer, false);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                itemContainer.addView(dividerView, params);
                continue;
            }
            HorizonFocusItemView itemView = (HorizonFocusItemView) inflater.inflate(R.layout
                    .view_horizon_focus_item, itemContainer, false);
            itemContainer.addView(itemView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.setListener(itemListener);
            itemView.bindFeed((LiveFeed)datas.get(i));
        }

        // Registers the feeds in the order shown, without the divider placeholder, under the key
        // that avatar clicks later use.
        WatchesPagerManager.getInstance().setFeeds(PAGE_KEY, watchFeeds);


    }

    /**
     * One listener is shared by all item views. A null feed is ignored; otherwise the live room
     * opens with PAGE_KEY as both source keys, so it can find the feeds registered in
     * bindRecommend.
     */
    private HorizonFocusItemView.Listener itemListener = new HorizonFocusItemView.Listener() {
        @Override
        public void onAvatarClick(View view, LiveFeed feed) {
            if (feed == null) {
                return;
            }
            ActivityJumpUtils.jumpLiveActivity(getContext(), feed, PAGE_KEY, PAGE_KEY, -1, "follow");
        }
    };
}
