/*
 * Shows a list of banner items as full-size image pages in a ViewPager and routes a tapped banner
 * to its target link. Page views are pooled: destroyItem pushes a removed view onto the pool and
 * instantiateItem takes one back before creating a new view, so each view is rebound to its item
 * through its tag. setAuthorInfo stores ids that are applied when a banner is tapped.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.fansgroup.beanv2.BannerItem;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JumpUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private List<BannerItem> mItems = new ArrayList<>();
    /**
     * Pool of detached page views; addFirst and poll both work at the head, so the most recently
     * removed view is reused first.
     */
    private LinkedList<SimpleDraweeView> mListViews = new LinkedList<>();
    private Context mContext;
    private String mAuthorID;
    private String mLiveID;

    public BannerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<BannerItem> list) {
        mItems = list;
        notifyDataSetChanged();
    }

    public void setAuthorInfo(String author_id, String relate_id) {
        this.mAuthorID = author_id;
        this.mLiveID = relate_id;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only freshly created views get layout params, center-crop scaling and the failure image;
        // a pooled view already carries them.
        SimpleDraweeView view = mListViews.poll();
        if (view == null) {
            view = new SimpleDraweeView(container.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            hierarchy.setFailureImage(mContext.getResources().getDrawable(R.drawable.wg), ScalingUtils.ScaleType.CENTER_CROP);
        }

        BannerItem item = mItems.get(position);
        // The tag, not the captured position, tells the click listener which item this view
        // currently shows, so a reused view opens the right link.
        view.setTag(item);

        if (item != null)
            FrescoImageLoader.getInstance().loadImage(view, item.image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerItem item = (BannerItem) v.getTag();
                if (item == null) {
                    return;
                }
                onDealBeanAction(v.getContext(), item);
                // The click is logged only after the null check above, so a tap on a view with no
                // item is neither routed nor counted.
                EventAgentWrapper.onPaymentBannerClick(BaseApplication.getContext(),item.title);

            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SimpleDraweeView view = (SimpleDraweeView) object;
        container.removeView(view);
        mListViews.addFirst(view);
    }

    /**
     * An empty or null target makes a tap do nothing; otherwise the link opens with the author and
     * live ids as they stand at tap time, which are null if setAuthorInfo was never called.
     */
    public void onDealBeanAction(Context context, BannerItem item) {
        String link = item.target;
        if (TextUtils.isEmpty(link)) {
            return;
        }
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.open(link);
        inner.setAuthorId(mAuthorID).setLiveId(mLiveID).route(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
