/*
 * Shows paged search results for a keyword inside SearchActivity. doSearch, reached through
 * refresh or searchKeyword, resets the keyword and loads offset "0". A footer pull then calls
 * searchPage with the offset the server last returned, as long as hasMore is true. The loading
 * flag blocks a second page load while one is pending, except that doSearch clears it for a new
 * keyword. requestSearch cancels the previous HTTP task before sending. Responses feed
 * SearchPkResultAdapter, with an empty view for a first page with no hits and an error page for
 * first-page failures. It also holds group-chat widgets and an apply-to-join dialog whose request
 * callbacks do nothing once the view is detached.
 */
package com.bralefen.search.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseView;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.ApplyEnterGroupChatDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.SearchActivity;
import com.bralefen.search.SearchInfo;
import com.prinono.zego.lianmaipk.adapter.SearchPkResultAdapter;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.List;

public class SearchResultView extends BaseView {

    private final String tag = SearchResultView.class.getSimpleName();
    private RefreshListView resultList;
    private SearchPkResultAdapter adapter;
    /**
     * The paging cursor the server returned with the last response. It is passed back as the next
     * page's "offset"; "0" means the first page.
     */
    private String offset;
    /**
     * Copied from response.more after each response. Footer loads run only while it is true.
     */
    private boolean hasMore = false;
    private String keyword;
    /**
     * True from the moment loadResults sends a request until its response or failure arrives.
     */
    private boolean loading;
    public TextView emptyView;

    public LinearLayout groupChatLayout;
    private TextView groupIdView;
    private TextView groupNameView;
    private TextView groupOwnerView;
    private TextView applyEnterButton;
    private TextView announcementView;
    private ImageView groupChatIcon;
    private ApplyEnterGroupChatDialog applyDialog;
    private Context context;

    public boolean suggest;  //suggest=1使用

    /**
     * Set in onDetachedFromWindow and reset in init. The apply-request callbacks check it before
     * touching views.
     */
    private boolean detached;

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void init() {
        super.init();
        detached = false;

        inflateLayout(R.layout.search_result);
        initLoading((ViewGroup) findViewById(R.id.container));
        emptyView = (TextView) findViewById(R.id.search_empty);

        groupChatLayout = (LinearLayout) findViewById(R.id.search_group_chat_ll);
        groupIdView = (TextView) findViewById(R.id.search_group_chat_groupid);
        groupNameView = (TextView) findViewById(R.id.search_group_chat_name);
        groupOwnerView = (TextView) findViewById(R.id.search_group_chat_owner);
        applyEnterButton = (TextView) findViewById(R.id.search_apply_enter_group_chat);
        announcementView = (TextView) findViewById(R.id.search_group_chat_announcement);
        groupChatIcon = (ImageView) findViewById(R.id.search_group_chat_icon);

        resultList = (RefreshListView) findViewById(R.id.recycler_search_result);
        // The footer stays disabled until a response reports more pages; handleResult then enables
        // it.
        resultList.setHeaderRefreshEnable(false);
        resultList.setFooterRefreshEnable(false);
        resultList.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
            }

