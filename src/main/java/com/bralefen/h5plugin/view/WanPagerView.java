/*
 * Hosts a pager of item pages with loading and error overlays, and reports page changes and
 * refresh requests to one OnPagerChangeListener. setData shows either the pager with its pages or
 * the error view, and both paths hide loading. Tapping the error view's refresh button brings
 * loading back and asks the listener to reload, while setLoadingView shows only the loading state.
 * Item clicks, anchor updates and refreshes pass straight through to the WanViewPager.
 */
package com.bralefen.h5plugin.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.view.LoadErrorView;
import com.bralefen.detail.view.LoadingView;
import com.bralefen.h5plugin.bean.WebAppData;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

public class WanPagerView extends RelativeLayout implements View.OnClickListener {


    private LayoutInflater inflater;

    private WanViewPager pager;

    private RelativeLayout.LayoutParams portParams;

    private List<List<WebAppWatchLiveItemBean>> pages;

    private RelativeLayout.LayoutParams landParams;

    private LoadingView loadingView;

    public LoadErrorView errorView;

    private int portHeight;

    private int landWidth;

    private OnPagerChangeListener pageChangeListener;

    /**
     * Reports the newly selected index with the page count, which is 0 when no pages are set.
     */
    private final ViewPager.OnPageChangeListener pagerPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener == null) {
                return;
            }
            pageChangeListener.onPageChanged(position, pages == null ? 0 : pages.size());
        }
    };

    public WanPagerView(Context context) {
        super(context);
        init(context);
    }

    public WanPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WanPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wan_pager_layout, this);
        portHeight = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_port_height);
        landWidth = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_land_width);
        landParams = new RelativeLayout.LayoutParams(landWidth, LayoutParams.MATCH_PARENT);
        landParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        landParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);
        portParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, portHeight);
        portParams.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);
        loadingView = (LoadingView)findViewById(R.id.wan_loading);
        errorView = (LoadErrorView)findViewById(R.id.wan_error);
        // onClick reacts only to the refresh_btn id, so this button must carry that id to trigger
        // a reload.
        errorView.actionView.setOnClickListener(this);
        errorView.actionView.setBackgroundResource(R.drawable.error_refresh_bg);
        errorView.actionView.setTextColor(Color.parseColor("#FFFFFF"));
        ViewGroup.LayoutParams layoutParams = errorView.actionView.getLayoutParams();
        // The height and top margin change only when the button's params support margins.
        if (layoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) layoutParams).height = DisplayUtils.dp2px(36.0F);
            ((MarginLayoutParams) layoutParams).topMargin = DisplayUtils.dp2px(24.0F);
            errorView.actionView.setLayoutParams(layoutParams);
        }
        pager = (WanViewPager) findViewById(R.id.wan_tabs_port_pager);
    }

    public void setData(WebAppData data) {
        if (data != null) {
            pager.setVisibility(View.VISIBLE);
            pages = data.wanMultiPageList;
            pager.setData(data.wanMultiPageList);
            // Removing first keeps repeated setData calls from registering the same listener more
            // than once.
            pager.removeOnPageChangeListener(pagerPageListener);
            pager.addOnPageChangeListener(pagerPageListener);
            if (pageChangeListener != null) {
                // onPageSelected fires only on later page changes, so the current page is reported
                // here right away.
                pageChangeListener.onPageChanged(pager.getCurrentItem(), pages == null ? 0 : pages.size());
            }
            errorView.setVisibility(View.GONE);
        } else {
            // Null data empties the pager and shows the error view with its refresh button.
            pager.setData(null);
            errorView.setVisibility(View.VISIBLE);
        }
        // Both outcomes end the loading state that setLoadingView or a refresh tap turned on.
        loadingView.setVisibility(View.GONE);
    }

    public void setLiveAuchorBean(AuchorBean auchorBean) {
        pager.setLiveAuchorBean(auchorBean);
    }

    public void refresh() {
        if (pager != null) {
            pager.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh_btn) {
            // Swaps the error view for loading before asking the listener to reload; a following
            // setData hides loading again.
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            if (pageChangeListener != null) {
                pageChangeListener.onRefresh();
            }
        }
    }

    public void setLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // INVISIBLE keeps the pager's space in the layout while loading is shown.
        pager.setVisibility(View.INVISIBLE);
    }

    public void setOnWanClickListener(WanRecycleView.OnItemClickListener onClickListener) {
        if (pager != null) {
            pager.setOnWanClickListener(onClickListener);
        }
    }


    public interface OnPagerChangeListener {

        /**
         * index is the pager position; total is the number of pages, 0 when none are set.
         */
        void onPageChanged(int index, int total);

        void onRefresh();
    }

    public void setOnPageChangeListener(OnPagerChangeListener listener) {
        this.pageChangeListener = listener;
    }
}
