/*
 * Supplies banner pages to a ViewPager as if the list repeated: the page count is the banner count
 * times 401, and each position maps back to a banner by modulo. Page views that are removed are
 * kept in a queue and reused by instantiateItem. A click on a page reports the banner and its real
 * index, opens its url in an in-app web page and logs an event.
 */
package com.bralefen.p2pvideo.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.p2pvideo.bean.Banner;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JumpUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class P2PBannerAdapter extends PagerAdapter {
    /**
     * 200 is the middle index among the 401 repetitions, which run from 0 to 400.
     */
    public static final int INITIAL_POSITION = 200;
    public static final int PAGE_MULTIPLIER = 401;

    public interface Listener{
        void onBannerClick(Banner data, int pos);
    }

    private List<Banner> banners = new ArrayList<Banner>();
    private LinkedList<SimpleDraweeView> recycledViews = new LinkedList<SimpleDraweeView>();
    /**
     * Counted down in getItemPosition; it starts at 0 because the list is still empty at this
     * point.
     */
    private int refreshCount = banners.size();
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private Context context;
    private Listener listener;

    public P2PBannerAdapter(Context ctx) {
        context = ctx;
    }

    public void setScaleType(ScalingUtils.ScaleType type) {
        scaleType = type;
    }

    /**
     * Null or empty input is ignored and the previous banners stay.
     */
    public void setBanners(List<Banner> list) {
        if (list != null && list.size() > 0) {
            banners.clear();
            banners.addAll(list);
            refreshCount = banners.size();
            notifyDataSetChanged();
        }
    }

    public Banner getBanner(int index) {
        if (index >= 0 && index < banners.size()) {
            return banners.get(index);
        }
        return null;
    }

    /**
     * After setBanners, the first refreshCount calls return POSITION_NONE so the pager drops and
     * rebuilds its pages. With 3 banners the first 3 calls do so, and later ones fall back to the
     * default.
     */
    @Override
    public int getItemPosition(Object object) {
        if (refreshCount > 0) {
            refreshCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // A single banner gives exactly one page, so it cannot be swiped, and an empty list gives
        // 0.
        if (1 == banners.size()) {
            return 1;
        }
        return banners.size() * PAGE_MULTIPLIER;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reused views keep the scale type and failure image set when they were made, so
        // setScaleType affects only newly created views.
        SimpleDraweeView view = recycledViews.poll();
        if (null == view) {
            view = new SimpleDraweeView(container.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            hierarchy.setActualImageScaleType(scaleType);
            hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.main_def_bg), scaleType);
        }
        // 实际的index
        int idx = (position % banners.size());
        Banner data = banners.get(idx);
        view.setTag(data);

        // 显示index
        view.setTag(R.id.explore_banner_tag_id, Integer.valueOf(idx));
        FrescoImageLoader.getInstance().loadImage(view, data.image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击banner
                Banner data = (Banner) v.getTag();
                // The tags are read at click time, so a reused view reports the banner it
                // currently shows.
                Integer tid = (Integer) v.getTag(R.id.explore_banner_tag_id);

                if (data != null) {
                    if (null != listener) {
                        listener.onBannerClick(data, tid);
                    }
                    JumpUtils.H5Inner.create(data.url).start(context);
                    EventAgentWrapper.onEvent(context, "click_corner_homepage_1v1", "url", data.url);
                }
            }

        });

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SimpleDraweeView view = (SimpleDraweeView) object;
        container.removeView(view);
        // Views are added to the front, so the most recently removed one is the next that poll
        // returns.
        recycledViews.addFirst(view);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
