/*
 * Supplies ViewPager pages, one per category in the list, where each page is a
 * PartyFeedListFragment driven by hand instead of through a FragmentManager. instantiateItem
 * builds the fragment with the shared category id, that page's category and the room-roll flag,
 * inflates and attaches its view, and remembers it by position so getFragment can reach live
 * pages; destroyItem undoes these steps. Because getItemPosition always answers POSITION_NONE, a
 * setItems call makes the pager drop and rebuild every page.
 */
package com.bralefen.yuewan.party.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import android.support.v4.view.PagerAdapter;

import com.bralefen.utils.LivingLog;
import com.bralefen.yuewan.party.bean.PartyCategoryBean;
import com.bralefen.yuewan.party.feed.PartyFeedListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PartyPagerAdapter extends PagerAdapter {

    private static final String TAG = "PartyPagerAdapter";

    private String categoryId;

    private List<PartyCategoryBean> mDatas;

    /**
     * Live pages keyed by position; an entry exists only between instantiateItem and destroyItem
     * for that position.
     */
    private Map<Integer, PartyFeedListFragment> fragmentMap;

    /**
     * Read only when a page is created, so a new value reaches pages built afterwards, not ones
     * already on screen.
     */
    private int mRoomRoll;

    public PartyPagerAdapter(String categoryId) {
        this.categoryId = categoryId;
        mDatas = new ArrayList<>();
        fragmentMap = new HashMap<>();
    }

    /**
     * 设置房间 是否滚动
     */
    public void setRoomRoll(int isRoll) {
        mRoomRoll = isRoll;
    }

    public void setItems(List<PartyCategoryBean> list) {
        // Keeps the caller's list itself; it must not be null, since getCount reads its size.
        mDatas = list;
        notifyDataSetChanged();
    }

    public List<PartyCategoryBean> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key returned by instantiateItem is the fragment itself, so a view belongs to it
        // only when it is that fragment's own root view.
        if (object instanceof PartyFeedListFragment) {
            return view == ((PartyFeedListFragment) object).getView();
        }
        return false;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        LivingLog.e(TAG, "instantiateItem: " + position);
        PartyFeedListFragment listFragment = PartyFeedListFragment.newInstance(categoryId, mDatas.get(position), mRoomRoll);
        View view = LayoutInflater.from(container.getContext()).inflate(listFragment.getLayoutId(),
                (ViewGroup) container, false);
        // The view is bound to the fragment before it is attached, and onCreate runs only once it
        // is in the container.
        listFragment.bindView(view);
        ((ViewGroup) container).addView(view);
        listFragment.onCreate(0);
        fragmentMap.put(position, listFragment);
        return listFragment;
    }

    @Deprecated
    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        LivingLog.e(TAG, "destroyItem: " + position);
        final PartyFeedListFragment fragment = ((PartyFeedListFragment) object);
        fragment.onDestroy();
        ((ViewGroup) container).removeView(fragment.getView());
        fragmentMap.remove(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    public PartyFeedListFragment getFragment(int position) {
        return fragmentMap.get(position);
    }
}
