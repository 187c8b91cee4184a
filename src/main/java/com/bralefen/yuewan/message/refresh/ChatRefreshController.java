/*
 * Drives paging of a chat list that grows upward: the first page replaces the adapter's items, and
 * later pages are inserted at the top. Call init with the RecyclerView before setAdapter, because
 * setAdapter uses that view and attaches the paging scroll trigger. When scrolling stops with a
 * header position first on screen, performLoadMoreEvent puts the footer into loading and asks the
 * RefreshListener for the next page. The caller hands the result back through onGetListData or
 * reports addListError. Those methods update the stored page index, the last-page flag, the
 * footer's display and the state sent to onStateChange.
 */
package com.bralefen.yuewan.message.refresh;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.refresh.FootLoadingLayout;

import java.util.ArrayList;
import java.util.List;

public class ChatRefreshController<T> {

    /**
     * Values kept in mState and reported through RefreshListener.onStateChange.
     */
    public static final int STATE_NORMAL = 0x01;
    public static final int STATE_EMPTY = 0x04;
    public static final int STATE_ERROR = 0x05;
    private int mState;

    private RefreshListener mListener;
    private FootLoadingLayout mFootLayout;
    private HeaderEasyAdapter myAdapter;
    RecyclerView recyclerView;

    /**
     * Set from each result; while true, performLoadMoreEvent requests nothing until a later result
     * clears it.
     */
    private boolean isLastPage;
    // 当前请求到第几页
    private int requestPageIndex;

    void init(View view) {

        recyclerView = (RecyclerView) view;
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused only while the list settles after a fling, and resumed
                // on dragging or idle.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                } else {
                    if (Fresco.getImagePipeline().isPaused()) {
                        Fresco.getImagePipeline().resume();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        if (recyclerView.getItemAnimator() != null) {
            // A zero change duration makes item-change updates redraw without the default change
            // animation.
            recyclerView.getItemAnimator().setChangeDuration(0);
        }

        // The footer view shows the loading, empty, no-more and normal states set by the methods
        // below; it is created here, so those methods need init to have run.
        mFootLayout = new FootLoadingLayout(recyclerView.getContext());
        mFootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(HeaderEasyAdapter<T> myAdapter) {
        recyclerView.setAdapter(myAdapter);
        this.myAdapter = myAdapter;
        // Adds the paging listener on every call, so calling setAdapter twice registers it twice.
        recyclerView.addOnScrollListener(mOnScrollListener);
    }

    public void showFootView(boolean hasMore) {

        if (getMyAdapter() == null) {
            return;
        }

        // When more pages exist nothing changes; only the no-more case removes the footer.
        if (!hasMore) {
            // 移除 footer
            getMyAdapter().removeFooterView(mFootLayout);
        }
    }

    private ChatEndlessRecyclerOnScrollListener mOnScrollListener = new ChatEndlessRecyclerOnScrollListener() {
        @Override
        public void onScrollTriggerEvent(int lastVisibleItemPosition) {
            // Loads only when the adapter reports the first visible position as one of its header
            // positions.
            if (myAdapter.isHeader(lastVisibleItemPosition)) {
                performLoadMoreEvent();
            }
        }
    };

    /**
     * 执行上拉加载事件
     */
    public void performLoadMoreEvent() {
        // A request already in progress (footer in loading state) or a known last page blocks a
        // new request, so repeated idle events don't duplicate it.
        if (mFootLayout.getState() == FootLoadingLayout.STATE_LOADING) {
            return;
        }
        if (isLastPage) {
            return;
        }
        mFootLayout.onLoadMore();
        // Asks for the page after the last one delivered; for example, page 3 is requested after
        // page 2 arrived.
        startRequestPage(requestPageIndex + 1);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected HeaderEasyAdapter getMyAdapter() {
        return myAdapter;
    }

    /**
     * 刷新完成
     *
     */
    public void refreshComplete() {
    }

    public void refreshCompleteNoDelay() {
    }

    /**
     * Derives the last-page flag from the data. Null is treated as an empty list and as the last
     * page, and an empty list also ends paging; for example, page 4 returning no rows stops
     * further requests.
     */
    public void onGetListData(List<T> list, int requestPageIndex) {
        if (list == null) {
            onGetListData(new ArrayList<T>(), requestPageIndex, true);
        } else {
            onGetListData(list, requestPageIndex, list.isEmpty());
        }
    }

    /**
     * 刷新完成 处理列表数据
     *
     */
    public void onGetListData(List<T> list, int requestPageIndex, boolean isLastPage) {

        if (list == null) {
            list = new ArrayList<>();
        }

        // 从1开始标志 第一页
        if (myAdapter != null) {
            // Adapter positions are offset by the header views, so inserted rows start right after
            // them.
            int startPosition = myAdapter.getHeaderViewsCount();

            // Page 1, or any lower index, replaces the whole list and redraws it.
            if (requestPageIndex <= 1) {
                if (myAdapter.getItems().size() > 0) {
                    myAdapter.getItems().clear();
                }
                myAdapter.getItems().addAll(list);

                myAdapter.notifyDataSetChanged();
            } else {
                if (list != null && !list.isEmpty()) {
                    // Older pages go in front of existing items; with one header and 20 new rows,
                    // positions 1 to 20 are reported as inserted.
                    myAdapter.getItems().addAll(0, list);
                    myAdapter.notifyItemRangeInserted(startPosition, list.size());
                }
            }
        }

        // Stored even when the adapter is null, so the next request follows this page.
        this.requestPageIndex = requestPageIndex;
        this.isLastPage = isLastPage;
        refreshComplete();
        // The empty view depends on the whole list being empty, not just this page.
        if (getMyAdapter().getItems().size() == 0) {
            setState(STATE_EMPTY);
            mFootLayout.onEmptyShow();
        } else {
            setState(STATE_NORMAL);
            if (isLastPage) {
                mFootLayout.onHasNoMore();
            } else {
                mFootLayout.onNormal();
            }
        }
    }

    /**
     * Leaves requestPageIndex and isLastPage unchanged, so the next trigger asks for the same page
     * again. An empty list reports STATE_ERROR instead of STATE_EMPTY.
     */
    public void addListError() {
        refreshComplete();
        if (getMyAdapter().getItems().size() == 0) {
            setState(STATE_ERROR);
            mFootLayout.onEmptyShow();
        } else {
            setState(STATE_NORMAL);
            mFootLayout.onNormal();
        }
    }

    /**
     * 获取数据
     *
     * @param pageNum 页码
     */
    private void startRequestPage(int pageNum) {
        // Without a listener no request goes out.
        if (mListener != null) {
            mListener.onRequest(pageNum);
        }
    }

    /**
     * Every call notifies the listener, even when the state is unchanged.
     */
    private void setState(int state) {
        this.mState = state;
        if (mListener != null) {
            mListener.onStateChange(mState);
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        this.mListener = listener;
    }

    public interface RefreshListener {

        /**
         * 状态发生改变 STATE_NORMAL STATE_EMPTY STATE_ERROR
         */
        void onStateChange(int newState);

        /**
         * 1：首页请求 2：第二页
         *
         * @param requestPage
         */
        void onRequest(int requestPage);
    }

}
