/*
 * Backs a ViewPager with one PartyPageFragment per category, handing each its category id, name
 * and the adapter's type through its arguments. Pages created by getItem are tracked by position
 * until destroyItem, so setCurrentPosition and getTargetFragment can reach them. Selection reaches
 * a page through onItemSelect either at once, when the selected page already exists, or later when
 * getItem builds the page at the remembered currentPosition. setPrimaryItem records the page the
 * pager is showing, which getCurrent returns.
 */
package com.bralefen.yuewan.party.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bralefen.yuewan.party.bean.PartyCategoryBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartyPagerViewpagerAdapter extends FragmentStatePagerAdapter {

    private List<PartyCategoryBean> mList;

    private int mType;

    /**
     * Remembered so a page created after it was selected still gets onItemSelect from getItem.
     */
    private int currentPosition;

    private Map<Integer, PartyPageFragment> mPageReferenceMap;

    public PartyPagerViewpagerAdapter(FragmentManager fm, List<PartyCategoryBean> list, int type) {
        super(fm);
        this.mList = list;
        this.mType = type;
        mPageReferenceMap = new HashMap<>();
    }

    public void setDatas(List<PartyCategoryBean> list) {
        // Only swaps the list; no change notification is issued here.
        this.mList = list;
    }

    public List<PartyCategoryBean> getDatas() {
        return mList;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        PartyPageFragment fragment = mPageReferenceMap.get(position);
        if (fragment != null) {
            fragment.onItemSelect();
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A null list or a blank name gives an empty title rather than null.
        if (mList != null) {
            if (!TextUtils.isEmpty(mList.get(position).name)) {
                return mList.get(position).name;
            }
        }
        return "";
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Fragment getItem(int position) {
        PartyCategoryBean bean = mList.get(position);
        PartyPageFragment fragment = new PartyPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category_id", bean.id);
        bundle.putString("category_name", bean.name);
        bundle.putInt("type", mType);
        fragment.setArguments(bundle);
        mPageReferenceMap.put(position, fragment);

        // Example: setCurrentPosition(2) before page 2 exists only stores 2; when getItem(2) later
        // runs, the new fragment is selected straight away.
        if (position == currentPosition) {
            fragment.onItemSelect();
        }

        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        if (mPageReferenceMap != null) {
            mPageReferenceMap.remove(position);
        }
    }


    public void clear() {
        if (mPageReferenceMap != null) {
            mPageReferenceMap.clear();
        }
    }

    private PartyPageFragment mCurrentFragment;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager only holds fragments made by getItem, so the cast to PartyPageFragment holds.
        mCurrentFragment = (PartyPageFragment) object;
    }

    public PartyPageFragment getCurrent() {
        return mCurrentFragment;
    }

    public PartyPageFragment getTargetFragment(int position) {
        // Null when no page at that position is currently tracked.
        return mPageReferenceMap.get(position);
    }


}
