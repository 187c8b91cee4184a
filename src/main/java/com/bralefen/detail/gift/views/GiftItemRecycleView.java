package com.bralefen.detail.gift.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftPagerView;
import com.bralefen.detail.gift.GiftRecycleView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.view.LoadErrorView;
import com.bralefen.detail.view.LoadingView;

import java.util.List;

/**
 * 礼物列表
 */
public class GiftItemRecycleView extends FrameLayout {

    private GiftRecycleView recycleView;
    private LoadingView loadingView;
    private LoadErrorView errorView;

    /**
     * Only a Context constructor exists, so this view is built in code and cannot be inflated from
     * XML.
     */
    public GiftItemRecycleView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * The layout is inflated into this frame. All three children must exist in
     * gift_item_recycle_layout, or the later setters throw on a null view.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gift_item_recycle_layout, this);
        recycleView = findViewById(R.id.gift_recycle_view);
        loadingView = findViewById(R.id.gift_welfare_loading);
        errorView = findViewById(R.id.gift_welfare_error);
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? VISIBLE : GONE);
    }

    public void setError(boolean error) {
        errorView.setVisibility(error ? VISIBLE : GONE);
    }

    /**
     * Tapping retry switches to the loading state and hides the error before the caller's listener
     * runs. The listener must be non-null.
     */
    public void setErrorRefresh(final OnClickListener listener) {
        errorView.refreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setLoading(true);
                setError(false);
                listener.onClick(view);
            }
        });
    }

    /**
     * The tag is stored on the inner list, not on this view, so getTag on this view does not
     * return it.
     */
    @Override
    public void setTag(Object tag) {
        recycleView.setTag(tag);
    }

    /**
     * This and the setters below forward straight to the inner GiftRecycleView.
     */
    public void setLandScape(boolean isLandscape) {
        recycleView.setLandScape(isLandscape);
    }

    public void setList(List<GiftModel> list) {
        recycleView.setList(list);
    }

    public void setLiveAuchorBean(AuchorBean auchorBean) {
        recycleView.setLiveAuchorBean(auchorBean);
    }

    public void setCanScroll(boolean canScroll) {
        recycleView.setCanScroll(canScroll);
    }

    public void setPlatform(int plat) {
        recycleView.setPlatform(plat);
    }

    public void setGiftPagerCallBack(GiftPagerView.OnGiftSelectListener callBack) {
        recycleView.setGiftPagerCallBack(callBack);
    }

    public GiftBaseItemView getSelectedItemView() {
        return recycleView.getSelectedItemView();
    }

    public void scrollToFirst() {
        recycleView.scrollToPosition(0);
    }

    public void refreshList() {
        recycleView.refresh();
    }

    public void destroyView() {
        recycleView.release();
    }
}
