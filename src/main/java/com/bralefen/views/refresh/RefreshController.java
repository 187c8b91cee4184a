/*
 * Drives a pull-to-refresh RecyclerView with paged loading. init looks up the views in an inflated
 * layout. setAdapter attaches a HeaderEasyAdapter and, if asked, a footer with an endless scroll
 * listener. A RefreshListener is asked for pages and told of state changes: pulling down requests
 * page 1, and reaching the footer requests the stored page index plus one. Results return through
 * onGetListData or addListError, which replace or append items, end the refresh animation, and set
 * both the controller state and the footer state from the item count and the last-page flag. init
 * must run before any other method, because every view field is set there.
 */
package com.bralefen.views.refresh;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.bralefen.R;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.listview.header.AbsRefreshHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class RefreshController<T> {
    private SmartRefreshLayout mSmartRefreshLayout;
    private AbsRefreshHeader mRecyclerViewHeader;
    private RefreshListener mListener;

    View refreshRoot;
    RecyclerView recyclerView;
    View event_view;

    private HeaderEasyAdapter myAdapter;

    /**
     * Paging state: requestPageIndex is the last page that was delivered, and isLastPage stops
     * further load-more requests.
     */
    private int mState;
    private boolean isLastPage;
    private int requestPageIndex;

    /**
     * These values reach the listener through onStateChange. They are separate from
     * FootLoadingLayout's own state numbers.
     */
    public static final int STATE_EMPTY = 4;
    public static final int STATE_ERROR = 5;
    public static final int STATE_NORMAL = 1;
    private boolean needShowFootView;

    private FootLoadingLayout mFootLayout;

    void init(View view) {
        refreshRoot = view;
        recyclerView = (RecyclerView) view.findViewById(R.id.Kb);
        event_view = view.findViewById(R.id.mD);
        mSmartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.JY);
        mRecyclerViewHeader = (AbsRefreshHeader) view.findViewById(R.id.Qv);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused only while a fling is settling, and resumed on idle or
                // dragging, so decoding doesn't compete with fast scrolling.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Fresco.getImagePipeline().pause();
                }else{
                    if(Fresco.getImagePipeline().isPaused()) {
                        Fresco.getImagePipeline().resume();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // A zero change duration makes item updates redraw at once instead of cross-fading.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }

        if (mSmartRefreshLayout != null) {

            mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // A pull-down always restarts from page 1. onGetListData treats any page at or
                    // below 1 as a full replacement.
                    mRecyclerViewHeader.action_normal_to_refresh();
                    startRequestPage(1);
                }
            });
            mSmartRefreshLayout.o(true);
            mSmartRefreshLayout.j(true);
        }
        // The footer is created here even when no footer is wanted, so the tip setters work at any
        // time after init.
        mFootLayout = new FootLoadingLayout(recyclerView.getContext());
        mFootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void finishRefresh() {
        mRecyclerViewHeader.action_refresh_to_success();
        mSmartRefreshLayout.g();
    }

    //设置刷新layout
    public int getDefaultRefreshLayout() {
        return R.layout.bP;
    }

    public void setItemOffset(int space) {
    }

    public void refreshCompleteNoDelay() {
    }

    public void setFooterTip(String tip) {
        mFootLayout.setNoMoreTip(tip);
    }

    public void setFooterEmptyTip(String tip) {
        mFootLayout.setEmptyTip(tip);
    }

    /**
     * 不可刷新
     */
    public void disableRefresh() {
        if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.f(false);
        }
    }

    /**
     * 取消头部滑动效果（上下滑动的阻尼效果）
     */
    public void disableOverDrag(){
        if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.o(false);
            mSmartRefreshLayout.j(false);
        }
    }

    /**
     * 可刷新
     */
    public void enableRefresh() {
        if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.f(true);
        }
    }



    /**
     * When the footer is enabled, the endless scroll listener is registered on each call. Reaching
     * the footer position is then what triggers load-more.
     */
    public void setAdapter(HeaderEasyAdapter<T> adapter, boolean needShowFoot) {
        recyclerView.setAdapter(adapter);
        myAdapter = adapter;
        needShowFootView = needShowFoot;
        if (needShowFootView) {
            getMyAdapter().addFooterView(mFootLayout);
            recyclerView.addOnScrollListener(mOnScrollListener);
        }
    }

    /**
     * Does nothing for adapters set up without a footer, so state changes can't add one later.
     */
    public void showFootView(boolean isVisible) {
        if (!needShowFootView) {
            return;
        }
        if (getMyAdapter() != null) {
            if (isVisible) {
                getMyAdapter().addFooterView(mFootLayout);
            } else {
                getMyAdapter().removeFooterView(mFootLayout);
            }
        }
    }

    public SmartRefreshLayout getSmartRefreshLayout() {
        return mSmartRefreshLayout;
    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onScrollTriggerEvent(int adapterPosition) {
            if (myAdapter.isFooter(adapterPosition)) {
                performLoadMoreEvent();
            }
        }
    };

    /**
     * Skips the request while a load is already running or the last page has arrived. Example:
     * after page 3 is delivered, this asks the listener for page 4.
     */
    public void performLoadMoreEvent() {
        if (mFootLayout.getState() == FootLoadingLayout.STATE_LOADING) {
            return;
        }

        if (isLastPage) {
            return;
        }
        mFootLayout.onLoadMore();
        startRequestPage(requestPageIndex + 1);
    }
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
    protected HeaderEasyAdapter getMyAdapter() {
        return myAdapter;
    }

    /**
     * A null list is treated as empty, and an empty list marks the last page.
     */
    public void onGetListData(List<T> list, int requestPageIndex) {
        if (list == null) {
            onGetListData(new ArrayList<T>(), requestPageIndex, true);
        } else {
            onGetListData(list, requestPageIndex, list.isEmpty());
        }
    }

    /**
     * Page 1 or lower clears the items and adds the new list, then notifies a full data change.
     * Later pages append and notify only the inserted range, starting after the header views and
     * the items already present; len is read before the append. Example: 1 header, 20 items and 10
     * new items give notifyItemRangeInserted(21, 10). An empty later page inserts nothing. The
     * page index and last-page flag are stored even without an adapter.
     */
    public void onGetListData(List<T> list, int requestPageIndex, boolean isLastPag) {
        if (list == null) {
            list = new ArrayList<>();
        }

        if (myAdapter != null) {
            int headerPosition = myAdapter.getHeaderViewsCount();
            int len = myAdapter.getRealItemCount();
            if (requestPageIndex <= 1) {
                if (myAdapter.getItems().size() > 0) {
                    myAdapter.getItems().clear();
                }
                myAdapter.getItems().addAll(list);
                myAdapter.notifyDataSetChanged();
            } else if (list != null && !list.isEmpty()) {
                myAdapter.getItems().addAll(list);
                myAdapter.notifyItemRangeInserted(headerPosition + len, list.size());
            }
        }
        this.requestPageIndex = requestPageIndex;
        isLastPage = isLastPag;
        refreshComplete();
        resolveResult();

    }


    /**
     * Needs an adapter. With no items, the footer switches to its empty display. Otherwise it
     * shows the no-more tip or returns to normal.
     */
    public void resolveResult() {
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
     * Shows the error state only when there are no items at all. Otherwise the content stays and
     * the footer is reset. requestPageIndex is not advanced, so the next load-more asks for the
     * same page again.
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

    private void startRequestPage(int pageIndex) {
        if (mListener != null) {
            mListener.onRequest(pageIndex);
        }
    }

    /**
     * The listener is notified on every call, even when the state has not changed.
     */
    private void setState(int state) {
        mState = state;
        if (null != mListener) {
            mListener.onStateChange(mState);
        }
    }

    public void refreshComplete() {
        mRecyclerViewHeader.action_refresh_to_success();
        mSmartRefreshLayout.g();
    }

    public interface RefreshListener {
        void onRequest(int requestPageIndex);

        void onStateChange(int state);
    }

    public void setRefreshListener(RefreshListener listener) {
        mListener = listener;
    }
}
