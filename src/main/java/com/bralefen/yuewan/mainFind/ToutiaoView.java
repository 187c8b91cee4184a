package com.bralefen.yuewan.mainFind;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.views.adapter.EasyRecyclerAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.yuewan.bean.HeadLineInfoBean;
import com.bralefen.yuewan.danmaku.ToutiaoNewItemHolder;

/**
 * Header list block: a vertical list of RecentMsgBean rows, with the scroll state kept in a public
 * field so callers can ask whether it is moving.
 */
public class ToutiaoView extends RelativeLayout {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public View itemClickView;
    public EasyRecyclerAdapter<HeadLineInfoBean.RecentMsgBean> adapter;
    public int scrollState;

    public ToutiaoView(Context context) {
        super(context);
        // Starts as idle so isScrolling() is false until the first scroll callback.
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        initView(context);
    }

    public ToutiaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        initView(context);
    }

    public boolean isScrolling() {
        // True while dragging or settling.
        return scrollState != RecyclerView.SCROLL_STATE_IDLE;
    }

    private void initView(Context context) {
        inflate(context, R.layout.eg, this);
        itemClickView = findViewById(R.id.Tv);
        recyclerView = findViewById(R.id.TA);
        // A pool of its own, so row holders are not shared with any other RecyclerView.
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(pool);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i("zsn", "---->>onScrollStateChanged" + newState);
                // The last reported state is kept so isScrolling() reflects it.
                scrollState = newState;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Touch scrolls stay inside this list and are not passed to nested-scrolling parents.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new EasyRecyclerAdapter<HeadLineInfoBean.RecentMsgBean>(getContext()) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                return new ToutiaoNewItemHolder();
            }
        };
        recyclerView.setAdapter(adapter);
    }


}
