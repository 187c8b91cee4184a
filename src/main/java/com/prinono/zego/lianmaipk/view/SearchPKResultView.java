/*
 * Search results for the PK search screen. doSearch resets the state and fetches the first page
 * (offset "0"), footer refresh fetches later pages from the offset the server returned, and every
 * response goes to SearchPkResultAdapter. The loading flag is shared by all paths and blocks
 * overlapping requests, and sendRequest cancels the previous HttpTask. The empty view and
 * loadingManager show the empty and error states only for the first page, and the context must be
 * a SearchActivity for onShown and doSearch.
 */
package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseView;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.SearchActivity;
import com.bralefen.search.SearchInfo;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.prinono.zego.lianmaipk.adapter.SearchPkResultAdapter;

import java.util.HashMap;
import java.util.List;

public class SearchPKResultView extends BaseView {

    private final String TAG = SearchPKResultView.class.getSimpleName();

    private RefreshListView listView;

    private SearchPkResultAdapter adapter;
    /**
     * True from sending a request until its success or failure callback; requestSearch returns at
     * once while it is set.
     */
    private boolean loading;
    private String keyword;
    private HttpTask request;

    /**
     * hasMore and offset come from the last response and decide whether, and from where, the
     * footer loads the next page.
     */
    private boolean hasMore = false;
    private String offset;
    private boolean detached;
    /**
     * When true, sendRequest adds "suggest"=1 to the request parameters.
     */
    public boolean suggest;

    private Context context;
    public TextView emptyView;

