/*
 * Feeds the bag's ViewPager with one page holder per GiftPageData, building a fresh holder and
 * view in instantiateItem. Live holders are kept in a map keyed by each page's pageIndex rather
 * than by pager position. setPrimaryItem records the shown position and reapplies that page's
 * selection state, and updateDataNotiify does the same for any live page. Because every page
 * reports POSITION_NONE, notifyDataSetChanged rebuilds all pages, while setItems also rebinds
 * holders still registered under matching pageIndex values.
 */
package com.bralefen.yuewan.gift.baseList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import android.support.v4.view.PagerAdapter;

import com.bralefen.views.adapter.PositionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BagCardPagerAdapter extends PagerAdapter {

    List<GiftPageData> datas = new ArrayList<>();
    private int screenWidth;

    private int position;

    /**
     * Only pages currently instantiated have an entry; lookups by pager position first map through
     * datas to pageIndex.
     */
    private Map<Integer, BagListPageHolder> holderMap;

    private GiftPageListener pageListener;

    public BagCardPagerAdapter(int screenWidth, GiftPageListener listener) {
        this.screenWidth = screenWidth;
        pageListener = listener;
        holderMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ViewGroup viewGroup = (ViewGroup) object;
        ((ViewGroup) container).removeView(viewGroup);

        // After setItems shrinks the list, a destroyed position may lie past its end, in which
        // case the holder entry is left in place.
        if(datas.size()>position){
            GiftPageData data = datas.get(position);
            holderMap.remove(data.pageIndex);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position){
        GiftPageData data = datas.get(position);
        PositionInfo info = new PositionInfo();
        info.setPosition(position);
        BagListPageHolder holder = new BagListPageHolder(screenWidth);
        holder.setListener(pageListener);
        View view = LayoutInflater.from(container.getContext()).inflate(holder.getLayoutId(), (ViewGroup) container, false);
        holder.bindView(view);
        // The listener must be set before onCreate, which reads it; the view tag lets the holder
        // be found from its page view.
        holder.onCreate(0);
        holder.onSetValues(data, info);
        ((ViewGroup) container).addView(view);
        view.setTag(holder);
        holderMap.put(data.pageIndex,holder);
        return view;
    }

    public int getCurPosition(){
        return position;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        this.position = position;
        BagListPageHolder holder = getHolder(position);
        GiftPageData data = getItem(position);
        if(data!=null && holder!=null){
            holder.updateSelectState(data);
        }
    }

    public BagListPageHolder getHolder(int position){
        GiftPageData data = getItem(position);
        if(data!=null){
            return holderMap.get(data.pageIndex);
        }
        return null;
    }

    public void updateDataNotiify(GiftPageData data){
        BagListPageHolder holder = holderMap.get(data.pageIndex);
        if(holder!=null){
            holder.updateSelectState(data);
        }
    }

    public GiftPageData getItem(int index) {
        if (index >= 0 && index < datas.size()) {
            return datas.get(index);
        }
        return null;
    }

    /**
     * viewIndex is a pageIndex key, not a pager position; the result is null when that page is not
     * instantiated.
     */
    public View getTargetView(int viewIndex, int position) {
        BagListPageHolder holder = holderMap.get(viewIndex);
        if(holder!=null){
            return holder.getTargetView(position);
        }
        return null;
    }

    public void setItems(List<GiftPageData> items) {
        // The given list is stored as is, not copied.
        this.datas = items;
        notifyDataSetChanged();
        for(int i=0;i<this.datas.size();i++){
            GiftPageData data = this.datas.get(i);
            BagListPageHolder holder = holderMap.get(data.pageIndex);
            if(holder!=null){
                holder.onSetValues(data,new PositionInfo());
            }
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes the pager drop and re-create every page on each notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
