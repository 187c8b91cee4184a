/*
 * Fills the ranking header with up to three avatars taken from item.data and shows the entry
 * button only when the item has jump data. onCreate looks up the avatar views and their containers
 * and wires one click handler on the whole item view that jumps using the bound item's jump data.
 * onSetValues then shows or hides each container by how many rank entries there are and sets right
 * margins on the first two according to that count.
 */
package com.bralefen.yuewan.party.page;

import android.view.View;
import android.view.ViewGroup;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.party.bean.PartyHeaderBean;
import com.bralefen.yuewan.party.bean.PartyRankBean;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PartyRankHolder extends ItemViewHolder<PartyHeaderBean> {

    private SimpleDraweeView rank_avator01;

    private SimpleDraweeView rank_avator02;

    private SimpleDraweeView rank_avator03;

    private ViewGroup rank_avator_layout_01;

    private ViewGroup rank_avator_layout_02;

    private ViewGroup rank_avator_layout_03;

    private View enter_btn;

    @Override
    public void onSetValues(PartyHeaderBean item, PositionInfo position) {
        // item.data must be a non-null list of PartyRankBean; the cast is unchecked and size() is
        // called at once.
        List<PartyRankBean> dataBeans = (List<PartyRankBean>) item.data;
        int count = dataBeans.size();
        if (count >= 1) {
            ViewUtils.show(rank_avator_layout_01);
            FrescoImageLoader.getInstance().loadRoundedImage(rank_avator01, dataBeans.get(0).avatar);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rank_avator_layout_01.getLayoutParams();
            // The first container's right margin grows with the count: one entry gives 0, two give
            // 20dp, three or more give 40dp.
            if (dataBeans.size() == 1) {
                params.rightMargin = 0;
            } else if (dataBeans.size() == 2) {
                params.rightMargin = DensityUtil.dpToPx(20f);
            } else {
                params.rightMargin = DensityUtil.dpToPx(40f);
            }
            // Setting the params back makes the view lay itself out again with the new margin.
            rank_avator_layout_01.setLayoutParams(params);
        } else {
            ViewUtils.hide(rank_avator_layout_01);
        }

        if (count >= 2) {
            ViewUtils.show(rank_avator_layout_02);
            FrescoImageLoader.getInstance().loadRoundedImage(rank_avator02, dataBeans.get(1).avatar);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rank_avator_layout_02.getLayoutParams();
            // With exactly two entries the second container gets no right margin; with three or
            // more it gets 20dp, while the third container's margin is never changed here.
            if (dataBeans.size() == 2) {
                params.rightMargin = DensityUtil.dpToPx(0f);
            } else {
                params.rightMargin = DensityUtil.dpToPx(20f);
            }
            rank_avator_layout_02.setLayoutParams(params);
        } else {
            ViewUtils.hide(rank_avator_layout_02);
        }

        if (count >= 3) {
            ViewUtils.show(rank_avator_layout_03);
            FrescoImageLoader.getInstance().loadRoundedImage(rank_avator03, dataBeans.get(2).avatar);
        } else {
            ViewUtils.hide(rank_avator_layout_03);
        }

        if (item.jump_data != null) {
            ViewUtils.show(enter_btn);
        } else {
            ViewUtils.hide(enter_btn);
        }

    }

    @Override
    public void onCreate(int viewType) {
        rank_avator01 = getView().findViewById(R.id.Ji);
        rank_avator02 = getView().findViewById(R.id.Jj);
        rank_avator03 = getView().findViewById(R.id.Jk);

        rank_avator_layout_01 = getView().findViewById(R.id.Jl);
        rank_avator_layout_02 = getView().findViewById(R.id.Jm);
        rank_avator_layout_03 = getView().findViewById(R.id.Jn);

        enter_btn = getView().findViewById(R.id.mv);
        // Only the first click in any one-second window passes, so quick repeated taps trigger one
        // jump.
        RxView.clicks(getView()).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // getItem() is read at click time, so the jump uses the item bound last; without
                // jump data the click does nothing.
                if (getItem() != null && getItem().jump_data != null) {
                    CommonJumpUtils.getInstance().jump(getContext(), getItem().jump_data);
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.iB;
    }
}
