/*
 * Supplies ViewPager pages for banner cards as image views loaded through Fresco. With two or more
 * items it reports LOOP_REPEAT_COUNT times as many pages and maps each page to an item by modulo,
 * which gives the pager an apparently endless loop. Views the pager removes are kept and reused
 * for later pages. A click opens the card's jump data, notifies the listener and records an ad
 * click event.
 */
package com.bralefen.main.explore.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.baseui.R;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExploreHotBannerAdapter extends PagerAdapter {
    // 循环轮播的起始位置为数据条数的LOOP_OFFSET倍
    public final static int LOOP_OFFSET = 200;
    // 总页数为数据条数的LOOP_REPEAT_COUNT倍
    public final static int LOOP_REPEAT_COUNT = LOOP_OFFSET * 2 + 1;

    /**
     * Holds its own copy of the list passed to setItems, so later changes to the caller's list do
     * not reach the pager.
     */
    private List<CardInfo> items = new ArrayList<CardInfo>();

    /**
     * Views removed by destroyItem and reused by instantiateItem; they keep the rounding they were
     * built with.
     */
    private LinkedList<SimpleDraweeView> recycledViews = new LinkedList<SimpleDraweeView>();
    private Context context;
    private Listener listener;
    private int cornerRadius;
    private String title;
    private String subtitle;
    // 刷新次数跟items.size有关
    private int pendingRefreshCount = items.size();
    private boolean looping;

    public interface Listener {
        void onBannerClick(CardInfo cardInfo, int pos);
    }

    public ExploreHotBannerAdapter(Context context, boolean looping) {
        this.context = context;
        this.looping = looping;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setItems(List<CardInfo> list) {
        if (list != null && list.size() > 0) {
            items.clear();
            items.addAll(list);
            // Every current page must be rebuilt with the new data, so getItemPosition is set to
            // answer POSITION_NONE once per item.
            pendingRefreshCount = items.size();
            notifyDataSetChanged();
        }
    }

    public CardInfo getItem(int pos){
        if (pos>=0&&pos<items.size()){
            return items.get(pos);
        }
        return null;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int getItemPosition(Object object) {
        // The first pendingRefreshCount calls after setItems return POSITION_NONE, which makes the
        // pager destroy and rebuild those pages; with 3 items the next 3 calls do so, and then the
        // default answer returns.
        if (0 < pendingRefreshCount) {
            pendingRefreshCount -= 1;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    // 只有一条数据时不循环
    @Override
    public int getCount() {
        // An empty list gives 0 pages, and 3 items give 3 * 401 = 1203 pages.
        if (1 == items.size()) {
            return items.size();
        } else {
            return items.size() * LOOP_REPEAT_COUNT;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll takes the head of the list, which destroyItem fills with addFirst, so the most
        // recently removed view is reused first.
        SimpleDraweeView draweeView = recycledViews.poll();
        if (draweeView == null) {
            draweeView = new SimpleDraweeView(container.getContext());
            ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            draweeView.setLayoutParams(viewLayoutParams);
            GenericDraweeHierarchy gdh = draweeView.getHierarchy();
            gdh.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            // Rounding is applied only here, when a view is first built.
            if (cornerRadius > 0) {
                gdh.setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius));
            }
            gdh.setFailureImage(context.getResources().getDrawable(R.drawable.banner_failure_image),
                    ScalingUtils.ScaleType.CENTER_CROP);
        }

        // Example: position 604 with 3 items gives index 1.
        int circlePosition = position % items.size();
        CardInfo cardInfo = items.get(circlePosition);
        // The card and its data index are stored as tags so the click listener reads them from the
        // clicked view.
        draweeView.setTag(cardInfo);
        draweeView.setTag(R.id.banner_position_tag, circlePosition);
        FrescoImageLoader.getInstance().loadImage(draweeView, cardInfo.image);
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardInfo cardInfo = (CardInfo) v.getTag();
                Integer pos = (Integer) v.getTag(R.id.banner_position_tag);
                if (cardInfo != null) {
                    // Without jump data nothing opens and the listener is not told, but the ad
                    // click is still recorded.
                    if (cardInfo.jump_data != null) {
                        // 跳转逻辑
                        CommonJumpUtils.getInstance().jump(context, cardInfo.jump_data);
                        if (listener != null) {
                            listener.onBannerClick(cardInfo, pos);
                        }
                    }
                    // -1 is recorded when the view has no position tag.
                    EventAgentWrapper.onAdsClick(context, cardInfo.target, pos == null ? -1 : pos);
                }
            }
        });
        container.addView(draweeView);
        return draweeView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LivingLog.e("banner-log", "destroyitem, position:" + position + ", object:" + object);
        SimpleDraweeView view = (SimpleDraweeView) object;
        container.removeView(view);
        // Pushed to the front so the next instantiateItem takes it first.
        recycledViews.addFirst(view);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
