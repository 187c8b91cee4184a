/*
 * Feeds a ViewPager with image pages built from a list of WidgetViewBean and reports each tapped
 * page's position to the listener given at construction. getCount reports the list size times 1000
 * so the pager can scroll a long way, while getRealCount gives the true size. Each page shows the
 * item at its position modulo that size. Removed pages are queued and reused by later
 * instantiateItem calls, so the rounding choice applies only when a view is first created.
 * instantiateItem reads isCircleImage when it makes a view, so setCircleImage is to be called
 * before the first page is made.
 */
package com.bralefen.yuewan.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.yuewan.bean.WidgetViewBean;

import java.util.LinkedList;
import java.util.List;

public class WidgetViewPagerAdapter extends PagerAdapter {

    private List<WidgetViewBean> mList;

    /**
     * Pool of views removed by destroyItem and waiting to be reused; it grows only as pages are
     * destroyed.
     */
    private LinkedList<SimpleDraweeView> mListViews = new LinkedList<>();

    private OnClickListen mOnClickListen;

    public WidgetViewPagerAdapter(List<WidgetViewBean> list, OnClickListen onClickListen) {

        this.mList = list;
        this.mOnClickListen = onClickListen;
    }

    public int getRealCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getCount() {
        // For example, 3 items give 3000 pages, and page 2999 shows item 2999 % 3 = 2.
        return mList == null ? 0 : mList.size() * 1000;
    }

    private Boolean isCircleImage;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // destroyItem adds views at the front, so poll returns the most recently removed view, or
        // null when the pool is empty.
        SimpleDraweeView draweeView = mListViews.poll();
        if (draweeView == null) {
            draweeView = new SimpleDraweeView(container.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            draweeView.setLayoutParams(params);
            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

            if (isCircleImage) {
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                hierarchy.setRoundingParams(roundingParams);

            } else {
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(false);
                hierarchy.setRoundingParams(roundingParams);
            }

        }
        // The click listener is replaced on every reuse, so a recycled view reports its new
        // position and not the old one.
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListen != null) {
                    // The listener receives the raw pager position, not the list index; callers
                    // that need the item must take it modulo getRealCount.
                    mOnClickListen.onClick(position);
                }
            }
        });
        // The modulo maps the inflated position back into the list, and the image is loaded again
        // even into a reused view.
        FrescoImageLoader.getInstance().loadImage(draweeView, mList.get(position % mList.size()).getDynamic_img());
        container.addView(draweeView);
        return draweeView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mListViews.addFirst((SimpleDraweeView) object);
    }


    public interface OnClickListen {
        void onClick(int pos);
    }

    public void setCircleImage(boolean isCircleImage) {
        this.isCircleImage = isCircleImage;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is the view itself, so this is an identity check.
        return view == o;
    }

}
