/*
 * Search screen that shows saved search history as tags, runs a keyword search against the server
 * and lists the grouped results. initView finds the views and builds the no-data and network-error
 * placeholders, and initData uses those views, so it must run after initView. initData then loads
 * the history and wires the listeners. The history tag tap, the keyboard search action, the Mx
 * click and the retry button all call searchKeyword, which trims the input, records it in history
 * and calls startSearch; the async callback then fills the result list through showSearchResult.
 * mKeyword holds the last searched text, and the result section buttons pass it to the full list
 * screens.
 */
package com.bralefen.yuewan.chatpager;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qihoo.qchatkit.common.KeyboardUtil;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.builder.TipDialogBuilder;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.plugin.PluginDebug;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.adapter.SearchRecordPageAdapter;
import com.bralefen.yuewan.adapter.SearchResultPageAdapter;
import com.bralefen.yuewan.bean.SearchKeywordResultBean;
import com.bralefen.yuewan.bean.SearchResultMultiple;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.flowmanager.FlowLayoutManager;
import com.bralefen.yuewan.view.flowmanager.SpaceItemDecoration;
import com.lidroid.xutils.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchPageAct extends BaseActivityNew {

    private ConstraintLayout mRecordContent;
    private RecyclerView mResultRecycview;
    private EditText mEditText;
    private RecyclerView mRecordRecycview;

    /**
     * Search history, newest first. The same list instance is handed to the record adapter and
     * saved through UserUtils after every change; recordSearchData keeps it at 10 entries or
     * fewer.
     */
    private List<String> mRecordList = new ArrayList<>();
    /**
     * Reused for every result set: showSearchResult clears it and refills it, then hands it to the
     * result adapter.
     */
    private List<SearchResultMultiple> mSearchResultMultiple = new ArrayList<>();
    private SearchRecordPageAdapter mSearchRecordPageAdapter;
    private SearchResultPageAdapter mSearchResultPageAdapter;
    /**
     * Placeholder shown by the result adapter when there are no results; startSearch puts it back
     * after a failure may have swapped in mNetWorkErro.
     */
    private View notDataView;

    /**
     * Error placeholder whose retry button reruns searchKeyword; it becomes the result adapter's
     * empty view only in one branch of onFailure.
     */
    private PlaceHolderView mNetWorkErro;
    /**
     * Last searched keyword, set at the start of searchKeyword, also when the input is empty. The
     * result section buttons use it, not the current text in the EditText.
     */
    private String mKeyword;
    private ImageView mClearTextIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchPageAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchPageAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchPageAct", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchPageAct", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public int getLayoutId() {
        return R.layout.gH;
    }

    @Override
    public void initView() {
        EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_search_click");
        mRecordContent = findViewById(R.id.Mt);
        mResultRecycview = findViewById(R.id.Mu);
        mEditText = findViewById(R.id.Mw);
        mRecordRecycview = findViewById(R.id.Mv);
        mClearTextIv = findViewById(R.id.Mr);
        mClearTextIv.setOnClickListener(this);
        findViewById(R.id.Ms).setOnClickListener(this);
        findViewById(R.id.Mq).setOnClickListener(this);
        findViewById(R.id.Mx).setOnClickListener(this);

        // Inflated with the result list's parent so layout params resolve, but attachToRoot is
        // false because the adapter attaches it as its empty view.
        notDataView = getLayoutInflater().inflate(R.layout.gd, (ViewGroup) mResultRecycview.getParent(), false);
        TextView textView = (TextView) notDataView.findViewById(R.id.UO);
        ImageView noDataImg = (ImageView) notDataView.findViewById(R.id.tH);
        noDataImg.setImageResource(R.drawable.ly);
        String noDataStr = StringUtilsLite.getAppString(R.string.nT);
        textView.setText(noDataStr);

        mNetWorkErro = PlaceHolderView.createErrorView(this);
        // The retry button is made visible and wired to searchKeyword, which reads the EditText
        // again, so a retry searches whatever text is there now.
        mNetWorkErro.getRetry().setVisibility(View.VISIBLE);
        mNetWorkErro.getRetry().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKeyword();
            }
        });
        // Focuses the input and opens the keyboard after a short delay, so the user can type as
        // soon as the screen opens.
        showKeyBoard(mEditText);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchPageAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void initData() {
        List<String> dataList = UserUtils.getSearchHistory(String.class);
        if (dataList != null && dataList.size() > 0) {
            mRecordList.addAll(dataList);
        }
        // INVISIBLE rather than GONE, so the history area keeps its space while it is empty.
        mRecordContent.setVisibility(mRecordList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        FlowLayoutManager mManager = new FlowLayoutManager();
        mRecordRecycview.addItemDecoration(new SpaceItemDecoration(10));
        mRecordRecycview.setLayoutManager(mManager);
        mResultRecycview.setLayoutManager(new LinearLayoutManager(this));

        mSearchRecordPageAdapter = new SearchRecordPageAdapter(mRecordList);
        mSearchResultPageAdapter = new SearchResultPageAdapter();
        mRecordRecycview.setAdapter(mSearchRecordPageAdapter);
        mResultRecycview.setAdapter(mSearchResultPageAdapter);
        // The empty view is set before any search, so the result list shows the no-data
        // placeholder until results arrive.
        mSearchResultPageAdapter.setEmptyView(notDataView);

        mSearchRecordPageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped entry is written into the EditText first, because searchKeyword reads
                // its keyword from there and not from the tapped item.
                String data = (String) adapter.getData().get(position);
                mEditText.setText(data);
                searchKeyword();
                EventAgentWrapper.onEvent(AppEnv.getAppContext(), UserUtils.isLoggedIn() ? "pelmevio_search_click_history" : "pelmevio_search_click_history_tourist");
            }
        });

        mSearchResultPageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Each section button opens the full list for its section with mKeyword, the term
                // of the last search.
                switch (view.getId()) {
                    case R.id.Mh:
                        SearchChatRoomListAct.startToActivity(mKeyword);
                        break;
                    case R.id.Ml:
                        SearchUserListAct.startToActivity(mKeyword);
                        break;
                    case R.id.Mj:
                        SearchRoomListAct.startToActivity(mKeyword);
                        break;
                }
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so "  " keeps the clear icon hidden.
                mClearTextIv.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only the IME search action by returning true; any other action returns
                // false and falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKeyword();
                    EventAgentWrapper.onEvent(AppEnv.getAppContext(), UserUtils.isLoggedIn() ? "pelmevio_search_execute" : "pelmevio_search_execute_tourist");
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.Ms:
                KeyboardUtil.hideKeyboard(this, mEditText);
                break;
            case R.id.Mx:
                // If the trimmed input ends with one of two marker suffixes, a preference flag is
                // set or removed (removal also calls PluginDebug.closeDebug) and a toast is shown;
                // the search below still runs with the full text.
                String keyword = mEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    if (keyword.endsWith("testonon")) {
                        PreferenceCacheManager.putInt("key_watches_debug_switch_506", 1);
                        ToastUtils.showToastText(this,"退出重新进入，开启测试环境");
                    } else if (keyword.endsWith("testoffoff")) {
                        PreferenceCacheManager.remove("key_watches_debug_switch_506");
                        PluginDebug.closeDebug();
                        ToastUtils.showToastText(this,"退出重新进入，开启正式环境");
                    }
                }
                searchKeyword();
                EventAgentWrapper.onEvent(AppEnv.getAppContext(), UserUtils.isLoggedIn() ? "pelmevio_search_execute" : "pelmevio_search_execute_tourist");
                break;
            case R.id.Mq:
                // Asks for confirmation before wiping history; only onCLickOk changes state, and
                // dismissing or cancelling leaves the list as it was.
                TipDialogBuilder.newBuilder(this)
                        .setTitleText("确认删除全部搜索记录？")
                        .setMessageText("")
                        .setCancelText(StringUtils.getFormattedString(R.string.ra))
                        .setOkText(StringUtils.getFormattedString(R.string.qZ))
                        .setDismissListener(new CustomDialogNew.DismissListener() {
                            @Override
                            public void Trigger(Object obj) {

                            }

                            @Override
                            public void onBackPressed() {

                            }

                            @Override
                            public void onCLickOk() {
                                mRecordList.clear();
                                // Saves the emptied list so the stored history is cleared too, not
                                // just the one on screen.
                                UserUtils.saveSearchHistory(mRecordList);
                                mSearchRecordPageAdapter.setNewData(mRecordList);
                                mRecordContent.setVisibility(mRecordList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                                // After the history area hides, the keyboard is shown again so the
                                // user can type a new search.
                                showKeyBoard(mEditText);
                            }

                            @Override
                            public void onClickCancel() {
                            }
                        })
                        .build()
                        .show();
                break;
            case R.id.Mr:
                mEditText.setText("");
                // Clears the remembered keyword as well. The history area is hidden and the result
                // list stays visible with whatever it last held.
                mKeyword = "";
                mRecordContent.setVisibility(View.INVISIBLE);
                mResultRecycview.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    private void searchKeyword() {
        // Assigned before the emptiness check, so an empty submit still replaces the previous
        // keyword with "".
        mKeyword = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mKeyword)) {
            ToastUtils.showToastText(this, "请输入搜索内容");
            return;
        }
        // Puts the cursor at the trimmed length; for "abc" that is index 3, the end of the text.
        mEditText.setSelection(mEditText.getText().toString().trim().length());
        recordSearchData(mKeyword);
        startSearch(mKeyword);
    }

    private void recordSearchData(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Moves a repeat to the front instead of duplicating it: with [a, b, c], searching b gives
        // [b, a, c].
        if (mRecordList.contains(keyword)) {
            mRecordList.remove(mRecordList.indexOf(keyword));
        }
        mRecordList.add(0, keyword);
        // At most one entry can be over the limit, because a duplicate is removed before the add.
        // With 10 entries plus a new keyword there are 11, and index 10, the oldest, is dropped.
        if (mRecordList.size() > 10) {
            mRecordList.remove(10);
        }
        mSearchRecordPageAdapter.setNewData(mRecordList);
        UserUtils.saveSearchHistory(mRecordList);
    }

    private void startSearch(final String keyword) {
        // showLoading is paired with dismissLoading in both onResponse and onFailure;
        // onAsyncResponse does nothing.
        showLoading();
        HttpNetHelper.searchKeyword(keyword, new ModelRequestListener<SearchKeywordResultBean>() {
            @Override
            public void onResponse(SearchKeywordResultBean result) {
                dismissLoading();
                if (mSearchResultPageAdapter!=null){
                    mSearchResultPageAdapter.setKeyWord(keyword);
                    // The empty view is restored because an earlier failure may have replaced it
                    // with the network-error placeholder.
                    mSearchResultPageAdapter.setEmptyView(notDataView);
                }
                showSearchResult(result);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, SearchKeywordResultBean result) {
                // Clears the result list first so that the empty view chosen below is the one
                // shown.
                showSearchResult(null);
                dismissLoading();
                // When NetworkUtils.b returns false, the retry placeholder and a fixed toast are
                // shown; otherwise the no-data view and the server's errmsg are shown.
                if (!NetworkUtils.b(SearchPageAct.this)) {
                    mSearchResultPageAdapter.setEmptyView(mNetWorkErro);
                    ToastUtils.showToastText(SearchPageAct.this, "网络不给力");
                } else {
                    mSearchResultPageAdapter.setEmptyView(notDataView);
                    ToastUtils.showToastText(SearchPageAct.this, errmsg);
                }
            }

            @Override
            public void onAsyncResponse(SearchKeywordResultBean result) {
            }
        });
    }

    private void showSearchResult(SearchKeywordResultBean result) {
        // Whatever the outcome, the history area is hidden and the result list is shown.
        mRecordContent.setVisibility(View.INVISIBLE);
        mResultRecycview.setVisibility(View.VISIBLE);
        mSearchResultMultiple.clear();
        if (result != null) {
            SearchKeywordResultBean.UserBean user = result.getUser();
            SearchKeywordResultBean.RoomBean room = result.getRoom();
            SearchKeywordResultBean.RoomBean personal_room = result.getPersonal_room();
            // A section is added only if its list is non-empty, in the order room, personal_room,
            // user, with type numbers 2, 3 and 1 passed to SearchResultMultiple. If none qualify,
            // the list stays empty and the adapter shows its empty view.
            if (room != null && room.getList()!=null && room.getList().size() > 0) {
                mSearchResultMultiple.add(new SearchResultMultiple(room, 2));
            }
            if (personal_room != null && personal_room.getList()!=null && personal_room.getList().size() > 0) {
                mSearchResultMultiple.add(new SearchResultMultiple(personal_room, 3));
            }
            if (user != null && user.getList()!=null && user.getList().size() > 0) {
                mSearchResultMultiple.add(new SearchResultMultiple(user, 1));
            }
        }
        mSearchResultPageAdapter.setNewData(mSearchResultMultiple);
    }

    /**
     * 延时弹出软键盘
     *
     * @param editText 需要获取焦点的editText
     */
    public static void showKeyBoard(final EditText editText) {
        // A null EditText is ignored.
        if (editText != null) {
            // 设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // 请求获得焦点
            editText.requestFocus();
            // 调用系统输入法
            final Timer timer = new Timer();
            // Runs once after 300 ms on the Timer's own background thread, giving the focus
            // request time to take effect. timer.cancel then lets that thread end, and any
            // exception is only printed.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        InputMethodManager inputManager =
                                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timer.cancel();
                }
            }, 300);
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchPageAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchPageAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchPageAct", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchPageAct", "onStart", false);
    }
}