    public SearchPKResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void init() {
        super.init();
        detached = false;
        inflateLayout(R.layout.search_pk_result);

        initLoading((ViewGroup) findViewById(R.id.container));
        emptyView = (TextView) findViewById(R.id.search_empty);
        listView = (RefreshListView) findViewById(R.id.recycler_search_result);
        // Both refresh directions start disabled; onSuccess enables the footer only when a
        // response reports more results.
        listView.setHeaderRefreshEnable(false);
        listView.setFooterRefreshEnable(false);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void onFooterRefresh() {
                if (hasMore && !loading) {
                    loadPage(keyword, offset);
                }
            }

            @Override
            public void onHeaderRefresh() {

            }
        });
        adapter = new SearchPkResultAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Takes the keyword from the host SearchActivity and reruns the search with the current
     * suggest flag.
     */
    public void onShown() {
        search(((SearchActivity) getContext()).getKeyword(), suggest);
    }

    public void hideLoading(){
        this.loadingManager.hide();
    }

    @NonNull
    private String getStringById(int id) {
        return getContext().getString(id);
    }

    public void search(String keyword, boolean suggest) {
        doSearch(keyword, suggest, true);
    }

    /**
     * A repeat of the in-flight keyword is ignored. A different keyword clears loading so
     * requestSearch is not blocked, and sendRequest cancels the older task. For example, while
     * "ab" is loading, typing "abc" cancels "ab" and sends "abc" with offset "0". batch is passed
     * on as requestSearch's first flag.
     */
    public void doSearch(String keyword, boolean suggest, boolean batch) {
        if (loading) {
            if (keyword != null && keyword.equals(this.keyword)) {
                return;
            }
        }

        this.suggest = suggest;
        ((SearchActivity)getContext()).showSearchResult();

        loading = false;
        this.keyword = keyword;
        if (adapter != null) {
            adapter.startSearch(keyword);
        }

        // When offline, no request is sent and the full-screen error replaces the empty hint.
        if (HttpUtils.isNetworkConnected(getContext().getApplicationContext())) {
            requestSearch(keyword, "0", batch);
        } else {
            emptyView.setVisibility(View.GONE);

            this.loadingManager.showError(R.drawable.state_error_bingbing, getStringById(R.string.text_loading_error));
        }
    }

    /**
     * Also passes first=true; the empty check in onSuccess still applies only when offset is "0".
     */
    public void loadPage(String keyword, String offset) {
        requestSearch(keyword, offset, true);
    }

    public void requestSearch(final String keyword, final String offset, final boolean first) {
        if (loading) {
            return;
        }
        // The full-screen spinner appears only while the adapter is empty, so paging keeps the
        // current rows on screen.
        if (adapter.getCount() <= 0) {
            emptyView.setVisibility(View.GONE);
            this.loadingManager.showLoading();
        }
        loading = true;
        adapter.onSearchError(keyword);
        sendRequest(keyword, offset, new ModelRequestListener<SearchInfo>() {
            @Override
            public void onAsyncResponse(SearchInfo response) {

            }

            @Override
            public void onResponse(SearchInfo response) {
                onSuccess(response);
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, SearchInfo response) {
                onError(error, errorCode, msg, response);
            }

            // A non-zero errno shows the error only for the first page, yet hasMore and offset are
            // still taken from that response.
            public void onSuccess(SearchInfo response) {
                loading = false;
                if (listView != null) {
                    listView.setFooterRefreshFinish();
                }
                loadingManager.hide();

                //if count > 0 empty view is invisible
                emptyView.setVisibility(View.GONE);
                if (response.errno() != 0) {
                    showFirstPageError(offset);
                } else {
                    // The empty hint shows only for a first-page search where all three lists are
                    // null or empty; for example, users=[], lives=null and publicrooms=[] shows
                    // it.
                    if ("0".equals(offset) && first) {
                        if ((response.users == null || response.users.size() == 0)
                                && (response.lives == null || response.lives.size() == 0)
                                && (response.publicrooms == null || response.publicrooms.size() == 0)) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    adapter.onSearchResult(response, keyword, offset);
                }
                hasMore = response.more;
                SearchPKResultView.this.offset = response.offset;
                // No more results marks the footer as finished; more results enables it and clears
                // the no-more mark left by an earlier keyword.
                if (!hasMore) {
                    if (listView != null) {
                        listView.setFooterRefreshNoMore(true);
                    }
                } else {
                    if (listView != null) {
                        listView.setFooterRefreshEnable(true);
                        listView.setFooterRefreshNoMore(false);
                    }
                }
            }

            // When the list is visible and the network has dropped, the adapter's load-more is
            // turned off so the footer stops retrying.
            public void onError(HttpError error, int errorCode, String msg, SearchInfo response) {
                loading = false;
                showFirstPageError(offset);
                listView.setFooterRefreshFinish();
                if (listView.getVisibility() == View.VISIBLE && !HttpUtils.isNetworkConnected(getContext().getApplicationContext())) {
                    adapter.disableLoadMore();
                }
            }
        });
    }

    /**
     * Only one search is in flight at a time: the previous task is cancelled before keyword,
     * offset and privacy=Y are posted, plus suggest=1 when the suggest flag is set.
     */
    private void sendRequest(String keywords, String offset, ModelRequestListener<SearchInfo> listener) {
        if (request != null) {
            request.cancel();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("keyword", keywords);
        params.put("offset", offset);
        params.put("privacy", "Y");

        if (this.suggest) {
            LivingLog.e(TAG, "suggest = " + suggest);
            params.put("suggest", "1");
        }

        ModelAdapterRequest<SearchInfo> modelRequest = new ModelAdapterRequest<>(1, HttpConstant.SEARCH.SEARCH_URL, listener);
        modelRequest.setParser(new SearchInfo.SearchInfoParser());
        modelRequest.setPostParameters(params);
        request = HttpClient.addRequest(modelRequest);
    }

    /**
     * Only a first-page failure replaces the screen with the error state; a failure on a later
     * page just ends the footer refresh.
     */
    private void showFirstPageError(String offset) {
        if ("0".equals(offset)) {
            emptyView.setVisibility(View.GONE);

            this.loadingManager.showError(R.drawable.state_error_bingbing, getStringById(R.string.text_loading_error));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    public String getKeyword() {
        return keyword;
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates the follow state for uid in the adapter's data; the list is not redrawn here (see
     * refreshList).
     */
    public void applyFilter(String uid, boolean isFollow) {
        if (adapter != null) {
            adapter.updateFollowState(uid, isFollow);
        }
    }

    public List<AnchorProomBean> getAnchorRooms() {
        return adapter.getPublicRooms();
    }

    public List<AuchorBean> getUsers() {
        return adapter.getUsers();
    }
}
