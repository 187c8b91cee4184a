/*
 * Search panel that shows either the history list or paged search results in one RefreshListView,
 * swapping adapters between the two. searchKeyword starts a new search at offset "0" and loadSongs
 * sends a request with the current offset. The callback either replaces or appends results, then
 * stores the next offset from the response. The loading flag allows one request at a time, and
 * clearing it in showHistory or a refresh makes a late response be ignored. initAdapters must run
 * before any search, history or refresh call, since both adapters are null until then.
 */
package com.bralefen.kmusic.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseView;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.MusicSearchHistoryAdapter;
import com.bralefen.kmusic.adapter.MusicSearchResultAdapter;
import com.bralefen.kmusic.bean.search.SearchBean;
import com.bralefen.kmusic.callback.KSearchMusicCallBack;
import com.bralefen.kmusic.fragment.SearchFragment;
import com.bralefen.network.HttpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

/**
 * 搜索界面
 * 
 */
public class MusicSearchView extends BaseView {
	private final String tag = MusicSearchView.class.getSimpleName();

	public View emptyView;

	private RefreshListView resultList;

	private MusicSearchResultAdapter resultAdapter;
	private MusicSearchHistoryAdapter historyAdapter;

	/**
	 * Last searched keyword, reused by retry and load-more.
	 */
	private String keyword;
	/**
	 * Offset of the next page as returned by the server. "0" means the first page, which decides
	 * between replace and append and whether errors are shown.
	 */
	private String offset = "0";
	private String liveId=null;
    /**
     * True while a request is out; the callbacks drop their result if it was cleared meanwhile.
     */
    public boolean loading;
	public MusicSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void init() {
		super.init();

		inflateLayout(R.layout.kmusic_search_result);
		initLoading((ViewGroup) findViewById(R.id.container));
		emptyView = findViewById(R.id.search_empty);

		resultList = (RefreshListView) findViewById(R.id.recycler_search_result);

        resultList.setHeaderRefreshEnable(false);
        resultList.setFooterRefreshEnable(false);

		resultList.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loading = false;
                loadSongs(keyword);
            }

            @Override
            public void onLoadMore() {
                if (!loading) {
                    loadSongs(keyword);
                }
            }
        });

        resultList.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadSongs(keyword);
            }
        });

	}

    @Override
    public void onRetry() {
        super.onRetry();
        searchKeyword(keyword);
    }

    public  void resetState(){
        loadingManager.hideLoading();
    }
	@NonNull
	private String getStringRes(int resId) {
		return getContext().getString(resId);
	}

	/**
	 * 保存历史搜索
	 * 
	 * @param name
	 */
	public void saveHistory(String name) {
		// Trimmed before storing, so blank or whitespace-only names are never added.
		name = name.trim();
		if (!TextUtils.isEmpty(name)) {
			historyAdapter.addHistory(name);
		}
	}

	/**
	 * 根据关键字搜索
	 * 
	 * @param keyword
	 *            关键字
	 */
	public void searchKeyword(String keyword) {
		// Ignored while a request is running, so a keyword entered during a load is dropped rather
		// than queued.
		if (loading) {
			return;
		}

		keyword = keyword.trim();
		resultList.setAdapter(resultAdapter);
		resultList.setHeaderRefreshEnable(false);
        resultList.setFooterRefreshEnable(true);

		this.keyword = keyword;
		// An empty keyword after trimming shows the empty state and clears old results without
		// sending any request.
		if (TextUtils.isEmpty(this.keyword)) {
			emptyView.setVisibility(View.VISIBLE);
			loadingManager.showEmpty();
			resultAdapter.clearResults();
			return;
		}else {
			emptyView.setVisibility(View.GONE);
		}

		
		// The offset is reset so the first page is requested and its result replaces the list.
		// When offline, both lists are cleared and the error state is shown instead.
		if (HttpUtils.isNetworkAvailable(getContext().getApplicationContext())) {
			offset="0";
			loadSongs(this.keyword);
		} else {
			resultAdapter.clearResults();
			historyAdapter.clearHistory();
			emptyView.setVisibility(View.GONE);
			loadingManager.showError(R.drawable.state_error_bingbing,
                    getStringRes(R.string.text_loading_error));
		}
		
	}

	/**
	 * 加载搜索结果
	 * 
	 * @param keyword
	 *            关键字
	 * 
	 */
	public void loadSongs(final String keyword) {
		if (loading) {
			return;
		}
		// The empty view is hidden only when no results are on screen yet.
		if(resultAdapter.getCount()<=0){
			emptyView.setVisibility(View.GONE);
		}
		loadingManager.showLoading();
		loading = true;

		KMusicManager.getInstance().searchMusic(keyword, offset, liveId, new KSearchMusicCallBack() {

            @Override
            public void onSuccess(SearchBean bean) {

                if (!loading) {
                    return;
                }

                loading = false;
                if (resultList != null) {
                    resultList.setFooterRefreshFinish();
                }

                loadingManager.hideLoading();
                if (bean.errno != 0) {
                    showLoadError();
                } else {
                    // offset still holds the value this request was sent with, because it is
                    // updated only at the end; a value other than "0" means a later page, which is
                    // appended.
                    if (!offset.equals("0")) {
                        resultAdapter.appendSearchResult(bean);
                    } else {

                        if (bean == null || bean.songs == null || bean.songs.size() <= 0) {
                            EventAgentWrapper.onEvent(getContext(), "k_nosongs", "keywords", keyword);
                            emptyView.setVisibility(View.VISIBLE);
							loadingManager.showEmpty();
                        } else {
                        	emptyView.setVisibility(View.GONE);
                        }
                        
                        resultAdapter.setSearchResult(bean, keyword);
                    }
                }

                // Load-more at the footer is enabled only while the response reports more results.
                if (bean.more) {
                    resultList.setFooterRefreshEnable(true);
                } else {
                    resultList.setFooterRefreshEnable(false);
                }

                // The next request continues from the offset in this response.
                offset = bean.offset;
            }

            @Override
            public void onFailure(int errorCode) {
                // Same guard as in onSuccess: a response that arrives after loading was cleared
                // changes nothing.
                if (!loading) {
                    return;
                }
                loading = false;
                showLoadError();
                resultList.setFooterRefreshFinish();
                if (resultList.getVisibility() == View.VISIBLE) {
                    HttpUtils.isNetworkAvailable(getContext().getApplicationContext());
                }
            }

        });
	}

	private void showLoadError() {
		// An error on a later page leaves the shown results in place; only a failed first page
		// replaces them with the error state.
		if (offset.equals("0")){
			resultAdapter.clearResults();
				emptyView.setVisibility(View.GONE);
				loadingManager.showError(R.drawable.state_error_bingbing,
						getStringRes(R.string.text_loading_error));
			
		}
	}

	public void refreshAdapter(){
		resultAdapter.notifyDataSetChanged();
	}
	public void initAdapters(SearchFragment fragment){
		resultAdapter = new MusicSearchResultAdapter(resultList,fragment);
		historyAdapter = new MusicSearchHistoryAdapter(fragment, this);
		showHistory();
	}
	public void setmLiveId(String liveId){
		this.liveId=liveId;
	}
	/**
	 * Resetting loading here makes any response still on its way be ignored by the callbacks.
	 */
	public void showHistory() {
		loadingManager.reset();
		loadingManager.hideLoading();
		emptyView.setVisibility(View.GONE);
		loading = false;
		resultList.setAdapter(historyAdapter);
		resultList.setHeaderRefreshEnable(false);
        resultList.setFooterRefreshEnable(false);
	}

}
