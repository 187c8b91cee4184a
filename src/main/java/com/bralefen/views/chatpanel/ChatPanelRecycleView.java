/*
 * Vertical chat list that stacks from the bottom and tracks whether the user has scrolled away
 * from the newest message. On each touch it compares the last visible position with the last
 * adapter position, sets isPauseScroll and reports the result to the registered listener.
 * scrollToLastPosition jumps back to the end and clears the flag. The view also stops its parent
 * from intercepting touches.
 */
package com.bralefen.views.chatpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


public class ChatPanelRecycleView extends RecyclerView {

    private LinearLayoutManager linearLayoutManager;

    public boolean isPauseScroll = false;

    private IChatPanelRecycleView mListener;

    public ChatPanelRecycleView(Context context) {
        this(context, null);
    }

    public ChatPanelRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatPanelRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setStackFromEnd(true);//列表从底部开始展示
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(linearLayoutManager);
        // NoAlphaItemAnimator is a support-library animator (the gift list needs that type); this
        // list is androidx, so the same animator (no cross-fade on in-place changes) is set up here.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Disables the change animation so an item updated in place is not cross-faded.
        itemAnimator.setSupportsChangeAnimations(false);
        setItemAnimator(itemAnimator);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs before RecyclerView handles this event, because returning false passes the
                // event on. Example: with 20 items, a last visible position of 19 counts as at the
                // end, not paused, while 15 means paused. With no items both sides are -1, so an
                // empty list counts as at the end.
                if (linearLayoutManager.findLastVisibleItemPosition() != (getAdapter().getItemCount() - 1)) {
                    isPauseScroll = true;
                    if (mListener != null) {
                        mListener.onScrollToEnd(false);
                    }
                } else {
                    isPauseScroll = false;
                    if (mListener != null) {
                        mListener.onScrollToEnd(true);
                    }
                }
                return false;
            }
        });
    }

    /**
     * 将列表滚动到底部
     * 执行完后滑动状态设为自动
     */
    public void scrollToLastPosition() {
        // Exceptions are swallowed, and if the scroll throws, the flag keeps its previous value.
        try {
            if (linearLayoutManager != null) {
                linearLayoutManager.scrollToPositionWithOffset(getAdapter().getItemCount() - 1, 0);
            }
            isPauseScroll = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 重置暂停滚动状态
     */
    public void reset() {
        Log.i("ChatPanelRecycleView", "reset");
        isPauseScroll = false;
    }

    /**
     * 滚动到列表最后一项
     */
    public void scrollToTarget(int tarPos, int firstVisiblePos) {
        Log.i("ChatPanelRecycleView", "scrollToTarget--->position=" + tarPos + ",getItemCount=" + (getAdapter().getItemCount() - 1));
        // Always scrolls to the last item at offset 0 and, unlike scrollToLastPosition, leaves
        // isPauseScroll as it is.
        linearLayoutManager.scrollToPositionWithOffset(getAdapter().getItemCount() - 1, 0);
    }

    public void setIChatPanelRecycleView(IChatPanelRecycleView iChatPanelRecycleView) {
        this.mListener = iChatPanelRecycleView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //禁止父布局拦截触摸事件
        getParent().requestDisallowInterceptTouchEvent(true);
        // The request is repeated on every dispatched event, so it still holds after the parent
        // resets it at the start of a new gesture.
        return super.dispatchTouchEvent(ev);
    }

    public interface IChatPanelRecycleView {
        void onScrollToEnd(boolean onEnd);
    }
}
