/*
 * Feeds DistrictRankBean items to ArrayListAdapter, building each row as a RankItemHolder that
 * gets the adapter's current item callback.
 */
package com.bralefen.districtrank.adapter;

import android.view.LayoutInflater;

import com.bralefen.base.adpter.ArrayListAdapter;
import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.districtrank.viewholder.RankItemHolder;

/**
 * 地区排行榜的排行榜列表数据适配器
 * <p>
 *     {@link RankItemHolder}
 * </p>
 */
public class DistrictRankListAdapter extends ArrayListAdapter<DistrictRankBean> {
    /**
     * 回调接口
     */
    private DistrictRankItemCallback itemCallback;

    @Override
    public ArrayListAdapter.ViewHolder<DistrictRankBean> createViewHolder(int viewType,
                                                                       LayoutInflater inflater) {
        RankItemHolder itemHolder = new RankItemHolder(inflater);
        // The callback is copied when the holder is created, so setItemCallback must run before
        // rows are built; holders created earlier keep the old value, null by default.
        itemHolder.setCallback(itemCallback);
        return itemHolder;
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setItemCallback(DistrictRankItemCallback callback) {
        itemCallback = callback;
    }

    /**
     * 回调接口
     */
    public interface DistrictRankItemCallback {
        public void onItemClick();
    }
}
