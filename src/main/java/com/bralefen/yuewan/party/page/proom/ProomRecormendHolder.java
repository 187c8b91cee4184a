/*
 * Binds a header item holding pinned and rotating party rooms. onSetValues hands each pinned bean
 * with lock_position 1 or 2 to one of two ProomRecommendFixedView cards. It then reads which cards
 * became visible to choose how many rows the vertical recormend_list shows (type 0, 1 or 2) and
 * which color it forces, passes both to RecommentAdapter, and starts or stops a RefreshTimer that
 * scrolls the list one row at a time. onCreate must run first since it creates the views, adapter
 * and timer; onPause and onResume forward to the timer.
 */
package com.bralefen.yuewan.party.page.proom;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.main.media.player.RefreshTimer;
import com.bralefen.utils.DensityUtil;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.party.bean.PartyHeaderBean;
import com.bralefen.yuewan.party.bean.PartyRecomendBean;
import com.bralefen.yuewan.party.page.UnClickRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ProomRecormendHolder extends ItemViewHolder<PartyHeaderBean> {

    @Override
    public void onSetValues(PartyHeaderBean item, PositionInfo positionInfo) {
        // item.data and item.lock_data are cast unchecked, so both must hold PartyRecomendBean
        // lists; lock_data may be null and then contributes nothing.
        final List<PartyRecomendBean> dataList = (List<PartyRecomendBean>) item.data;
        List<PartyRecomendBean> list = new ArrayList<PartyRecomendBean>();
        if(item.lock_data != null) {
            list.addAll((List<PartyRecomendBean>) item.lock_data);
        }
        // Everything starts hidden so the visibility checks below reflect only this bind; setData
        // turns a card visible when it gets a non-null bean.
        recommendFixedView1.setVisibility(View.GONE);
        recommendFixedView2.setVisibility(View.GONE);
        recormend_list.setVisibility(View.GONE);
        // Beans with a lock_position other than 1 or 2 are skipped, and when two share a position
        // the later one in the list wins.
        for (PartyRecomendBean partyRecomendBean : list) {
            if (partyRecomendBean.lock_position == 1) {
                recommendFixedView1.setData(partyRecomendBean);
            }else if(partyRecomendBean.lock_position == 2){
                recommendFixedView2.setData(partyRecomendBean);
            }
        }

        // Color 0 lets the adapter alternate colors by row; the single-card branches below
        // override it.
        mColorValue = 0;
        // Both cards shown, or no rotating rooms, leaves the list hidden with type 0, so the
        // adapter reports no rows.
        if((recommendFixedView1.getVisibility() == View.VISIBLE && recommendFixedView2.getVisibility() == View.VISIBLE) || dataList == null || dataList.size() == 0) {
            recormend_list.setVisibility(View.GONE);
            type = 0;
        }else if(recommendFixedView1.getVisibility() == View.VISIBLE && recommendFixedView2.getVisibility() != View.VISIBLE) {
            // 单行轮播
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recormend_list.getLayoutParams();
            params.height = DensityUtil.dpToPx(ITEM_HEIGHT + ITEM_HEIGHT_MAR);
            recormend_list.setVisibility(View.VISIBLE);
            type = 1;
            // Card 1 has lock_position 1 (odd) and so is blue, while value 2 forces the carousel
            // row to violet; the next branch mirrors this with value 1 (blue) beside the violet
            // card 2.
            mColorValue = 2;
        }else if(recommendFixedView2.getVisibility() == View.VISIBLE && recommendFixedView1.getVisibility() != View.VISIBLE) {
            // 单行轮播
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recormend_list.getLayoutParams();
            params.height = DensityUtil.dpToPx(ITEM_HEIGHT + ITEM_HEIGHT_MAR);
            recormend_list.setVisibility(View.VISIBLE);
            type = 1;
            mColorValue = 1;
        } else {
            // Neither card shown: two rows of 74dp each (148dp) when there are at least two rooms,
            // one row of 74dp for a single room.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recormend_list.getLayoutParams();
            if(dataList.size() > 1) {
                params.height = DensityUtil.dpToPx((ITEM_HEIGHT + ITEM_HEIGHT_MAR) * 2);
                type = 2;
            }else if(dataList.size() == 1) {
                params.height = DensityUtil.dpToPx(ITEM_HEIGHT + ITEM_HEIGHT_MAR);
                type = 1;
            }
            recormend_list.setVisibility(View.VISIBLE);
        }
        adapter.setType(type);
        adapter.setColorValue(mColorValue);
        // setNewData is skipped for type 0; the list is hidden and the adapter count is 0 in that
        // case.
        if (type != 0) {
            adapter.setNewData(dataList);
        }
        // Resets the list to the first row on each bind so rotation starts from the top.
        layoutManager.scrollToPositionWithOffset(0, 0);
        //条数多于可见行数时才自动滚动
        if((type == 2 && dataList.size() > 2) || (type == 1 && dataList.size() > 1)) {
            refreshTimer.startWithDelay(new RefreshTimer.TimerListener() {
                @Override
                public void onRefresh() {
                    // Ticks are ignored while isInActivityPage() is false.
                    if (!isInActivityPage()) {
                        return;
                    }
                    // Each tick scrolls by one row height, 66 + 8 = 74dp, so the next room slides
                    // into view.
                    int dis = DensityUtil.dpToPx(ITEM_HEIGHT + ITEM_HEIGHT_MAR);
                    recormend_list.smoothScrollBy(0, dis);
                }
            }, 10 * 1000, 10 * 1000);
        }else {
            refreshTimer.stop();
        }
    }

    public void onPause() {
        // refreshTimer is only created in onCreate, so these calls are skipped on a holder that
        // was never created.
        if (refreshTimer != null) {
            refreshTimer.pause();
        }
    }

    public void onResume() {
        if (refreshTimer != null) {
            refreshTimer.resume();
        }
    }

    private ProomRecommendFixedView recommendFixedView1;
    private ProomRecommendFixedView recommendFixedView2;
    private UnClickRecyclerView recormend_list;
    private LinearLayoutManager layoutManager;
    private RecommentAdapter adapter;

    /**
     * Row height and spacing in dp; every list height and scroll step here is a multiple of their
     * sum.
     */
    private final int ITEM_HEIGHT = 66;
    private final int ITEM_HEIGHT_MAR = 8;
    private RefreshTimer refreshTimer;
    private int type = 0;
    private int mColorValue = 0;
    /**
     * Read by the layout manager; false while the user drags.
     */
    private boolean enableScroll = true;

    @Override
    public void onCreate(int resId) {
        recommendFixedView1 = (ProomRecommendFixedView) findViewById(R.id.JQ);
        recommendFixedView2 = (ProomRecommendFixedView) findViewById(R.id.JR);
        recormend_list = getView().findViewById(R.id.JS);

        // canScrollVertically follows enableScroll, so once a touch drag begins the list refuses
        // to move until the state leaves dragging; timer scrolls, which run in the settling state,
        // still go through.
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return enableScroll;
            }
        };
        recormend_list.setLayoutManager(layoutManager);
        recormend_list.setHasFixedSize(true);
        // Nested scrolling is off so this list does not pass scroll deltas to an enclosing
        // scrolling parent.
        recormend_list.setNestedScrollingEnabled(false);
        recormend_list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });

        recormend_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    enableScroll = false;
                }else {
                    enableScroll = true;
                }
            }
        });
        adapter = new RecommentAdapter();
        recormend_list.setAdapter(adapter);
        refreshTimer = new RefreshTimer();
    }

    @Override
    public int getLayoutId() {
        // Layout holding the two fixed cards and the list looked up in onCreate.
        return R.layout.jB;
    }
}
