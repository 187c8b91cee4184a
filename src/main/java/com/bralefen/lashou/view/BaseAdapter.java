/*
 * Base for pager adapters whose pages are plain views. It adds the view from createItemView to the
 * container, calls onViewAdded and returns that view as the page key, so isViewFromObject compares
 * by identity. It also acts as a page change listener with empty callbacks, and it reports zero
 * pages unless a subclass overrides getCount.
 */
package com.bralefen.lashou.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View root = createPageView(container, position);
        container.addView(root);
        onViewAdded(root, position);
        return root;
    }

    private View createPageView(ViewGroup parent, int position) {
        return createItemView(parent, position);
    }

    protected abstract View createItemView(ViewGroup parent, int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view itself, so removing it from the container undoes
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //----ViewPager.OnPageChangeListener----
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Hook called after the page view is attached; it does nothing here.
     */
    public void onViewAdded(View root, int position) {
    }

}
