/*
 * Wraps a RecyclerView in a pull-to-refresh SwipeToLoadLayout and swaps it with loading, error and
 * empty views according to one status value. setupList must run before any refresh or load-more,
 * because it stores the adapter, layout manager and RefreshListener that those paths use. Requests
 * go to the RefreshListener with a RefreshCallback, and its results update RefreshAdapter, the
 * hasMore and isFirstLoad flags and the shown status. Most request paths check and set the shared
 * isLoading flag, and only the callbacks clear it. RefreshAdapter appends one AdapterLoadingView
 * footer after the data rows, and the Clever layout managers call checkLoadingView after each
 * layout, which starts a load-more when that footer is laid out in status 0.
 */
package com.bralefen.main.feed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.bralefen.baseui.R;
import com.bralefen.main.feed.stagged.component.RecyclerViewHeader;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

/**
 * Implements AdapterLoadingView.Listener so that footer taps reach onLoadingClick, provided the
 * caller passes this wrapper to RefreshAdapter as its loadingListener.
 */
public class RecyclerListViewWrapper<H, F> extends RelativeLayout implements
        AdapterLoadingView.Listener {
    /**
     * These three are set only by setupList. isNearBottom uses refreshAdapter unchecked once a
     * staggered layoutManager is set, which holds because setupList sets both together.
     */
    private RefreshAdapter<H, F> refreshAdapter;
    private RefreshListener<H, F> refreshListener;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * 是否隐藏了下拉刷新头部.
     */
    private boolean noHeaderView = false;
    /**
     * Values for viewStatus. setViewStatus shows exactly one of the four status views for each
     * value, and canScrollVertically asks that same view.
     */
    public static final int STATUS_CONTENT = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_LOADING = 3;
    public static final int STATUS_ERROR = 4;
    protected RecyclerView recyclerView;
    protected ViewLoading loadingView;
    protected ViewError errorView;
    public ViewEmpty emptyView;
    protected SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Starts as STATUS_LOADING, but initViews does not call showLoadingView, so what is visible
     * first comes from the layout file.
     */
    private int viewStatus = STATUS_LOADING;

    private static final String TAG = "RecyclerListViewWrapper";
    private Listener listener;
    /**
     * checkLoadingView stops posting automatic load-mores once retryCount exceeds this, until a
     * refresh resets the count.
     */
    private static final int MAX_RETRY_COUNT = 5;
    private RecyclerViewHeader header;
    /**
     * Set before a request goes to refreshListener and cleared only inside the RefreshCallback
     * results, so a listener that never answers leaves every guarded path blocked.
     */
    private boolean isLoading;
    // True until the first detach, so a page's first result that comes back before its window is
    // attached still ends the loading.
    private boolean isAttached = true;
    /**
     * Main callback given to refreshListener. Results that arrive after detach are dropped before
     * isLoading is cleared, so the flag stays set. A head result sets the flags, forwards to
     * refreshCallBack and the adapter, then picks the status.
     */
    private RefreshCallback<H, F> refreshCallback = new RefreshCallback<H, F>() {
        @Override
        public void onHeadResult(H data, boolean isFirst, boolean hasMore) {
            if(!isAttached) {
                return;
            }
            isLoading = false;
            RecyclerListViewWrapper.this.hasMore = hasMore;
            isFirstLoad = isFirst;
            if (refreshCallBack != null) {
                refreshCallBack.onHeadLoaded(data, isFirst, hasMore);
            }
            refreshAdapter.updateHeadData(data, isFirst, hasMore);
            // Example: with 0 data rows and hasMore false, isFirst true shows the empty view and
            // isFirst false shows the error view. With 0 rows and hasMore true, content stays so
            // the footer can fetch the next page.
            if(refreshAdapter.getDataCount()==0&&!hasMore) {
                if(isFirst) {
                    setViewStatus(STATUS_EMPTY);
                }
                else{
                    setViewStatus(STATUS_ERROR);
                }
            }
            else{
                setViewStatus(STATUS_CONTENT);
            }
            // The refresh animation is ended in every branch, after the status has been applied.
            swipeToLoadLayout.setRefreshing(false);
        }

        @Override
        public void onFootResult(F data, boolean isFirst, boolean hasMore) {
            // A foot result only ever switches to the empty view, when there are no rows, no more
            // pages and isFirst is set; in every other case the current status is kept.
            if(!isAttached) {
                return;
            }
            isLoading = false;
            RecyclerListViewWrapper.this.hasMore = hasMore;
            isFirstLoad = isFirst;
            if (refreshCallBack != null) {
                refreshCallBack.onFootLoaded(data, isFirst, hasMore);
            }
            // A foot result also ends a refresh animation that is still showing; the check skips
            // setRefreshing(false) when none is shown.
            if (swipeToLoadLayout.isRefreshing()) {
                swipeToLoadLayout.setRefreshing(false);
            }
            refreshAdapter.updateFootData(data, isFirst, hasMore);
            if(refreshAdapter.getDataCount()==0&&!hasMore) {
                if(isFirst) {
                    setViewStatus(STATUS_EMPTY);
                }
            }
        }

    };
    /**
     * Used only by reloadAll. Unlike refreshCallback it does not check isAttached, chooses empty
     * or error from the row count alone whatever hasMore is, and its foot result neither stops the
     * refresh animation nor changes the status.
     */
    private RefreshCallback<H, F> headRefreshCallback = new RefreshCallback<H, F>() {
        @Override
        public void onHeadResult(H data, boolean isFirst, boolean hasMore) {
            isLoading = false;
            RecyclerListViewWrapper.this.hasMore = hasMore;
            isFirstLoad = isFirst;
            if (refreshCallBack != null) {
                refreshCallBack.onHeadLoaded(data, isFirst, hasMore);
            }
            refreshAdapter.updateHeadData(data, isFirst, hasMore);
            if(refreshAdapter.getDataCount()==0) {
                if(isFirst) {
                    setViewStatus(STATUS_EMPTY);
                }
                else{
                    setViewStatus(STATUS_ERROR);
                }
            }
            else{
                setViewStatus(STATUS_CONTENT);
            }
            swipeToLoadLayout.setRefreshing(false);
        }

        @Override
        public void onFootResult(F data, boolean isFirst, boolean hasMore) {
            isLoading = false;
            RecyclerListViewWrapper.this.hasMore = hasMore;
            isFirstLoad = isFirst;
            if (refreshCallBack != null) {
                refreshCallBack.onFootLoaded(data, isFirst, hasMore);
            }
            refreshAdapter.updateFootData(data, isFirst, hasMore);
        }

    };

    /**
     * Counts the load-mores posted by checkLoadingView. refreshList, reloadHead, reloadAll and the
     * swipe refresh reset it to 0.
     */
    private int retryCount = 0;

    /**
     * This listener is told just before each swipe-triggered refresh request. It is not told about
     * the direct requests from refreshList, reloadHead or reloadAll.
     */
    public void setOnHeadRefreshListener(
            OnHeadRefreshListener headRefreshListener) {
        this.headRefreshListener = headRefreshListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once this is false, refreshCallback ignores late results, so a request that finishes
        // after the view left the window does not change its views. Attaching again turns results
        // back on.
        isAttached = false;
    }

    public static interface OnHeadRefreshListener {
        public void onHeadRefresh();
    }

    /**
     * Both mirror the last result. The scroll listener loads more when hasMore is true or
     * isFirstLoad is false, while loadMore requires hasMore.
     */
    public boolean isFirstLoad;
    public boolean hasMore;
    protected OnRefreshCallBack<H, F> refreshCallBack;
    private OnHeadRefreshListener headRefreshListener;
    /**
     * Set by refreshList and setIsPhysical and kept until changed. The swipe refresh listener
     * passes it on, asking swipeToLoadLayout.h() only when it is false.
     */
    private boolean isPhysical;

    /**
     * Replaces hasMore until the next result arrives. It affects loadMore, the scroll listener and
     * hasMoreData, but not the adapter's footer state.
     */
    public void setMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setOnRefreshCallBack(OnRefreshCallBack<H, F> refreshCallBack) {
        this.refreshCallBack = refreshCallBack;
    }

    public static interface OnRefreshCallBack<H, F> {
        public void onHeadLoaded(H data, boolean isFirst, boolean hasMore);

        public void onFootLoaded(F data, boolean isFirst, boolean hasMore);
    }

    /**
     * Implemented by the data source. Each request must end with onHeadResult or onFootResult on
     * the given callback, because those are the only places isLoading is cleared.
     */
    public static interface RefreshListener<H, F> {
        public void requestRefresh(RefreshCallback<H, F> callBack,
                                   boolean isPhysical);

        public void requestLoadMore(RefreshCallback<H, F> callBack);
    }

    public RecyclerListViewWrapper(Context context) {
        super(context);
        initViews(context);
    }



    public RecyclerListViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RecyclerListViewWrapper(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public RecyclerViewHeader getHeader() {
        return header;
    }

    /**
     * Feeds data in without a request, through the same refreshCallback path. It clears isLoading,
     * updates the flags and the adapter, and does nothing while detached. setupList must have run
     * first, because refreshAdapter is used unchecked.
     */
    public void deliverHeadData(H data,boolean isFirst,boolean hasMore) {
        refreshCallback.onHeadResult(data, isFirst, hasMore);
    }
    public void deliverFootData(F data,boolean isFirst,boolean hasMore) {
        refreshCallback.onFootResult(data, isFirst, hasMore);
    }
    public void initViews(Context context) {
        // Called from every constructor. The layout is inflated into this view, so the finds below
        // rely on it containing each id. The click listeners and onRecyclerCreated run before
        // setupList, so a subclass sees a RecyclerView with no adapter or layout manager yet.
        LayoutInflater.from(context).inflate(
                R.layout.recyler_listview_wrapper_layout, this, true);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_toLoad_layout);
        recyclerView = (RecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        loadingView = (ViewLoading) findViewById(R.id.loading_view);
        errorView = (ViewError) findViewById(R.id.error_view);
        emptyView = (ViewEmpty) findViewById(R.id.empty_view);
        header = (RecyclerViewHeader) findViewById(R.id.swipe_refresh_header);
        setEmptyClickListener(emptyView);
        setErrorClickListener(errorView);
        onRecyclerCreated(recyclerView);

    }

    protected void onRecyclerCreated(RecyclerView view) {

    }

    public void setSwipeTriger(SwipeTrigger swipeTriger) {
        header.setSwipeTriger(swipeTriger);
    }

    public SwipeToLoadLayout getSwipeToLoadLayout() {
        return swipeToLoadLayout;
    }

    public ViewError getErrorView() {
        return errorView;
    }

    public ViewEmpty getEmptyView() {
        return emptyView;
    }

    public ViewLoading getLoadingView() {
        return loadingView;
    }

    /**
     * Splits spacing between neighbouring columns. Inner edges get half each, outer edges get
     * leftEdge or rightEdge (0 unless a subclass changes them), and each spaced item gets
     * bottomSpacing below. Example: spacing 10 and spanCount 2 give halfSpacing 5, so column 0
     * gets (0,0,5,b) and column 1 gets (5,0,0,b), a 10 pixel gap. An odd spacing such as 9 rounds
     * down to 4 per side.
     */
    public static class StaggeredDecoration extends RecyclerView.ItemDecoration {
        protected int spacing;
        protected int bottomSpacing;
        protected int halfSpacing;
        protected int spanCount;
        protected int leftEdge = 0;
        protected int rightEdge  = 0;

        public StaggeredDecoration(int spacing, int bottomSpacing, int spanCount) {
            this.spacing = spacing;
            this.bottomSpacing = bottomSpacing;
            this.spanCount = spanCount;
            halfSpacing = spacing / 2;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);

            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int totalItem = 0;
            final RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                totalItem = adapter.getItemCount();
            }
            // The last adapter item, RefreshAdapter's footer, gets no offsets. NO_POSITION (-1) is
            // excluded, so with an empty adapter, where totalItem - 1 is also -1, a child without
            // a position is not taken for the footer.
            if (pos == (totalItem - 1) && pos != RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            int column = params.getSpanIndex();
            // A full-span item ignores columns and gets only bottom spacing. With spanCount 1,
            // column 0 matches the left branch first, so it gets leftEdge and halfSpacing on the
            // right.
            if (params.isFullSpan()) {
                // 通栏view
                outRect.set(0, 0, 0, bottomSpacing);
            } else if (column == 0) {
                // 左外侧
                outRect.set(leftEdge, 0, halfSpacing, bottomSpacing);
            } else if (column == spanCount-1) {
                // 右外侧
                outRect.set(halfSpacing, 0, rightEdge, bottomSpacing);
            } else {
                outRect.set(halfSpacing, 0, halfSpacing, bottomSpacing);
            }
        }

    }

    /**
     * Stores the adapter, listener and manager used by the other methods, and wires the swipe
     * refresh and the scroll load-more. Each call adds another scroll listener and decoration on
     * top of any earlier ones.
     */
    public void setupList(
            RecyclerView.LayoutManager layoutManager,
            RefreshAdapter<H, F> adapter,
            RefreshListener<H, F> refreshListener,
            RecyclerView.ItemDecoration decoration) {
        refreshAdapter = adapter;
        this.refreshListener = refreshListener;
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe is ignored while a request runs. Otherwise headRefreshListener hears
                // first, then retryCount is reset and the refresh goes out through
                // refreshCallback.
                if (refreshListener != null && !isLoading) {
                    if (headRefreshListener != null) {
                        headRefreshListener.onHeadRefresh();
                    }
                    boolean physical = isPhysical;
                    if (!physical) {
                        physical = swipeToLoadLayout.h();
                    }
                    isLoading = true;
                    resetRetryCount();
                    refreshListener.requestRefresh(refreshCallback, physical);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 最后一个可见的位置
                int itemCount = adapter.getItemCount();
                boolean lastVisible;
                int lastPosition = -1;
                // Runs on every scroll state change, not on every scrolled pixel. itemCount
                // includes the footer, so lastVisible means the footer itself is on screen. A
                // staggered manager reports one last position per span, and any span reaching the
                // footer counts. Other manager types throw.
                if(layoutManager instanceof StaggeredGridLayoutManager){
                    int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                            int pos = itemCount - 1;
                    lastVisible = false;
                    for (int p : lastPositions) {
                        if (p == pos) {
                            lastVisible = true;
                            break;
                        }
                    }
                }
                else if (layoutManager instanceof GridLayoutManager) {
                    lastPosition = ((GridLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                    lastVisible = lastPosition == itemCount - 1;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    lastPosition = ((LinearLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                    lastVisible = lastPosition == itemCount - 1;
                } else {
                    throw new RuntimeException("Unsport layoutmanager");
                }
                // Example: hasMore false with isFirstLoad true blocks the request, while hasMore
                // false with isFirstLoad false still asks for another page.
                if (lastVisible
                        && !isLoading
                        && refreshListener != null
                        && (hasMore || !isFirstLoad)) {
                    isLoading = true;
                    refreshListener.requestLoadMore(refreshCallback);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 滑动中回调
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        if (decoration!=null){
            recyclerView.addItemDecoration(decoration);
        }

    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Answers for whichever view the status shows, so a parent that asks before taking a
        // vertical drag gets the visible view's scroll state, not the hidden RecyclerView's.
        if (viewStatus == STATUS_CONTENT) {
            return recyclerView.canScrollVertically(direction);
        }
        if (viewStatus == STATUS_EMPTY) {
            return emptyView.canScrollVertically(direction);
        }
        if (viewStatus == STATUS_ERROR) {
            return errorView.canScrollVertically(direction);
        }
        if (viewStatus == STATUS_LOADING) {
            return loadingView.canScrollVertically(direction);
        }
        return super.canScrollVertically(direction);
    }

    public void addData(Object data) {
        // The near-bottom check runs before the item reaches the adapter, so it uses the old row
        // count. Afterwards the empty view shows if the adapter still reports no rows.
        if(isNearBottom()){
            loadMore();
        }
        if(refreshAdapter!=null) {
            refreshAdapter.onDataAdded(data);
            if(refreshAdapter.getDataCount()==0) {
                setViewStatus(STATUS_EMPTY);
            }
        }
    }

    /**
     * Only staggered managers are checked; any other manager gives false. Example: with 20 data
     * rows, a span whose last visible position is 17 or more counts as near the bottom, while the
     * footer sits at 20.
     */
    private boolean isNearBottom(){
        int[] lastPositions = null;
        if ( layoutManager!=null && layoutManager instanceof StaggeredGridLayoutManager ){
            lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int pos = refreshAdapter.getDataCount();
            if ( lastPositions!=null ){
                for (int p : lastPositions) {
                    if (p>= pos-3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /***
     * 自动刷新
     * **/
    public void autoRefresh() {
        // After setNoHeaderView the request goes out directly with pulling disabled; otherwise it
        // runs through the swipe layout. isPhysical becomes true either way, although the direct
        // path passes false to requestRefresh.
        if (noHeaderView) {
            refreshList(false, true);
        } else {
            refreshList(true, true);
        }
    }

    public void refreshList(boolean actively, boolean is_physical) {
        // The physical flag is stored, so it also applies to later swipe refreshes until changed.
        setIsPhysical(is_physical);
        resetRetryCount();
        // The full-screen loading view appears only while there are no data rows; a list with rows
        // keeps showing them during the refresh.
        if (refreshAdapter==null || refreshAdapter.getDataCount() == 0) {
            showLoadingView();
        }
        // When actively is true nothing is requested here: the swipe layout's refresh state is
        // turned on, and any request then comes from the OnRefreshListener set in setupList. When
        // it is false, pulling is disabled and the request goes out directly, unless one is
        // already running.
        if (actively) {
            swipeToLoadLayout.setRefreshEnabled(true);
            swipeToLoadLayout.setRefreshing(true);
        } else {
            if (refreshListener != null && !isLoading) {
                isLoading = true;
                swipeToLoadLayout.setRefreshEnabled(false);
                refreshListener.requestRefresh(refreshCallback, false);
            }
        }
    }

    /**
     * @param is_physical 刷新是不是由物理操作引起的，false是主动刷新
     */
    public void pullRefresh(boolean is_physical) {
        refreshList(true, is_physical);
    }

    public void setIsPhysical(boolean is_physical) {
        this.isPhysical = is_physical;
    }

    /**
     * 设置允许刷新
     */
    public void enableRefresh() {
        // Turns pulling back on after the direct refresh path in refreshList disabled it.
        if (swipeToLoadLayout != null) {
            swipeToLoadLayout.setRefreshEnabled(true);
        }
    }

    /**
     * 重新刷新头部。
     */
    public void reloadHead() {
        // Requests a physical refresh without checking isLoading, so it can start while another
        // request is still running. It changes neither the swipe animation nor the shown status.
        if (refreshListener != null) {
            isLoading = true;
            resetRetryCount();
            refreshListener.requestRefresh(refreshCallback, true);
        }
    }

    public boolean isRefreshing() {
        return swipeToLoadLayout.isRefreshing();
    }

    public boolean isLoadingMore() {
        return swipeToLoadLayout.isLoadingMore();
    }

    public void reloadAll() {
        // Like reloadHead, but skipped while a request runs, and results go to
        // headRefreshCallback.
        if (refreshListener != null && !isLoading) {
            isLoading = true;
            resetRetryCount();
            refreshListener.requestRefresh(headRefreshCallback, true);
        }
    }

    public void loadMore() {
        // Needs hasMore to be true, unlike the scroll listener, which also loads when isFirstLoad
        // is false.
        if (!isLoading && refreshListener != null && hasMore) {
            isLoading = true;
            refreshListener.requestLoadMore(refreshCallback);
        }
    }

    public boolean hasMoreData() {
        return hasMore;
    }

    public static interface Listener {
        public void onErrorClick(View view);

        public void onEmptyClick(View view);

    }

    protected void setErrorClickListener(ViewError errorView) {
        errorView.refresh_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a Listener, the error view's refresh button re-runs autoRefresh; the
                // empty view's button below does the same.
                if (listener != null) {
                    listener.onErrorClick(v);
                } else {
                    autoRefresh();
                }
            }
        });
    }

    protected void setEmptyClickListener(ViewEmpty emptyView) {
        emptyView.jump_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmptyClick(v);
                } else {
                    autoRefresh();
                }
            }
        });
    }

    /**
     * Stores the status and applies it at once. A value outside the four constants changes
     * viewStatus but no visibility.
     */
    public void setViewStatus(int status) {
        this.viewStatus = status;
        updateViewStatus();
    }

    private void updateViewStatus() {
        switch (viewStatus) {
            case STATUS_CONTENT:
                showContentView();
                break;
            case STATUS_EMPTY:
                showEmptyView();
                break;
            case STATUS_ERROR:
                showErrorView();
                break;
            case STATUS_LOADING:
                showLoadingView();
                break;
        }
    }

    public void showContentView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        swipeToLoadLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showErrorView() {
        loadingView.setVisibility(View.GONE);
        swipeToLoadLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void setErrorViewBackgroundColor(int color) {
        if (errorView != null) {
            errorView.setErrorBackgroundColor(color);
        }
    }

    public void showError() {
        showErrorView();
    }

    public void showEmpty() {
        showEmptyView();
    }

    public void showLoadingView() {
        swipeToLoadLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        swipeToLoadLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadingClick(View view, AdapterLoadingView loadingItem,
                               boolean noMore, boolean autoLoading) {
        // A footer tap starts a load-more unless a request runs or the footer reports no more
        // pages. The footer is first set to status 0, the value checkLoadingView answers with a
        // posted loadMore. retryCount is not reset here.
        if (!isLoading && refreshListener != null && !noMore) {
            loadingItem.setStatus(0);
            isLoading = true;
            refreshListener.requestLoadMore(refreshCallback);
        }
    }

    public boolean isLoadingState() {
        return isLoading;
    }

    public static interface RefreshCallback<H, F> {



        void onHeadResult(H data, boolean isFirst, boolean hasMore);

        void onFootResult(F data, boolean isFirst, boolean hasMore);

    }

    /**
     * An inner class, so checkLoadingView runs on the enclosing wrapper. Predictive item
     * animations are switched off, so RecyclerView does not ask for the extra pre-layout pass they
     * need.
     */
    public class CleverLoadingLinearLayoutManager extends
            LinearLayoutManager {

        public CleverLoadingLinearLayoutManager(Context context) {
            super(context);
        }

        public CleverLoadingLinearLayoutManager(Context context, int orientation,
                                                boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public CleverLoadingLinearLayoutManager(
                Context context, AttributeSet attrs, int defStyleAttr,
                int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }



        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Runs after the children are placed, so checkLoadingView can find the footer among
            // the laid-out children.
            super.onLayoutChildren(recycler, state);
            checkLoadingView(recycler, state);
        }

    }

    /**
     * Static, so it can be built without an enclosing instance. The wrapper is passed in instead
     * and must not be null, because onLayoutChildren calls it without a check.
     */
    public static class CleverLoadingStaggeredLayoutManagerStatic extends StaggeredGridLayoutManager {
        public CleverLoadingStaggeredLayoutManagerStatic(RecyclerListViewWrapper w,Context context,  AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            wrapper = w;
        }
        RecyclerListViewWrapper wrapper;
        public CleverLoadingStaggeredLayoutManagerStatic(RecyclerListViewWrapper w, int spanCount, int orientation) {
            super(spanCount, orientation);
            wrapper = w;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
            wrapper.checkLoadingView(recycler, state);
        }
    }

    public class CleverLoadingStaggeredLayoutManager extends StaggeredGridLayoutManager {

        public CleverLoadingStaggeredLayoutManager(Context context,  AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public CleverLoadingStaggeredLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
            checkLoadingView(recycler, state);
        }
    }

    public class CleverLoadingGridManager extends GridLayoutManager {
        private RecyclerView recyclerView;

        public CleverLoadingGridManager(Context context, int spanCount,
                                        RecyclerView recyclerView) {
            super(context, spanCount);
            this.recyclerView = recyclerView;
        }

        public CleverLoadingGridManager(Context context, AttributeSet attrs,
                                        int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public CleverLoadingGridManager(Context context, int spanCount,
                                        int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
            checkLoadingView(recycler, state);
        }
    }

    public void checkLoadingView(RecyclerView.Recycler recycler,
                                    RecyclerView.State state) {
        // After a layout, this looks among the RecyclerView's current children for the footer, but
        // only when no request is running, the pass is not a pre-layout and retryCount is at most
        // 5. Once six posted attempts have run since the last reset, retryCount is 6 and the
        // method returns early.
        if (recyclerView != null) {
            if (isLoading || state.isPreLayout()
                    || retryCount > MAX_RETRY_COUNT) {
                return;
            }
            int childCount = recyclerView.getChildCount();
            AdapterLoadingView loadingItem = null;
            for (int i = 0; i < childCount; i++) {
                View view = recyclerView.getChildAt(i);
                if (view instanceof AdapterLoadingView) {
                    loadingItem = (AdapterLoadingView) view;
                    break;
                }
            }
            if (loadingItem != null) {
                // Posting moves loadMore out of the layout pass. loadMore checks isLoading and
                // hasMore again when the runnable runs. A footer in any other status is only made
                // visible.
                if (loadingItem.getStatus() == 0) {
                    loadingItem.post(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            loadMore();
                        }
                    });
                } else {
                    loadingItem.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Base adapter whose rows are getDataCount() data items followed by one footer. Example: 3
     * data rows give getItemCount() 4, with the footer at position 3. VIEW_TYPE_LOADING is
     * Integer.MAX_VALUE, so a data type with that value would also get a footer view.
     */
    public static abstract class RefreshAdapter<H, F> extends RecyclerView.Adapter {
        public static final int VIEW_TYPE_LOADING = Integer.MAX_VALUE;
        /**
         * The footer state passed to setLoadResult on each bind. updateFootData sets both values,
         * updateHeadData only hasMore.
         */
        public boolean isLoadingMore = true;
        public boolean hasMore = true;
        private AdapterLoadingView.Listener loadingListener;
        protected Context context;
        private boolean showNoMore = true;
        private String noMoreText;

        public RefreshAdapter(AdapterLoadingView.Listener loadingListener,Context context) {
            this.loadingListener = loadingListener;
            this.context = context;
            if(this.context==null) {
                throw new NullPointerException("RefreshAdapter context==null");
            }
        }

        protected void updateFootData(F data, boolean isFirst, boolean hasMore) {
            // isLoadingMore takes the isFirst value. A null data still updates both flags, and the
            // footer row is always rebound so it shows them; any rows onFootData adds are not
            // announced here.
            this.isLoadingMore = isFirst;
            this.hasMore = hasMore;
            if (data != null) {
                onFootData(data);
            }
            notifyItemChanged(getItemCount() - 1);
        }

        protected void updateHeadData(H data, boolean isFirst, boolean hasMore) {
            // Unlike updateFootData, this sends no change notification, not even for the footer.
            this.hasMore = hasMore;
            if (data != null) {
                onHeadData(data);
            }
        }

        public abstract void onHeadData(H data);

        public abstract void onFootData(F data);

        @Override
        public int getItemCount() {
            return getDataCount() + 1;
        }

        public abstract int getDataCount();

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return VIEW_TYPE_LOADING;
            }
            return getDataViewType(position);
        }

        public abstract int getDataViewType(int position);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFeedViewHolder(parent, viewType);
        }

        public FeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
            // The footer is built in code with this adapter's showNoMore and noMoreText; a null or
            // empty noMoreText leaves the view's own text. Footer taps go to loadingListener.
            if (viewType == VIEW_TYPE_LOADING) {
                AdapterLoadingView view = new AdapterLoadingView(context);
                view.setShowNoMore(showNoMore);
                if(!TextUtils.isEmpty(noMoreText)) {
                    view.setNoMoreText(noMoreText);
                }
                attachLayoutParams(parent, view);
                view.setListener(loadingListener);
                return new FeedViewHolder(view);
            }
            return createDataViewHolder(parent, viewType);
        }

        protected void attachLayoutParams(ViewGroup parent,
                                          AdapterLoadingView view) {
            // In a staggered list the footer is made full-span, so it takes a whole row across
            // every column. GridLayoutManager extends LinearLayoutManager, so grids take the
            // second branch, which only supplies match-parent width params when none exist. A
            // parent that is not a RecyclerView gets nothing.
            if(parent instanceof RecyclerView) {
                RecyclerView.LayoutManager layoutManager = ((RecyclerView) parent)
                        .getLayoutManager();
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                    if (lp == null) {
                        lp = new StaggeredGridLayoutManager.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(lp);
                    }
                    lp.setFullSpan(true);
                } else if (layoutManager instanceof LinearLayoutManager) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params == null) {
                        params = new RecyclerView.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(params);
                    }
                }
            }
        }

        protected abstract FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType);

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((FeedViewHolder) holder, position);
        }

        public void bindViewHolder(FeedViewHolder feedViewHolder,
                                   int position) {
            // The footer holder's itemView is an AdapterLoadingView because getItemViewType gives
            // this position VIEW_TYPE_LOADING. showNoMore is applied on every bind, so a later
            // setShowNoMore reaches a footer that already exists.
            if (position == getItemCount() - 1) {
                AdapterLoadingView view = (AdapterLoadingView) feedViewHolder.itemView;
                view.setShowNoMore(showNoMore);
                view.setLoadResult(isLoadingMore, hasMore);
                onLoadingViewBound(view, isLoadingMore, hasMore);

            } else {
                bindDataViewHolder(feedViewHolder, position);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            onItemAttached((FeedViewHolder) holder);
        }

        public void onItemAttached(FeedViewHolder holder) {
            View itemView = holder.itemView;
            super.onViewAttachedToWindow(holder);
        }

        protected abstract void bindDataViewHolder(FeedViewHolder feedViewHolder,
                                                int position);

        protected void onLoadingViewBound(AdapterLoadingView loadingView,
                                          boolean loadingMore, boolean hasMore) {

        }

        public void onDataAdded(Object data) {

        }

        public void setShowNoMore(boolean showNoMore) {
            this.showNoMore = showNoMore;
        }

        public void setNoMoreText(String noMoreText) {
            this.noMoreText = noMoreText;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The down point is kept, and on a move the gesture is taken from the children only when
        // interceptEnabled is false and the drag is more vertical than horizontal. Example: down
        // at (100,100) and a move to (103,130) give ya 30 against xa 3. Every other case goes to
        // the RelativeLayout default.
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = x;
                lastTouchY = y;
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                float xa = x - lastTouchX;
                float ya = y - lastTouchY;
                if (Math.abs(ya) > Math.abs(xa) && !interceptEnabled) {
                    return true;
                }
                break;
            }

        }
        return super.onInterceptTouchEvent(event);
    }
    /**
     * Defaults to true, which leaves every move to the default handling.
     */
    public boolean interceptEnabled = true;
    float lastTouchX = 0;
    float lastTouchY = 0;


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    public void setRefreshHeader(int resId, LayoutInflater inflater, int style) {
        if (swipeToLoadLayout != null) {
            // The header is inflated with the swipe layout as parent for its layout params but is
            // not attached; the style is applied even when inflate returns null.
            View header = inflater.inflate(resId,
                    swipeToLoadLayout, false);
            if (header != null) {
                swipeToLoadLayout.setRefreshHeaderView(header);
            }
            swipeToLoadLayout.setSwipeStyle(style);
        }
    }

    public void setLoadingWrapContent(int state) {
        // The same state goes to each of the three status views that exist.
        if (loadingView != null) {
            loadingView.setWrapContent(state);
        }
        if (errorView != null) {
            errorView.setWrapContent(state);
        }
        if (emptyView != null) {
            emptyView.setWrapContent(state);
        }
    }

    public void setLoadingMatchParent() {
        if (loadingView != null) {
            loadingView.setMatchParent();
        }
        if (errorView != null) {
            errorView.setMatchParent();
        }
        if (emptyView != null) {
            emptyView.setMatchParent();
        }
    }


    /*
     * 获取view所在item在列表中的position，不在列表中返回-1
     */
    public int getItemPosition(View view) {
        if (view == null) {
            return -1;
        }
        // Climbs the parents up to the RecyclerView's direct child and returns that child's
        // adapter position. A view outside the list, or one whose chain of parents ends before the
        // RecyclerView, gives -1.
        ViewParent parent = view.getParent();
        while (parent != null && parent != recyclerView) {
            view = (View) parent;
            parent = view.getParent();
        }
        if (parent == recyclerView) {
            return recyclerView.getChildAdapterPosition(view);
        }
        return -1;
    }

    /**
     * Also makes autoRefresh, and so the empty and error buttons when no Listener is set, request
     * directly instead of through the swipe layout.
     */
    public void setNoHeaderView() {
        if (swipeToLoadLayout != null) {
            swipeToLoadLayout.setNoHeaderView();
        }
        noHeaderView = true;
    }

    public RefreshCallback<H, F> getRefreshCallback() {
        return refreshCallback;
    }
    /**
     * Returns 0 before setupList. It counts data rows only, not the footer.
     */
    public int getDataCount() {
        if(refreshAdapter!=null) {
            return refreshAdapter.getDataCount();
        }
        return 0;
    }

}
