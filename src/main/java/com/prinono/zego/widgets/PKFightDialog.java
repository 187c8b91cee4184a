/*
 * Shows a full-screen dialog for choosing an opponent for a gift PK. It offers two horizontally
 * paged lists, recommended candidates and past fights, plus keyword search with a search history.
 * showForRelate stores the relate id and resets the dialog, which requests the first recommend
 * page. Each request callback stores its response and posts a message to the WeakHandler;
 * handleMessage then either draws the page into the selected tab's list or marks it pending. Each
 * list keeps its own offset, loading flag and pending flag. Picking an anchor from a list or from
 * the search results builds a SlaveLink, hands it to a GiftPkInviteConfirmDialog and dismisses
 * this dialog.
 */
package com.prinono.zego.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.FightAuthorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.env.AppEnvLite;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.PKCompetitionOptionsManager;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.pk.competition.views.PkDialogTopBar;
import com.bralefen.search.SearchKeyItemInfo;
import com.bralefen.search.SearchKeyResultAdapter;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TextViewWithFont;
import com.prinono.zego.bean.RecLinkBean;
import com.prinono.zego.lianmaipk.view.SearchPkHistoryAdapter;
import com.prinono.zego.lianmaipk.view.SearchPkHistoryView;
import com.prinono.zego.manager.RecentPKSearchManager;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 约战pk的dialog
public class PKFightDialog extends Dialog implements TextWatcher,
        View.OnClickListener,WeakHandler.IHandler,PkDialogTopBar.DialogTopbarCallback,
        SearchKeyResultAdapter.OnItemClickLitener,PKSelectUserListAdapter.PKUsersClickListener {
    /**
     * Message codes posted by the recommend and record request callbacks and dispatched in
     * handleMessage.
     */
    private static final int MSG_RECOMMEND_LOADED = 1011;
    private static final int MSG_RECORD_LOADED = 1012;

    private ImageView clearKeyIcon;
    private TextView recommendEmptyView;
    private TextView recordEmptyView;
    private TextViewWithFont searchButton;
    private EditTextWithFont keywordInput;
    private PKSelectUserListView recommendList;
    private PKSelectUserListView recordList;

    private Button startButton;

    private PKFightTabItem recommendTab;
    private PKFightTabItem recordTab;

    private WeakHandler handler;
    /**
     * Length of the untrimmed keyword, kept by onTextChanged. search() uses it to choose between
     * searching and cancelling, so input of only spaces counts as non-empty here.
     */
    private int inputLength;
    private PkDialogTopBar topBar;
    /**
     * Sent with every recommend and record request. showForRelate sets it before resetState starts
     * the first load.
     */
    private String relateId;

    private RecentPKSearchManager recentSearchManager;
    private PKCompetitionOptionsManager optionsManager;

    private RelativeLayout candidateLayout;
    private SearchPkHistoryView historyView;
    private RelativeLayout historyLayout;
    private RelativeLayout searchResultLayout;
    private RelativeLayout mainFightLayout;
    private TextView clearHistoryView;
    private TextView historyTitleView;
    private PKFightResultView fightResultView;
    private ProgressBar loadingBar;
    /**
     * Last response for each list. Null means nothing has arrived yet or the request failed
     * without a body; a non-null response whose isMore() is false stops further paging for that
     * list.
     */
    private RecLinkBean recommendLinks;
    private RecLinkBean recordLinks;

    /**
     * Offset of the next recommend page, taken from each successful response's getOffset(). If a
     * response reports 20, the next request starts at 20; a failure leaves it unchanged, so the
     * same page is asked for again.
     */
    private int recommendOffset;
    /**
     * True while a recommend request is in flight, so scroll and tab events cannot start
     * overlapping requests.
     */
    private boolean isRecommendLoading;
    /**
     * Set when a recommend page arrives while the record tab is shown. Clicking the recommend tab
     * consumes it by calling refreshLists.
     */
    private boolean recommendPending;
    private int recordOffset;
    private boolean isRecordLoading;
    private boolean recordPending;
    /**
     * Passed on to the confirm dialog in showInviteConfirm. It stays null unless setInviteListener
     * is called before an anchor is chosen.
     */
    private GiftPkInviteDialog.PKLinkInviteListener inviteListener;

    /**
     * The options request starts at construction, ahead of any choice, because showInviteConfirm
     * reads optionsManager.getOptions() when an anchor is picked.
     */
    public PKFightDialog(@NonNull Context context) {
        super(context, R.style.GiftPkDialog);
        handler = new WeakHandler(this);
        recentSearchManager = new RecentPKSearchManager();
        optionsManager = PKCompetitionOptionsManager.newInstance();
        optionsManager.requestOptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pk_fight);
        // 界面全屏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // ADJUST_NOTHING lets the soft keyboard overlay the full-screen layout instead of resizing
        // or panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        initViews();
        // Only the offsets are reset on dismiss; the loaded responses, flags and list contents
        // stay until the next showForRelate calls resetState(true).
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                recommendOffset = 0;
                recordOffset=0;
            }
        });
    }

    private void initViews() {
        loadingBar= (ProgressBar) findViewById(R.id.loading_progress_bar);

        recommendEmptyView = (TextView) findViewById(R.id.pk_user_empty);
        recordEmptyView = (TextView) findViewById(R.id.pk_user_record_empty);

        recommendList = (PKSelectUserListView) findViewById(R.id.pk_user_list);
        // Registers this dialog as the list's listener, which is how onSelectionChanged and
        // onInviteClick reach it.
        recommendList.setup(false, 1, this);
        recommendList.addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A next page is requested once scrolling settles. The list must be able to scroll
                // back toward its start, and no recommend request may be in flight; loadRecommend
                // itself stops when the last response said there is no more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.canScrollHorizontally(-1) && !isRecommendLoading) {
                        loadRecommend(false);
                    }
                }
            }
        });

        recordList = (PKSelectUserListView) findViewById(R.id.pk_user_record_list);
        recordList.setup(false, 1, this);
        recordList.addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Same paging trigger as the recommend list, guarded by the record list's own
                    // loading flag.
                    if (recyclerView.canScrollHorizontally(-1) && !isRecordLoading) {
                        loadRecord(false);
                    }
                }
            }
        });
        // 顶栏
        topBar = (PkDialogTopBar) findViewById(R.id.dialog_topbar);
        topBar.setTopbarCallback(this);
        topBar.showTitleIcon(false);
        topBar.setTitle("约战PK-礼物比拼");
        topBar.setBackVisible(true);
        topBar.setCloseVisible(false);
        // Tapping this right-hand text reaches onRightTextClick, which opens the award list.
        topBar.setRightText(StringUtils.getString(R.string.link_pk_income,new Object[0]));

        // 关键字输入
        keywordInput = (EditTextWithFont) findViewById(R.id.edit_keyword);
        keywordInput.addTextChangedListener(this);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A non-empty trimmed keyword is routed through the search button's click, so the
                // IME search key and the button share one path. An empty keyword shows a hint
                // toast and returns true to consume the action.
                if(EditorInfo.IME_ACTION_SEARCH == actionId) {
                    String keyword = keywordInput.getText().toString().trim();
                    if(!TextUtils.isEmpty(keyword)) {
                        searchButton.performClick();
                        return false;
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.search_page_hint, new Object[0]));
                        return true;
                    }
                }
                return false;
            }
        });
        // Tapping the input opens the history panel, but showHistory does nothing once the field
        // holds text.
        keywordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
            }
        });

        // 搜索按钮
        searchButton = (TextViewWithFont) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        // 搜索历史
        historyView = (SearchPkHistoryView) findViewById(R.id.search_pk_history_view);
        historyView.setOnItemClickListener(new SearchPkHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String historyItem) {
                // setText fires the TextWatcher synchronously, so inputLength is already non-zero
                // when search() checks it right after.
                keywordInput.setText(historyItem);
                search();
            }
        });

        clearHistoryView = (TextView) findViewById(R.id.clear_history);
        clearHistoryView.setOnClickListener(this);
        historyTitleView = (TextView) findViewById(R.id.text_history);
        clearKeyIcon=(ImageView)findViewById(R.id.clear_key_iv);
        clearKeyIcon.setOnClickListener(this);

        candidateLayout = (RelativeLayout) findViewById(R.id.rel_candidate);
        historyLayout = (RelativeLayout) findViewById(R.id.rel_history);
        searchResultLayout = (RelativeLayout) findViewById(R.id.rel_search_result);
        fightResultView = (PKFightResultView) findViewById(R.id.pk_fight_result_view);
        fightResultView.setErrorViewBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        fightResultView.setFigthClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result view puts the chosen FightAuthorBean in the clicked view's tag. The
                // link is built from it directly, so search results skip list selection and the
                // start button.
                FightAuthorBean item = (FightAuthorBean) v.getTag();
                SlaveLink link = new SlaveLink();
                link.author=item;
                link.liveid = item.liveid;

                // 完成选择，向邀请对话框传值
                showInviteConfirm(link);
            }
        });

        // 声明pk
        startButton = (Button) findViewById(R.id.btn_start_pk);
        startButton.setOnClickListener(this);


        recommendTab = (PKFightTabItem) findViewById(R.id.btn_recommend);
        recommendTab.setOnClickListener(this);
        recordTab = (PKFightTabItem) findViewById(R.id.btn_fight_record);
        recordTab.setOnClickListener(this);
        mainFightLayout= (RelativeLayout) findViewById(R.id.rel_main_fight);
        // A tap on the outer layout goes through onBackClick. It first leaves history or search,
        // and only dismisses from the candidate panel.
        mainFightLayout.setOnClickListener(this);
    }

    /**
     * Swaps the candidate and result panels for the history panel, but only while the input is
     * empty. The search button is shown and, with no text, is labelled cancel. With no saved
     * history the panel still opens, but its title and clear link are hidden.
     */
    private void showHistory() {
        if (TextUtils.isEmpty(keywordInput.getText().toString())) {
            searchButton.setVisibility(View.VISIBLE);
            candidateLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            List<String> matchHistory = recentSearchManager.getHistory();
            if (matchHistory != null && matchHistory.size() > 0) {
                historyView.setData(matchHistory);
                onHistoryShown();
                if (clearHistoryView != null) {
                    clearHistoryView.setVisibility(View.VISIBLE);
                }
                if (historyTitleView != null) {
                    historyTitleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (clearHistoryView != null) {
                    clearHistoryView.setVisibility(View.GONE);
                }
                if (historyTitleView != null) {
                    historyTitleView.setVisibility(View.GONE);
                }
            }
        }
    }
    public void onHistoryShown() {
    }
    @Override
    public void onItemClick(String nickName, int type, String id) {
    }
    @Override
    public void onItemLongClick(SearchKeyItemInfo item) {
    }

    /**
     * show() comes first because Dialog runs onCreate on its first show, and resetState needs the
     * views that initViews looks up.
     */
    public void showForRelate(String relateId) {
        super.show();
        this.relateId = relateId;
        resetState(true);
        hideKeyboard();
    }
    private void emptyPlaceholder() {
    }
    /**
     * With reEnter false, the method only returns to the candidate panel, clears the keyword and
     * hides the search button; loaded lists and paging state stay. With reEnter true, it also
     * drops both responses, zeroes offsets and flags, empties both lists, selects the recommend
     * tab and requests the first recommend page.
     */
    private void resetState(boolean reEnter) {
        // 选及主播唯一的视图，关键字清空，搜索按钮及搜索历史清空视图隐藏
        candidateLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.GONE);
        hideKeyboard();
        if (keywordInput != null) {
            // Clearing the text fires the watcher, which sets inputLength to 0, labels the button
            // cancel and hides the clear icon.
            keywordInput.setText("");
        }
        searchButton.setVisibility(View.GONE);
        if(!reEnter) {
            return;
        }
        // 置空数据源
        recommendLinks = null;
        recordLinks = null;
        recommendOffset = 0;
        isRecommendLoading = false;
        recommendPending = false;
        recordOffset = 0;
        isRecordLoading = false;
        recordPending = false;

        // 置空列表
        if (recommendList != null) {
            recommendList.clearData();
        }
        if (recordList != null) {
            recordList.clearData();
        }

        recommendTab.setSelected(true);
        recordTab.setSelected(false);
        recommendList.setVisibility(View.VISIBLE);
        recordList.setVisibility(View.GONE);

        // 置灰发起按钮
        startButton.setEnabled(false);
        // reEnter is always true here, since the false case returned above; with the offset just
        // zeroed this requests the first page.
        loadRecommend(reEnter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 载入搜索历史
        recentSearchManager.loadHistory();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 保存搜索历史
        recentSearchManager.saveHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_main_fight:
                // 点击空白区域，取消当前dialog
                onBackClick();
                break;
            // The start button is enabled only when the newly visible list has a selection.
            // onSelectionChanged clears the other list's selection, so at most one list holds one.
            case R.id.btn_recommend:// 切换至推荐tab
                recommendTab.setSelected(true);
                recordTab.setSelected(false);
                recommendList.setVisibility(View.VISIBLE);
                recordList.setVisibility(View.GONE);

                if (recommendList != null && recommendList.getSelectedItems().size() > 0) {
                    startButton.setEnabled(true);
                } else {
                    startButton.setEnabled(false);
                }
                // Draws a page that arrived while this tab was hidden, before asking for more.
                if (recommendPending) {
                    recommendPending = false;
                    refreshLists();
                }
                // If the last response said there are no more pages, this only shows the empty
                // text for an empty list. Otherwise it requests the page at the stored offset, so
                // each click on the tab can fetch a further page.
                loadRecommend(true);

                break;
            case R.id.btn_fight_record:// 切换至约战纪录tab
                recommendTab.setSelected(false);
                recordTab.setSelected(true);
                recommendList.setVisibility(View.GONE);
                recordList.setVisibility(View.VISIBLE);

                if (recordList != null && recordList.getSelectedItems().size() > 0) {
                    startButton.setEnabled(true);
                } else {
                    startButton.setEnabled(false);
                }
                if (recordPending) {
                    recordPending = false;
                    refreshLists();
                }
                loadRecord(true);
                break;
            case R.id.clear_history:// 清空历史
                clearSearchHistory();
                break;
            case R.id.btn_search:// 搜索或取消
                // search() both searches and cancels: with an empty input it falls back to
                // onBackClick.
                search();
                break;
            case R.id.clear_key_iv:// 清空关键字
                keywordInput.setText("");
                showHistory();
                // The keyboard is raised 200 ms later through the handler, after showHistory has
                // switched panels.
                showKeyboardDelayed();
                break;
            case R.id.btn_start_pk:// 开始约战，链接用户id
                List<SlaveLink> items = null;

                // Reads the selection from whichever tab is selected and invites only its first
                // selected item. With nothing selected the click does nothing.
                if (recommendTab.isSelectedItem()) {
                    items = recommendList.getSelectedItems();
                } else {
                    items = recordList.getSelectedItems();
                }
                if (items != null && items.size() > 0) {
                    SlaveLink linkData = items.get(0);
                    showInviteConfirm(linkData);
                }
                break;

        }
    }

    /**
     * Posts the player-chosen event, then opens the confirm dialog with the fetched options, the
     * chosen link and type 2. This dialog is dismissed afterwards, so the confirm dialog takes
     * over.
     */
    private void showInviteConfirm(SlaveLink linkData) {
        // 打点
        PkCompetitionUtils.postPlayerChosenEvent();
        // 跳转至邀请确认对话框
        GiftPkInviteConfirmDialog dialog = new GiftPkInviteConfirmDialog(getOwnerActivity());
        dialog.setInviteListener(inviteListener);
        dialog.setDataWithType(optionsManager.getOptions(), linkData, 2);
        dialog.show();
        dismiss();
    }

    public void setInviteListener(GiftPkInviteDialog.PKLinkInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence chars, int start, int before, int count) {
        // A null sequence counts as empty. The label switches between search and cancel so the
        // same button cancels when there is no text.
        if(chars != null) {
            inputLength = chars.length();
        } else {
            inputLength = 0;
        }
        if(inputLength > 0) {
            if(searchButton != null) {
                searchButton.setText(StringUtils.getString(R.string.search,new Object[0]));
            }
        } else {
            if(searchButton != null) {
                searchButton.setText(StringUtils.getString(R.string.cancel,new Object[0]));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // INVISIBLE rather than GONE keeps the clear icon's space, so the input does not shift as
        // text comes and goes.
        if(TextUtils.isEmpty(editable.toString())){
            clearKeyIcon.setVisibility(View.INVISIBLE);
        }else{
            clearKeyIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After clearing the stored history, the history view is asked to redraw and the title and
     * clear link are hidden, as showHistory does for an empty history.
     */
    private void clearSearchHistory() {
        if(recentSearchManager != null) {
            recentSearchManager.clearHistory();
        }
        if(historyView != null) {
            historyView.notifyDataChanged();
        }
        if(clearHistoryView != null) {
            clearHistoryView.setVisibility(View.GONE);
        }
        if (historyTitleView != null) {
            historyTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * 点击搜索按钮
     */
    private void search() {
        // The test uses the untrimmed length. For example, "  " passes here, switches to the
        // result panel, then fails the trimmed check below and gets a hint toast and the keyboard
        // again.
        if(inputLength > 0){
            // 显示搜索结果
            candidateLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.VISIBLE);
            // 执行搜索
            String keyword = keywordInput.getText().toString().trim();

            if(!TextUtils.isEmpty(keyword)) {
                Utils.hideSoftInput(getOwnerActivity(), keywordInput.getWindowToken());
                // 将搜索数据添加到搜索历史中
                recentSearchManager.addHistory(keyword);
                fightResultView.search(keyword);
            } else {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.search_page_hint, new Object[0]));
                Utils.showSoftInput((Context)getOwnerActivity(), keywordInput);
            }
        } else {
            // With no text the button acts as cancel. onBackClick returns to the candidate panel,
            // since history or search is showing here.
            onBackClick();
        }
    }
    public String getKeyword() {
        return keywordInput.getText().toString().trim();
    }

    private void showKeyboardDelayed() {
        // 延迟200毫秒弹出软键盘
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showSoftInput((Context) getOwnerActivity(), keywordInput);
            }

        }, 200);
    }
    private void hideKeyboard() {
        Utils.hideSoftInput(getOwnerActivity(), keywordInput.getWindowToken());
    }

    private String emptyRecommendMessage() {
        // Chooses between the no-candidates text and the no-network text from the current
        // connectivity, checked when the empty state is drawn.
        return NetworkUtils.isNetworkConnected(BaseApplication.getContext()) ?
                "暂无约战候选人" : "暂时无网络";
    }

    private String recordEmptyMessage() {
        return NetworkUtils.isNetworkConnected(BaseApplication.getContext()) ?
                "暂无约战记录" : "暂时无网络";
    }

    /**
     * 加载推荐列表
     */
    private void loadRecommend(boolean reload) {
        // Both empty texts are hidden first; the empty or filled state is decided later, here or
        // in refreshLists. The loading bar is shown only while the list has no items, so fetching
        // a further page does not cover rows already shown.
        recommendEmptyView.setVisibility(View.GONE);
        recordEmptyView.setVisibility(View.GONE);

        if(recommendList != null) {
            if(recommendList.getItemCount() <= 0) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // An in-flight request wins. This call only updates the loading bar, and that request's
        // callback will redraw.
        if(isRecommendLoading) {
            return;
        }
        // The flag is set before the last-page check and cleared on that path, so it stays set
        // only across a real request.
        isRecommendLoading = true;
        // The last response said no more pages, so no request is made. The empty text replaces the
        // loading bar only when the list has no items at all.
        if(recommendLinks != null && !recommendLinks.isMore()) {
            if(recommendList != null && recommendList.getItemCount() <= 0) {
                loadingBar.setVisibility(View.GONE);
                recommendEmptyView.setVisibility(View.VISIBLE);
                recommendEmptyView.setText(emptyRecommendMessage());
            }
            isRecommendLoading = false;
            return;
        }

        if(recommendList != null && recommendList.getItemCount() <= 0
                && loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // Requests the page at recommendOffset for relateId.
        LinkNetUtils.recommendLinkPk(relateId, recommendOffset, new ModelRequestListener<RecLinkBean>() {
            @Override
            public void onAsyncResponse(RecLinkBean response) {
            }
            @Override
            public void onFailure(HttpError error, final int error_code, String msg, final RecLinkBean response) {
                // On failure the response is still stored, but the offset does not move, so the
                // next call asks for the same page. If the stored response is null, the next call
                // is not treated as last-page and requests again.
                recommendLinks = response;
                isRecommendLoading = false;
                handler.sendEmptyMessage(MSG_RECOMMEND_LOADED);
            }
            @Override
            public void onResponse(final RecLinkBean response) {
                // The loading flag is cleared here, in the callback, so a new request can start
                // before handleMessage has drawn this page.
                recommendLinks = response;
                isRecommendLoading = false;
                recommendOffset = response.getOffset();
                handler.sendEmptyMessage(MSG_RECOMMEND_LOADED);
            }
        });
    }

    /**
     * Same flow as loadRecommend, for the fight-record list with its own response, offset and
     * flags. Both methods hide both empty texts and share one loading bar.
     */
    private void loadRecord(boolean reload) {
        recommendEmptyView.setVisibility(View.GONE);
        recordEmptyView.setVisibility(View.GONE);

        if(recordList != null) {
            if(recordList.getItemCount() <= 0) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }

        if(isRecordLoading){
            return;
        }
        isRecordLoading = true;
        if(recordLinks != null && !recordLinks.isMore()) {
            if(recordList != null && recordList.getItemCount() <= 0) {
                loadingBar.setVisibility(View.GONE);
                recordEmptyView.setVisibility(View.VISIBLE);
                recordEmptyView.setText(recordEmptyMessage());
            }
            isRecordLoading = false;
            return;
        }

        if(recordList != null && recordList.getItemCount() <= 0
                && loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        // Requests the record page at recordOffset for relateId.
        LinkNetUtils.getPkLog(relateId, recordOffset, new ModelRequestListener<RecLinkBean>() {
            @Override
            public void onAsyncResponse(RecLinkBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, RecLinkBean response) {
                recordLinks = response;
                isRecordLoading = false;
                handler.sendEmptyMessage(MSG_RECORD_LOADED);
            }

            @Override
            public void onResponse(RecLinkBean response) {
                // A successful page advances recordOffset; on failure above it stays, so the same
                // page is retried.
                recordLinks = response;
                isRecordLoading = false;
                recordOffset = response.getOffset();
                handler.sendEmptyMessage(MSG_RECORD_LOADED);
            }
        });
    }
    /**
     * The network callbacks post here, so list and view updates run on the handler's thread. Both
     * message types lead to the same refresh, except that a page arriving while the other tab is
     * selected waits until its own tab is selected again.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECOMMEND_LOADED:
                if (recommendTab.isSelectedItem()) {
                    refreshLists();
                } else {
                    recommendPending = true;
                }
                break;
            case MSG_RECORD_LOADED:
                if (recordTab.isSelectedItem()) {
                    refreshLists();
                } else {
                    recordPending = true;
                }
                break;
        }
    }

    /**
     * Renders only the tab that is selected now, whichever request finished. A page that arrives
     * while the other tab is selected is drawn when its own tab is selected again.
     */
    private void refreshLists() {
        // Starts from a neutral state by hiding the loading bar and both empty texts, then shows
        // the one state that fits the selected tab.
        if(loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
        if(recommendEmptyView != null) {
            recommendEmptyView.setVisibility(View.GONE);
        }
        if(recordEmptyView != null) {
            recordEmptyView.setVisibility(View.GONE);
        }

        if(recommendTab.isSelectedItem()) {
            // 推荐列表处理
            if(recommendLinks != null && recommendLinks.getList() != null
                    && recommendLinks.getList().size() > 0) {
                recommendList.setVisibility(View.VISIBLE);
                // A later page: mergeLinkLists removes from the response's list any link whose uid
                // is already shown or repeats earlier in the page, and only the rest is appended.
                // For example, shown uids A,B and a page B,C,C leave just C to add.
                if(recommendList.getItemCount() > 0) {
                    List<SlaveLink> listData = recommendList.getItems();
                    List<SlaveLink> moreData = recommendLinks.getList();

                    mergeLinkLists(listData, moreData);
                    recommendEmptyView.setVisibility(View.GONE);
                    recommendList.addData(moreData);
                } else {
                    // First page: repeats inside the page are removed by uid before the list is
                    // filled. If nothing is left, the empty text is shown.
                    List<SlaveLink> needData = recommendLinks.getList();
                    removeDuplicateLinks(needData);
                    if(needData == null || needData.size() == 0) {
                        recommendEmptyView.setVisibility(View.VISIBLE);
                        recommendEmptyView.setText(emptyRecommendMessage());
                    } else {
                        recommendEmptyView.setVisibility(View.GONE);
                    }
                    recommendList.setDatas(needData);
                }
            } else {
                // A response with no items leaves rows already shown in place. The empty text
                // appears only when the list has nothing.
                if (recommendList != null && recommendList.getItemCount() != 0) {
                } else {
                    recommendEmptyView.setVisibility(View.VISIBLE);
                    recommendEmptyView.setText(emptyRecommendMessage());
                }
            }
        } else {
            // 约战记录列表处理
            if(recordLinks != null && recordLinks.getList() != null
                    && recordLinks.getList().size() > 0) {
                recordList.setVisibility(View.VISIBLE);
                // Same merge or fill as the recommend branch, applied to the record list and its
                // response.
                if(recordList.getItemCount() > 0) {
                    List<SlaveLink> listData = recordList.getItems();
                    List<SlaveLink> moreData = recordLinks.getList();

                    mergeLinkLists(listData, moreData);
                    recordEmptyView.setVisibility(View.GONE);
                    recordList.addData(moreData);
                } else {
                    List<SlaveLink> needData = recordLinks.getList();
                    removeDuplicateLinks(needData);
                    if(needData == null || needData.size() == 0) {
                        recordEmptyView.setVisibility(View.VISIBLE);
                        recordEmptyView.setText(recordEmptyMessage());
                    } else {
                        recordEmptyView.setVisibility(View.GONE);
                    }
                    recordList.setDatas(needData);
                }
            } else {
                if (recordList != null && recordList.getItemCount() != 0) {
                } else {
                    recordEmptyView.setVisibility(View.VISIBLE);
                    recordEmptyView.setText(recordEmptyMessage());
                }
            }
        }
    }
    /**
     * Removes items from moreData in place, keeping listData as it is except when listData is
     * empty. Then all of moreData is copied into it unfiltered. The map is used as a set of seen
     * uids, all sharing one placeholder value. Links with a null author or an empty uid are never
     * removed.
     */
    public static void mergeLinkLists(List<SlaveLink> listData, List<SlaveLink> moreData) {
        if(listData == null || moreData == null
                || moreData.size() == 0) {
            return;
        }
        if(listData.size() == 0) {
            listData.addAll(moreData);
        } else {
            Map<String, Object> uidMap = new HashMap<>();
            Object placeholder = new Object();
            for(SlaveLink link: listData) {
                if(link != null && link.author != null
                        && !TextUtils.isEmpty(link.author.getUid())) {
                    uidMap.put(link.author.getUid(), placeholder);
                }
            }
            // New uids are added to the set as they are kept, so a uid repeated inside moreData
            // keeps only its first occurrence.
            Iterator<SlaveLink> itMore = moreData.iterator();
            while (itMore.hasNext()) {
                SlaveLink link = itMore.next();
                if(link != null && link.author != null
                        && !TextUtils.isEmpty(link.author.getUid())) {
                    String uid = link.author.getUid();
                    if(uidMap.containsKey(uid)) {
                        itMore.remove();
                    } else {
                        uidMap.put(uid, placeholder);
                    }
                }

            }
        }
    }

    /**
     * Keeps the first link for each uid and removes later ones in place. Only links with a null
     * author or null uid are exempt, so unlike mergeLinkLists, empty-string uids are also reduced
     * to one. For example, A,"",A,"" becomes A,"".
     */
    public static void removeDuplicateLinks(List<SlaveLink> moreData) {
        if(moreData == null || moreData.size() == 0) {
            return;
        }
        Iterator<SlaveLink> itMore = moreData.iterator();

        Map<String, Object> uidMap = new HashMap<>();
        Object placeholder = new Object();
        while (itMore.hasNext()) {
            SlaveLink link = itMore.next();
            if(link != null && link.author != null) {
                String uid = link.author.getUid();
                if(uid != null) {
                    if(uidMap.containsKey(uid)) {
                        itMore.remove();
                    } else {
                        uidMap.put(uid, placeholder);
                    }
                }

            }
        }
    }
    /**
     * 去除重复数据
     */
    private List<SlaveLink> removeRepeatedLinks(List<SlaveLink> moreData) {
        for (int i = 0; i < moreData.size() - 1; i++) {
            for (int j = i + 1; j < moreData.size(); j++) {
                if (moreData.get(j).equals(moreData.get(i))) {
                    moreData.remove(j);
                }
            }
        }
        return moreData;
    }

    @Override
    public void onSelectionChanged(int selectionCount) {
        // A selection in one list clears the other list's selection, so the start button, which
        // reads only the selected tab, never acts on a hidden choice. A count of 0 disables the
        // button again.
        if(selectionCount > 0) {
            startButton.setEnabled(true);
            if(recommendTab.isSelectedItem()) {
                if(recordList != null) {
                    recordList.clearSelection();
                }
            } else {
                if(recommendList != null) {
                    recommendList.clearSelection();
                }
            }
        } else {
            startButton.setEnabled(false);
        }
    }
    /** The list's invite row starts the fight with the selected anchor, as the start button does. */
    @Override
    public void onInviteClick() {
        onClick(startButton);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the top bar's back button.
        onBackClick();
    }
    @Override
    public void onBackClick() {
        // From history or search results, back returns to the candidate panel and keeps the loaded
        // lists. Only from the candidate panel does it hide the keyboard and dismiss.
        if(candidateLayout != null && candidateLayout.getVisibility() != View.VISIBLE) {
            resetState(false);
        } else {
            hideKeyboard();
            dismiss();
        }
    }
    @Override
    public void onRightTextClick() {
        // Opens the award list over the owner activity; this dialog stays open.
        PkCompetitionUtils.showAwardList(getOwnerActivity());
    }

    @Override
    public void onClearHistory() {
    }

    public void onSearchHistoryShown() {
    }
}
