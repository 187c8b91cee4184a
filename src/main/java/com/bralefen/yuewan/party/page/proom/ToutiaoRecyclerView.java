/*
 * A horizontal RecyclerView that shows recent headline messages in one endlessly looping row and
 * crawls through them with the same slow scroller as ToutiaoChatRoomHolder. init must be called
 * before setDatas, getDataSize or onResume, because it creates the layout manager and adapter they
 * use. onResume starts a scroller aimed at position 1000, and onPause cancels it if it is still
 * running.
 */
package com.bralefen.yuewan.party.page.proom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.DensityUtil;
import com.bralefen.views.adapter.EasyRecyclerAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.yuewan.bean.HeadLineInfoBean;
import com.bralefen.yuewan.danmaku.ToutiaoItemHolder;

import java.util.List;

public class ToutiaoRecyclerView extends RecyclerView {

    private EasyRecyclerAdapter<HeadLineInfoBean.RecentMsgBean> msgAdapter;
    private int topOffset = DensityUtil.dpToPx(7.0f);
    /**
     * Gap after each item, wider than the 5dp used by the chat-room list.
     */
    private int rightOffset = DensityUtil.dpToPx(20f);
    private LinearLayoutManager msgLayoutManager;
    private ToutiaoChatRoomHolder.ToutiaoScrollListener scroller;

    public ToutiaoRecyclerView(Context context) {
        super(context);
    }

    public ToutiaoRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToutiaoRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        msgLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(msgLayoutManager);
        // Same looping scheme as the chat-room list: two or more messages report Integer.MAX_VALUE
        // items and getItem wraps by modulo, so with 4 messages position 9 gives index 9 % 4 = 1.
        msgAdapter = new EasyRecyclerAdapter<HeadLineInfoBean.RecentMsgBean>(getContext()) {
            @Override
            public int getItemCount() {
                int size = getItems().size();
                if (size == 0 || size == 1)
                    return size;
                return Integer.MAX_VALUE;
            }

            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                return new ToutiaoItemHolder();
            }

            @Override
            public HeadLineInfoBean.RecentMsgBean getItem(int position) {
                if (msgAdapter.getItems().size() == 0)
                    return null;
                int pos = position % msgAdapter.getItems().size();
                return msgAdapter.getItems().get(pos);
            }

            @Override
            public int getItemViewType(int position) {
                // One fixed view type for every position.
                return 40000;
            }
        };
        setAdapter(msgAdapter);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = rightOffset;
            }
        });
    }

    public void setDatas(List<HeadLineInfoBean.RecentMsgBean> msgs) {
        // The list goes to the adapter as given, and the looping count is worked out again from
        // its size.
        msgAdapter.setItems(msgs);
    }

    public int getDataSize() {
        return msgAdapter.getItems().size();
    }

    public void onPause() {
        // Only a running scroller is stopped and dropped; if it already finished or onResume never
        // ran, nothing happens.
        if (scroller != null && scroller.isRunning()) {
            scroller.stopSmooth();
            scroller = null;
        }
    }

    public void onResume() {
        scroller = new ToutiaoChatRoomHolder.ToutiaoScrollListener(getContext(), 0);
        // With the looping count, position 1000 exists whenever two or more messages are loaded.
        scroller.setTargetPosition(1000);
        msgLayoutManager.startSmoothScroll(scroller);
    }

    /**
     * Shortcut for horizontal-only scrolling; the vertical delta is always zero.
     */
    public void scrollBy(int dx) {
        super.scrollBy(dx, 0);
    }
}
