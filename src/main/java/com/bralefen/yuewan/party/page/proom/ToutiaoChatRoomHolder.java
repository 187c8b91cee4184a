/*
 * Drives the chat-room headline card in a party page header. It shows a horizontal list of recent
 * messages in three rows that loops endlessly and crawls sideways. A ToutiaoViewHolder bound to
 * the same root view draws the headline user panel. onCreate wires the views, the adapter and the
 * tap that opens the group chat, then fetches headline data at once and every ten minutes through
 * TouTiaoManager. Each response feeds both updateHeadUserInfo and updateDanmakuViews, and the last
 * headline bean is kept in a field that the tap handler and payload refreshes share. setFromType
 * must run before onCreate, because onCreate copies the value into the inner holder.
 */
package com.bralefen.yuewan.party.page.proom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.adapter.EasyRecyclerAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.bean.HeadLineInfoBean;
import com.bralefen.yuewan.danmaku.TouTiaoManager;
import com.bralefen.yuewan.danmaku.ToutiaoItemHolder;
import com.bralefen.yuewan.message.chat.group.GroupChatActivity;
import com.bralefen.yuewan.party.bean.PartyHeaderBean;
import com.bralefen.yuewan.party.page.PartyPageHeaderEvent;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ToutiaoChatRoomHolder extends ItemViewHolder<PartyHeaderBean> {

    private static final String TAG = ToutiaoChatRoomHolder.class.getSimpleName();

    private RecyclerView toutiao_list;/*聊天室头条*/
    private EasyRecyclerAdapter<HeadLineInfoBean.RecentMsgBean> adapter;
    private TouTiaoManager manager;
    private int topOffset = DensityUtil.dpToPx(7.0f);
    private int rightOffset = DensityUtil.dpToPx(5f);
    /**
     * Returned by the layout manager's canScrollHorizontally; it starts true and nothing in this
     * class changes it, so the list always accepts horizontal scrolling.
     */
    private boolean enableScroll = true;
    private StaggeredGridLayoutManager layoutManager;
    private View event_view;//头条view
    private ToutiaoViewHolder toutiaoViewHolder;
    private ToutiaoScrollListener scroller;
    /**
     * Origin type passed to GroupChatActivity.start on tap and copied into toutiaoViewHolder once,
     * during onCreate.
     */
    private int mFromType;
    /**
     * Latest headline bean; it becomes null after a failed or erroneous response and is passed to
     * the group chat screen as it stands.
     */
    private HeadLineInfoBean.HeadlineBean bean;
    private Disposable mAutoTask;
    /**
     * Ten-minute polling subscription; startRequestHeadlineInfoLoop replaces it and onDestroy
     * disposes it.
     */
    private Disposable timerDisposable;

    public ToutiaoChatRoomHolder() {

    }

    @Override
    public void onSetValues(PartyHeaderBean data, PositionInfo positionInfo) {
    }

    @Override
    public void onSetValues(PartyHeaderBean data, PositionInfo positionInfo, Object payload) {
        // A PartyPageHeaderEvent payload with refreshChatRoomHead set only re-renders the headline
        // panel from the stored bean and skips the full bind; any other payload falls through to
        // the two-argument onSetValues, which does nothing.
        if (payload instanceof PartyPageHeaderEvent) {
            PartyPageHeaderEvent event = (PartyPageHeaderEvent) payload;
            if (event.refreshChatRoomHead) {
                updateHeadUserInfo(bean);
                return;
            }
        }
        onSetValues(data, positionInfo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gy;
    }

    @Override
    public void onCreate(int pos) {
        toutiao_list = getView().findViewById(R.id.Ty);
        event_view = getView().findViewById(R.id.mD);
        // throttleFirst keeps only the first tap in each one-second window, so a double tap opens
        // the group chat once; getContext must be an Activity for the cast to succeed.
        RxView.clicks(event_view).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "pelmevio_publicChat_in");
                GroupChatActivity.start((Activity) getContext(), mFromType, bean);
            }
        });
        // Three spans laid out horizontally give three rows that scroll sideways together.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL) {
            public boolean canScrollHorizontally() {
                return enableScroll;
            }
        };

        toutiao_list.setLayoutManager(layoutManager);
        toutiao_list.setNestedScrollingEnabled(false);
        // The adapter fakes an endless list: with two or more messages it reports
        // Integer.MAX_VALUE items and getItem wraps the position, so the crawl does not reach an
        // end.
        adapter = new EasyRecyclerAdapter<HeadLineInfoBean.RecentMsgBean>(getContext()) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                return new ToutiaoItemHolder();
            }

            @Override
            public int getItemCount() {
                int size = getItems().size();
                // Zero or one message is shown as is, without looping, which is also why
                // updateDanmakuViews only starts the crawl for more than one.
                if (size == 0 || size == 1)
                    return size;
                return Integer.MAX_VALUE;
            }

            public HeadLineInfoBean.RecentMsgBean getItem(int position) {
                if (adapter.getItems().size() == 0)
                    return null;
                // Example: with 3 messages, position 7 gives 7 % 3 = 1, the second message.
                int pos = position % adapter.getItems().size();
                return adapter.getItems().get(pos);
            }

            @Override
            public int getItemViewType(int position) {
                // Every position shares one fixed view type, so ToutiaoItemHolder is the only
                // holder created.
                return 4000;
            }
        };
        toutiao_list.setAdapter(adapter);
        manager = new TouTiaoManager();
        toutiao_list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 5dp of space after each item, the gap between neighbours in a row.
                outRect.right = rightOffset;
            }
        });

        // The inner holder reuses this holder's root view instead of inflating its own, so
        // bindView has to come before its onCreate.
        toutiaoViewHolder = new ToutiaoViewHolder();
        toutiaoViewHolder.bindView(getView());
        toutiaoViewHolder.onCreate(0);
        toutiaoViewHolder.setType(mFromType);
        // One fetch now, because the interval's first tick only arrives after ten minutes.
        requestHeadlineInfo();
        startRequestHeadlineInfoLoop();
    }

    public void setFromType(int from) {
        mFromType = from;
    }

    /**
     * Null data becomes an empty list, so the adapter is cleared instead of keeping stale
     * messages; the crawl starts after 300 ms only when looping is active.
     */
    public void updateDanmakuViews(List<HeadLineInfoBean.RecentMsgBean> datas) {
        List<HeadLineInfoBean.RecentMsgBean> list = datas;
        if (list == null)
            list = new ArrayList<>();
        adapter.setItems(list);
        if (adapter.getItems().size() > 1) {
            startScroller(300);
        }
    }

    public void startRequestHeadlineInfoLoop() {
        // Disposing any previous timer first keeps at most one polling loop per holder when this
        // is called again.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        //每十分钟请求一次数据
        timerDisposable = Flowable.interval(10L, TimeUnit.MINUTES).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long integer) throws Exception {
                requestHeadlineInfo();
            }
        }, new Consumer<Throwable>() {
            // Giving the subscription an error handler means an error reaches this empty consumer
            // instead of RxJava's default error path.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the ten-minute polling so no more requests are made after the holder is destroyed.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    private void startScrollView() {
        if (mAutoTask != null && !mAutoTask.isDisposed()) {
            mAutoTask.dispose();
        }
        mAutoTask = Observable.interval(100L, 18L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        toutiao_list.scrollBy(5, 0);
                    }
                });
    }

    /**
     * 滚动回第一项
     */
    private void resetScroll(LinearLayoutManager layoutManager) {
        if (layoutManager.getChildCount() > 0)
            layoutManager.scrollToPositionWithOffset(0, 0);
    }

    private void stopScrollView() {
        if (mAutoTask != null && !mAutoTask.isDisposed()) {
            mAutoTask.dispose();
        }
    }

    public void initHeadData(HeadLineInfoBean.HeadlineBean bean) {
        this.bean = bean;
    }

    /**
     * Stores the bean even before onCreate; the inner holder is only updated once it exists, and a
     * later payload refresh re-applies the stored bean.
     */
    public void updateHeadUserInfo(HeadLineInfoBean.HeadlineBean bean) {
        this.bean = bean;
        if (toutiaoViewHolder != null)
            toutiaoViewHolder.updateHeadUserInfo(bean);
    }

    public void onPause() {
        LivingLog.e(TAG, "onPause");
        // stopScroll halts the running smooth scroller; onResume starts a new one.
        toutiao_list.stopScroll();
    }

    /**
     * Runs on the UI thread after delay ms; each run builds a new scroller aimed at the far end of
     * the virtual list and overwrites the scroller field.
     */
    private void startScroller(int delay) {
        toutiao_list.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The scroller's speed of 5 ms per pixel makes the motion a slow crawl rather than
                // a jump.
                scroller = new ToutiaoScrollListener(getContext(), 0);
                scroller.setTargetPosition(Integer.MAX_VALUE);
                layoutManager.startSmoothScroll(scroller);
                LivingLog.e(TAG, "startSmoothScroll");
            }
        }, delay);
    }

    public void onResume() {
        LivingLog.e(TAG, "onResume");
        // The crawl is restarted whatever the number of loaded messages.
        startScroller(100);
    }

    public void requestHeadlineInfo() {
        // manager is created in onCreate, so calls made earlier do nothing.
        if (manager != null) {
            manager.requestHeadlineInfo(new ModelRequestListener<HeadLineInfoBean>() {
                @Override
                public void onAsyncResponse(HeadLineInfoBean headLineInfoBean) {
                }

                @Override
                public void onResponse(HeadLineInfoBean headLineInfoBean) {
                    // A missing body or a nonzero errno is handled like a failure: the panel shows
                    // its empty state and the list is cleared.
                    if (headLineInfoBean == null || headLineInfoBean.errno != 0) {
                        updateHeadUserInfo(null);
                        updateDanmakuViews(null);
                        return;
                    }
                    updateHeadUserInfo(headLineInfoBean.getHeadline());
                    updateDanmakuViews(headLineInfoBean.getRecent_msg());
                }

                @Override
                public void onFailure(HttpError error, int errno, String message, HeadLineInfoBean headLineInfoBean) {
                    updateHeadUserInfo(null);
                    updateDanmakuViews(null);
                }
            });
        }
    }

    /**
     * Smooth scroller used as a continuous crawl; despite the name it listens to nothing, and
     * offset is only stored and reported back.
     */
    public static class ToutiaoScrollListener extends LinearSmoothScroller {
        private int offset = 0;

        public ToutiaoScrollListener(Context context, int offset) {
            super(context);
            this.offset = offset;
        }

        public int getOffset() {
            return offset;
        }

        /**
         * Exposes the protected stop() so owners can cancel a running crawl.
         */
        public void stopSmooth() {
            super.stop();
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // LinearSmoothScroller reads this as milliseconds per pixel, so 5 gives 200 px per
            // second whatever the screen density.
            return 5f;
        }

    }
}