            @Override
            public void onFooterRefresh() {
                // Both checks are needed: a footer pull after the last page, or while a page is
                // still loading, does nothing.
                if (hasMore && !loading) {
                    searchPage(keyword, offset);
                }
            }
        });
        adapter = new SearchPkResultAdapter();
        resultList.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Re-runs the activity's current keyword with the last suggest value.
        searchKeyword(((SearchActivity) getContext()).getKeyword(), suggest);
    }

    public void hideLoading() {
        loadingManager.hide();
    }

    @NonNull
    private String getString2(int id) {
        return getContext().getString(id);
    }

    public void searchKeyword(String key, boolean suggest) {
        doSearch(key, suggest, true);
    }

    public void doSearch(String key, boolean suggest, boolean checkCache) {
        // A repeat of the keyword being loaded is ignored, so searching "abc" twice quickly sends
        // one request. A different keyword, or null, goes on.
        if (loading && key != null && key.equals(keyword)) {
            return;
        }

        this.suggest = suggest;
        ((SearchActivity) getContext()).showSearchResult();
        // Clearing loading lets loadResults below start even if a page of the previous keyword is
        // pending; requestSearch then cancels that task.
        loading = false;

        keyword = key;
        if (adapter != null) {
            adapter.startSearch(keyword);
        }
        if (HttpUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            // A new search always starts from the first page, whatever offset the last response
            // left.
            loadResults(keyword, "0", checkCache);
        } else {
            emptyView.setVisibility(View.GONE);
            loadingManager.showError(R.drawable.state_error_bingbing, getString2(R.string.text_loading_error));
        }
    }

    public void searchPage(String key, String offset) {
        loadResults(key, offset, true);
    }

    public void loadResults(final String keyword, final String offset, final boolean checkCache) {
        if (loading) {
            return;
        }

        // The full-page spinner appears only while the list is empty. Later pages load under the
        // existing rows through the footer.
        if (adapter.getCount() <= 0) {
            emptyView.setVisibility(View.GONE);
            loadingManager.showLoading();
        }
        loading = true;
        adapter.onSearchError(keyword);

        requestSearch(keyword, offset, new ModelRequestListener<SearchInfo>() {
            @Override
            public void onAsyncResponse(SearchInfo response) {
                onAsyncDone(response);
            }

            @Override
            public void onResponse(SearchInfo response) {
                handleResult(response);
            }

            public void handleResult(SearchInfo response) {
                loading = false;
                if (resultList != null) {
                    resultList.setFooterRefreshFinish();
                }
                loadingManager.hide();
                emptyView.setVisibility(View.GONE);

                if (response.errno() != 0) {
                    showLoadError(offset);
                } else {
                    // The empty view appears only for offset "0" with checkCache true, when users,
                    // lives and publicrooms are each null or empty. For example, users=[],
                    // lives=null and publicrooms=[] at offset "0" show it; the same response at a
                    // later offset does not.
                    if (("0".equals(offset) && checkCache) && (response.users == null || response.users.size() == 0) && (response.lives == null || response.lives.size() == 0) && (response.publicrooms == null || response.publicrooms.size() == 0)) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    adapter.onSearchResult(response, keyword, offset);
                }

                // Paging state is taken from the response even when errno is non-zero.
                hasMore = response.more;
                SearchResultView.this.offset = response.offset;

                if (!hasMore) {
                    if (resultList != null) {
                        resultList.setFooterRefreshNoMore(true);
                    }
                } else {
                    if (resultList != null) {
                        resultList.setFooterRefreshEnable(true);
                        resultList.setFooterRefreshNoMore(false);
                    }
                }
            }

            public void onAsyncDone(SearchInfo response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SearchInfo object) {
                handleError(error, errno, msg, object);
            }

            // The error page appears only for a first-page failure. adapter.disableLoadMore runs
            // only while the list is visible and the network is down.
            public void handleError(HttpError error, int errno, String msg, SearchInfo object) {
                // Clearing loading allows a retry. Offset and hasMore keep their values, so a
                // retried footer load asks for the same page.
                loading = false;
                showLoadError(offset);
                resultList.setFooterRefreshFinish();
                if (resultList.getVisibility() == View.VISIBLE
                        && !HttpUtils.isNetworkAvailable(getContext().getApplicationContext())) {
                    adapter.disableLoadMore();
                }
            }
        });
    }

    private HttpTask httpTask;

    /**
     * httpTask is also assigned by sendApplyRequest, so a search started while an apply request is
     * pending cancels that request.
     */
    private void requestSearch(String key, String offset, ModelRequestListener<SearchInfo> loadListener) {
        if (httpTask != null) {
            httpTask.cancel();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", key);
        params.put("offset", offset);
        params.put("privacy", "Y");
        // suggest=1 is sent only when the flag is true. Otherwise the parameter is left out
        // instead of being sent as "0".
        if (suggest) {
            LivingLog.e(tag, "suggest = " + suggest);
            params.put("suggest", "1");
        }

        ModelAdapterRequest<SearchInfo> request = new ModelAdapterRequest<SearchInfo>(1, HttpConstant.SEARCH.RESULT, loadListener);
        request.setParser(new SearchInfo.SearchInfoParser());
        request.addParams(params);
        httpTask = HttpClient.addRequest(request);
    }

    /**
     * Only a first-page failure replaces the view with the error page. A failed later page keeps
     * the rows already shown.
     */
    private void showLoadError(String offset) {
        if ("0".equals(offset)) {
            emptyView.setVisibility(View.GONE);
            loadingManager.showError(R.drawable.state_error_bingbing, getString2(R.string.text_loading_error));
        }
    }


    public String getKeyword() {
        return keyword;
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void updateAdapter(String param, boolean isFollowed) {
        if (adapter == null) {
            return;
        }
        adapter.updateFollowState(param, isFollowed);
    }

    public List<AnchorProomBean> getAnchorRooms() {
        return adapter.getPublicRooms();
    }

    public List<AuchorBean> getAnchors() {
        return adapter.getUsers();
    }

    /**
     * After each edit, shows the length of the dialog's content as its word count. applyDialog
     * must be non-null while the watcher is attached.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            applyDialog.wordCountView.setText(applyDialog.contentEdit.getText().length() + "");

        }
    };

    /**
     * When offline, only a toast appears. The dialog is built lazily and reused until onDismiss
     * clears the field, so the next call builds a fresh one. The watcher is attached on every
     * call.
     */
    private void showApplyDialog(final String groupId) {
        if (!HttpUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, context.getString(R.string.network_disabled));
            return;
        }

        if (applyDialog == null) {
            applyDialog = new ApplyEnterGroupChatDialog(context);
        }
        applyDialog.contentEdit.addTextChangedListener(textWatcher);
        applyDialog.setTitle(context.getString(R.string.bralefen_apply_enter_group_chat_validate_msg));
        applyDialog.setSureText(context.getString(R.string.bralefen_apply_enter_group_chat));
        applyDialog.show();
        applyDialog.setDismissListener(new ApplyEnterGroupChatDialog.DismissListener() {

            @Override
            public void onSure() {
                // sendApplyRequest reads the comment from applyDialog, so it has to run while the
                // field still holds the dialog.
                sendApplyRequest(groupId);
            }

            @Override
            public void onDismiss(Object object) {
                applyDialog = null;
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void sendApplyRequest(String groupId) {
        ModelRequestListener<BaseBean> requestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
                onAsyncDone(response);
            }

            @Override
            public void onResponse(BaseBean response) {
                handleResult(response);
            }

            public void handleResult(BaseBean response) {
                // A reply that arrives after detachment is dropped, so no hidden view is touched.
                if (detached) {
                    return;
                }
                // On success the apply button is hidden. On failure it is shown again so the user
                // can retry.
                applyEnterButton.setVisibility(View.GONE);
                ToastUtils.showToast(BaseApplication.getContext(),
                        StringUtils.getString(R.string.search_apply_sent));
            }

            public void onAsyncDone(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean object) {
                handleError(error, errno, msg, object);
            }

            public void handleError(HttpError error, int errno, String msg, BaseBean object) {
                if (detached) {
                    return;
                }
                applyEnterButton.setVisibility(View.VISIBLE);
                // An errno of -1 shows the network-disabled text. Any other failure shows the
                // server's message as it is.
                if (errno == -1) {
                    ToastUtils.showToastById(BaseApplication.getContext(),
                            R.string.network_disabled);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupid", groupId);
        params.put("comment", applyDialog.contentEdit.getText().toString());
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(1, HttpConstant.GroupChat.APPLY_ENTER, requestListener);
        request.addParams(params);
        httpTask = HttpClient.addRequest(request);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }
}
