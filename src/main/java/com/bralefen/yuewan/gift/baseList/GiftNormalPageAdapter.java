/*
 * Shows one list page per GiftPageData in a pager by creating a GiftListPageHolder for each page,
 * inflating that holder's layout, binding it and filling it with the page's values. Created
 * holders are kept in holderMap keyed by the page's pageIndex, not by pager position, so finding a
 * holder by position goes position to datas entry to pageIndex to holder. setPrimaryItem records
 * the current position and refreshes that page's selection state. setItems swaps the whole list
 * and refills every holder that is still alive.
 */
package com.bralefen.yuewan.gift.baseList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.PagerAdapter;

import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.PositionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftNormalPageAdapter extends PagerAdapter {
    /**
     * setItems replaces this list outright, and getDatas hands out the live list, not a copy.
     */
    List<GiftPageData> datas = new ArrayList<>();
    private int screenWidth;
    private GiftPageListener pageListener;
    private int position;
    /**
     * A later page with the same pageIndex replaces the earlier holder under that key.
     */
    private Map<Integer, GiftListPageHolder> holderMap;

    public List<GiftPageData> getDatas() {
        return datas;
    }

    public GiftNormalPageAdapter(int width, GiftPageListener listener) {
        this.screenWidth = width;
        this.pageListener = listener;
        holderMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ViewGroup view = (ViewGroup) object;
        ((ViewGroup) container).removeView(view);
        // The holder is found through the page view's tag, so datas may already have changed here.
        holderMap.values().remove(view.getTag());
    }

    @Override
    public Object instantiateItem(View container, int position) {
        GiftPageData data = datas.get(position);
        // Carries the pager position into onSetValues; nothing else is set on it.
        PositionInfo positionInfo = new PositionInfo();
        positionInfo.setPosition(position);
        GiftListPageHolder holder = new GiftListPageHolder(screenWidth);
        holder.setListener(pageListener);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        int layoutId = holder.getLayoutId();
        View view = inflater.inflate(layoutId, (ViewGroup) container, false);
        // The holder is bound to the inflated view and created before any values are set on it.
        holder.bindView(view);
        holder.onCreate(0);
        holder.onSetValues(data, positionInfo);
        ((ViewGroup) container).addView(view);
        // The tag is what destroyItem uses to find this holder again.
        view.setTag(holder);
        // For example, if datas[1] has pageIndex 3, the map gains 3 -> holder, and getHolder(1)
        // later resolves through that key.
        holderMap.put(data.pageIndex, holder);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public int getCurPosition() {
        return position;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Stored first so getCurPosition reports this page even when no holder or data exists for
        // it.
        this.position = position;
        GiftListPageHolder holder = getHolder(position);
        GiftPageData pageData = getItem(position);
        if (pageData != null && holder != null) {
            holder.updateSelectState(pageData);
        }
    }

    public HeaderEasyAdapter getAdapter() {
        // Key 0 is a pageIndex, not a pager position; the result is null until the page with
        // pageIndex 0 has been instantiated.
        if (holderMap.get(0) != null) {
            return holderMap.get(0).getAdapter();
        }
        return null;
    }

    public GiftListPageHolder getHolder(int position) {
        GiftPageData pageData = getItem(position);
        if (pageData != null) {
            return holderMap.get(pageData.pageIndex);
        }
        return null;
    }

    public void updateDataNotiify(GiftPageData pageData) {
        // Does nothing if the page is not instantiated at the moment.
        GiftListPageHolder holder = holderMap.get(pageData.pageIndex);
        if (holder != null) {
            holder.updateSelectState(pageData);
        }
    }

    public GiftPageData getItem(int position) {
        // Out-of-range positions such as -1 or datas.size() return null instead of throwing.
        if (position >= 0 && position < datas.size()) {
            return datas.get(position);
        }
        return null;
    }

    public View getTargetView(int holderIndex, int position) {
        // holderIndex is looked up as a pageIndex key, while position is passed on to the holder.
        GiftListPageHolder holder = holderMap.get(holderIndex);
        if (holder != null) {
            return holder.getTargetView(position);
        }
        return null;
    }

    public void setItems(List<GiftPageData> items) {
        // The caller's list itself is kept.
        datas = items;
        notifyDataSetChanged();
        for (int i = 0; i < datas.size(); i++) {
            GiftPageData data = datas.get(i);
            GiftListPageHolder holder = holderMap.get(data.pageIndex);
            if (holder != null) {
                // Existing holders get a fresh PositionInfo whose position is never set here.
                holder.onSetValues(data, new PositionInfo());
            }
        }
    }
}
