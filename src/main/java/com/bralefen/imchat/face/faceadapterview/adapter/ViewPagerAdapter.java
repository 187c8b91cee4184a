/*
 * Serves a fixed list of GridView pages to a ViewPager. Each page is added to the pager when it is
 * instantiated and removed when it is destroyed, and the GridView itself serves as the page's key
 * object.
 */
package com.bralefen.imchat.face.faceadapterview.adapter;

import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * PagerAdapter 用于处理ViewPager滑动时数据的加载和销毁
 */
public class ViewPagerAdapter extends PagerAdapter {
    //页卡视图集合
    private List<GridView> gridViews;

    /**
     * 构造方法，参数是页卡集合
     */
    public ViewPagerAdapter(List<GridView> gridViews) {
        this.gridViews = gridViews;
    }

    //获取页卡数量
    @Override
    public int getCount() {
        return gridViews.size();
    }

    //判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Comparing identity works because instantiateItem returns the same GridView it attached,
        // so the key and the view are one object.
        return view == (object);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    //销毁position位置的界面
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(gridViews.get(position));
    }

    //初始化position位置的页卡
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(gridViews.get(position));
        return gridViews.get(position);
    }


}
