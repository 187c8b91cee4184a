/*
 * Shows keyword suggestions for the search box of the SearchActivity it is placed in, and casts
 * its context to that type. Text changes and refresh, after a 300 ms delay, both call
 * searchAssociates. For an empty keyword it clears the list and shows hot anchors. When offline it
 * shows an error page. Otherwise it cancels any pending request, asks the server for up to
 * defaultPageSize suggestions, fills the adapter and tells the activity to show associates. The
 * keywordAssociateChosen flag makes the next text change skip one lookup and hide the view
 * instead.
 */
package com.bralefen.search.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseView;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.SearchActivity;
import com.bralefen.search.SearchKeyInfo;
import com.bralefen.search.SearchKeyItemInfo;
import com.bralefen.search.SearchKeyResultAdapter;
import com.qihoo.livecloud.tools.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索-联想列表显示页
 */
public class SearchAssociatesView extends BaseView {

    private final String tag = SearchAssociatesView.class.getSimpleName();

    private RecyclerView keywordRecycler;

    private SearchKeyResultAdapter adapter;

    private HttpTask httpTask;

    /**
     * Sent as the string value of the "num" request parameter.
     */
    public final static String defaultPageSize = "10";

    /**
     * When true, the next onSearchTextChanged clears it and hides the view instead of searching.
     * An empty keyword in searchAssociates also clears it.
     */
    private boolean keywordAssociateChosen;

    public SearchAssociatesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        inflateLayout(R.layout.search_associates);
        initLoading((ViewGroup) findViewById(R.id.container));

        keywordRecycler = (RecyclerView) findViewById(R.id.recycler_keyword_associates);
        keywordRecycler.setItemAnimator(new DefaultItemAnimator());
        keywordRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new SearchKeyResultAdapter((SearchActivity) getContext());
        keywordRecycler.setAdapter(adapter);
        keywordRecycler.addItemDecoration(new SearchAssociatesDecoration());
    }

    @Override
    public void refresh() {
        super.refresh();
        Logger.d(tag, "refresh");

        //延迟300ms后按当前关键词刷新联想词列表
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The keyword is read when the delay ends, not when refresh was called, so edits
                // made during the 300 ms are used.
                searchAssociates(getSearchActivity().getKeyword(), defaultPageSize);
            }
        }, 300);
    }

    public void setOnItemClickListener(SearchKeyResultAdapter.OnItemClickLitener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setKeywordAssociateChosen(boolean keywordAssociateChosen) {
        this.keywordAssociateChosen = keywordAssociateChosen;
    }

    /**
     * Numbers the items from 1, so ["a","b"] becomes items ("a",1) and ("b",2). A null or empty
     * list leaves the adapter unchanged.
     */
    public void showKeywords(List<String> keywords) {
        if (keywords != null && keywords.size() > 0) {
            List<SearchKeyItemInfo> list = new ArrayList<SearchKeyItemInfo>();
            for (int i = 0; i < keywords.size(); i++) {
                SearchKeyItemInfo temp = new SearchKeyItemInfo(keywords.get(i), i + 1);
                list.add(temp);
            }
            adapter.updateData("", list);
        }
    }

    public void searchAssociates(final String keyword, String pagesize) {
        if (TextUtils.isEmpty(keyword)) {
            // Cancelling the pending request keeps a late response from refilling the list after
            // it has been cleared.
            if (httpTask != null) {
                httpTask.cancel();
            }
            keywordAssociateChosen = false;
            setVisibility(View.VISIBLE);
            adapter.updateData("", new ArrayList<SearchKeyItemInfo>());
            hideLoading();
            getSearchActivity().showHotAnchors();
            return;
        }
        // When offline, only the recycler is hidden and the error page shown; a request already in
        // flight is not cancelled here.
        if (!HttpUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            keywordRecycler.setVisibility(View.GONE);
            loadingManager.showError(R.drawable.state_error_bingbing, getResources().getString(R.string.text_loading_error));
            return;
        }

        // Only the latest request may deliver results, so a slower reply for an older keyword
        // cannot overwrite newer suggestions.
        if (httpTask != null) {
            httpTask.cancel();
        }
        ModelRequestListener<SearchKeyInfo> loadListener = new ModelRequestListener<SearchKeyInfo>() {
            @Override
            public void onAsyncResponse(SearchKeyInfo response) {
                onAsyncDone(response);
            }

            @Override
            public void onResponse(SearchKeyInfo response) {
                handleResult(response);
            }

            // A non-zero errno, a null result and an empty result all end in an empty list. The
            // activity's results are refreshed first, and the associates are shown in every case.
            public void handleResult(SearchKeyInfo response) {
                getSearchActivity().refreshResults();
                hideLoading();
                if (response.errno == 0) {
                    if (response.result != null && response.result.size() > 0) {
                        adapter.updateData(keyword, response.result);
                    } else {
                        adapter.updateData(keyword, new ArrayList<SearchKeyItemInfo>());
                    }
                } else {
                    adapter.updateData(keyword, new ArrayList<SearchKeyItemInfo>());
                }
                getSearchActivity().showAssociates();
                keywordRecycler.setVisibility(View.VISIBLE);
            }

            public void onAsyncDone(SearchKeyInfo response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SearchKeyInfo object) {
                handleError(error, errno, msg, object);
            }

            // On failure the list is emptied and the error page shown, but the associates view and
            // recycler are still made visible.
            public void handleError(HttpError error, int errno, String msg, SearchKeyInfo object) {
                adapter.updateData(keyword, new ArrayList<SearchKeyItemInfo>());
                loadingManager.showError(R.drawable.state_error_bingbing, getResources().getString(R.string.text_loading_error));
                getSearchActivity().showAssociates();
                keywordRecycler.setVisibility(View.VISIBLE);
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("word", keyword);
        params.put("num", pagesize);

        ModelRequest<SearchKeyInfo> request = new ModelRequest<SearchKeyInfo>(1, HttpConstant.SEARCH.ASSOCIATE, loadListener);
        request.addParams(params);
        httpTask = HttpClient.addRequest(request);
    }

    private SearchActivity getSearchActivity() {
        return (SearchActivity) getContext();
    }

    /**
     * The text is trimmed, so "  ab " queries "ab", and text made only of spaces takes the
     * empty-keyword path.
     */
    public void onSearchTextChanged(Editable s) {
        if (!keywordAssociateChosen) {
            searchAssociates(s.toString().trim(), defaultPageSize);
        } else {
            // The flag is used up by this one change, so the following change searches normally
            // again.
            keywordAssociateChosen = false;
            adapter.updateData("", new ArrayList<SearchKeyItemInfo>());
            setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        loadingManager.hide();
    }
}
