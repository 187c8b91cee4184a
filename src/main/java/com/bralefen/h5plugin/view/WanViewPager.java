package com.bralefen.h5plugin.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.AuchorBean;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of web-app items, one WanRecycleView a page. WanPagerView drives it.
 */
public class WanViewPager extends ViewPager {

    private List<List<WebAppWatchLiveItemBean>> pages;

    private WanRecycleView.OnItemClickListener onWanClickListener;

    private final List<WanRecycleView> pageViews = new ArrayList<>();

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WanRecycleView page = new WanRecycleView(getContext());
            page.setList(pages.get(position));
            page.setOnItemClickListener(onWanClickListener);
            container.addView(page);
            pageViews.add(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            pageViews.remove(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // New data rebuilds every page.
            return POSITION_NONE;
        }
    };

    public WanViewPager(Context context) {
        super(context);
        setAdapter(adapter);
    }

    public WanViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setData(List<List<WebAppWatchLiveItemBean>> pages) {
        this.pages = pages;
        adapter.notifyDataSetChanged();
    }

    public void setLiveAuchorBean(AuchorBean auchorBean) {
        for (WanRecycleView page : pageViews) {
            page.setLiveAuchorBean(auchorBean);
        }
    }

    public void refresh() {
        for (WanRecycleView page : pageViews) {
            page.refresh();
        }
    }

    public void setOnWanClickListener(WanRecycleView.OnItemClickListener listener) {
        onWanClickListener = listener;
        for (WanRecycleView page : pageViews) {
            page.setOnItemClickListener(listener);
        }
    }
}
