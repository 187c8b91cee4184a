/*
 * Pager adapter that makes one blank, full-size View per title, so a pager using it has only
 * titles to show. setTitles replaces the list and tells the pager to refresh. getPageTitle and
 * getCount both read that list, so titles is the only state.
 */
package com.bralefen.yuewan.gift.baseList;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

class GiftViewPagerAdapter extends PagerAdapter {
    private List<String> titles = new ArrayList<>();

    public GiftViewPagerAdapter() {
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must lie within titles, or List.get throws.
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        View view = new View(container.getContext());
        // MATCH_PARENT makes each blank page fill the pager.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) container).addView(view);
        return view;
    }

    @Deprecated
    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        View view = (View) object;
        ((ViewGroup) container).removeView(view);
    }
}
