/*
 * Shows the user's MV list with a header, and switches between the list, empty and error states.
 * Every onResume leaves edit mode and reloads the list. The right top-bar button toggles edit
 * mode. While editing, the adapter's selection-count callback rewires the left button between
 * select-all and deselect-all, and a blank 45dp footer is added to the list. Confirmed deletions
 * remove the selected rows from the adapter straight away, and the whole list is reloaded only if
 * the server call fails.
 */
package com.bralefen.kmusic.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.MusicMVAdapter;
import com.bralefen.kmusic.bean.mvdb.MVAdapterBean;
import com.bralefen.kmusic.callback.KMVDeleteCallBack;
import com.bralefen.kmusic.callback.KMVonSelectListener;
import com.bralefen.kmusic.callback.MVDataCallBack;
import com.bralefen.kmusic.view.MVHeadView;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;

import java.util.Collections;
import java.util.List;

/**
 * Lists the user's own MVs. MODE_NORMAL is browsing and MODE_SELECT is editing, where rows can be
 * selected and deleted. The top-left button is Back while browsing and select-all or deselect-all
 * while editing.
 */
public class MyMusicMVActivity extends BaseActivity {

    public static final String TAG = "MyMusicMVActivity";

    //顶部bar
    public TopBarView topBar;

    /**
     * Added as a list header only while the list has rows. showEmpty removes it and showList adds
     * it back, and headerAdded stops it from being added twice.
     */
    private MVHeadView headView = null;

    //MV列表
    private RefreshAbsListView listView = null;

    //下一次请求的位置
    private String cursor = "0";

    //空页面
    private ViewEmpty emptyView = null;

    private MusicMVAdapter adapter = null;

    private View errorView;
    private View loadingView;

    //已选择的歌曲数目
    private TextView countText = null;

    //选择歌曲之后的删除
    private View deleteView;

    //已选择的数目
    private int selectedCount = 0;

    //防止footerview重复加入
    private boolean footerAdded = false;

    //防止headerview重复加入
    private boolean headerAdded = false;

    //标识当前请求状态
    private boolean isRequesting;

    private boolean hasLoaded;

    /**
     * Blank spacer created once, on the first addFooter call, and reused each time edit mode is
     * entered again.
     */
    private View footerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kmusic_mv_layout);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a selection made before leaving the screen is dropped and the
        // list is fetched again from the server.
        exitEditMode();
        loadData();
    }

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        // The left button loses its back-arrow drawable and becomes select-all.
        // onSelectCountChanged later swaps it to deselect-all once every row is chosen.
        adapter.setMode(MusicMVAdapter.MODE_SELECT);
        topBar.rightButton.setText(StringUtils.getString(R.string.music_cancel, new Object[0]));
        deleteView.setVisibility(View.VISIBLE);
        topBar.leftButton.setTextSize(16);
        KMusicManager.getInstance();
        topBar.leftButton.setPadding(KMusicManager.dipToPx(6),0,0,0);
        topBar.leftButton.setText(StringUtils.getString(R.string.select, new Object[0]));
        topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectAll();
            }
        });
        // The footer exists only while the delete bar is visible, and exitEditMode removes it
        // again.
        addFooter();
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // The adapter's selection is cleared before the mode goes back to normal, and the count
        // text below is reset to 0 to match.
        adapter.exitSelectMode();
        adapter.setMode(MusicMVAdapter.MODE_NORMAL);
        topBar.rightButton.setText(StringUtils.getString(R.string.music_edit, new Object[0]));
        // INVISIBLE rather than GONE keeps the delete bar's space reserved in the layout.
        deleteView.setVisibility(View.INVISIBLE);
        countText.setText(getResources().getString(R.string.music_mv_delete_txt, "0"));
        removeFooter();
        topBar.leftButton.setText("");
        topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_selector_black,0,0,0);
        KMusicManager.getInstance();
        topBar.leftButton.setPadding(KMusicManager.dipToPx(6),0,0,0);
        // Restores Back on the left button, replacing the select-all or deselect-all listener set
        // while editing.
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * 初始化view
     *
     */
    private void initView() {
        listView = (RefreshAbsListView) findViewById(R.id.recycler_mv_result);
        topBar = (TopBarView) findViewById(R.id.mv_fragment_topbar);
        countText = (TextView) findViewById(R.id.txt_count);
        deleteView = findViewById(R.id.txt_delete_view);
        errorView = findViewById(R.id.error_view);
        emptyView = (ViewEmpty) findViewById(R.id.empty_view);
        loadingView = findViewById(R.id.loading_view);
        emptyView.setEmptyText(StringUtils.getString(R.string.music_no_video_go_sing, new Object[0]));
        emptyView.setJumpBtnText(StringUtils.getString(R.string.music_go_living, new Object[0]));
        emptyView.showJumpBtn();
        // The empty state offers a button that opens the live-prepare screen.
        emptyView.jump_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrepareLiveActivity.launch(MyMusicMVActivity.this,"JUMP_LIVE",null,true);
            }
        });
        // Pull-to-refresh is off at both ends, so the list reloads only through onResume or a
        // failed delete.
        listView.setFooterRefreshEnable(false);
        listView.setHeaderRefreshEnable(false);

        topBar.titleView.setText(StringUtils.getString(R.string.music_my_k_mv, new Object[0]));
        topBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getMode() == MusicMVAdapter.MODE_NORMAL) {
                    enterEditMode();
                } else {
                    exitEditMode();
                }
                // Reset in both directions: a new edit session starts with nothing selected, and
                // leaving it clears the adapter's selection.
                selectedCount = 0;
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a tap on delete does nothing and no dialog opens.
                if (selectedCount == 0) {
                    return;
                }
                final CustomBottomDialog dialog = new CustomBottomDialog(MyMusicMVActivity.this);
                dialog.setSubtitleText(getResources().getString(R.string.kmusic_music_delete_tips,selectedCount));
                dialog.setNegativeText(StringUtils.getString(R.string.music_cancel, new Object[0]));
                dialog.setPositiveText(StringUtils.getString(R.string.music_delete, new Object[0]));
                dialog.show();
                dialog.setDismissListener(new CustomBottomDialog.DismissListener() {
                    @Override
                    public void onConfirm() {
                        // The selected rows are read and sent here, but they are removed locally
                        // right after, without waiting for the reply. On success only the empty
                        // check remains. On failure the full list is reloaded from the server,
                        // which brings the removed rows back.
                        KMusicManager.getInstance().deleteMvs(adapter.getSelectedMvs(), new KMVDeleteCallBack() {
                            @Override
                            public void onSuccess() {
                                List<MVAdapterBean> list = adapter.getMvList();
                                if (list == null || list.size() == 0) {
                                    showEmpty();
                                }
                            }

                            @Override
                            public void onFailure() {
                                loadData();
                            }
                        });
                        // Must follow the getSelectedMvs call above. exitEditMode then clears the
                        // selection, hides the delete bar and drops the footer.
                        adapter.removeSelectedMvs();
                        exitEditMode();
                        selectedCount = 0;
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDismissed(Object obj) {

                    }
                });
            }
        });

        // The listeners above read the adapter field when clicked, not when attached, so the
        // adapter only has to exist before the first click.
        adapter = new MusicMVAdapter(MyMusicMVActivity.this);
        listView.setAdapter(adapter);
        adapter.setSelectListener(new KMVonSelectListener() {
            @Override
            public void onSelectCountChanged(int count) {
                // count is the new number of selected rows. When it equals the adapter count (3 of 3,
                // say), the left button becomes deselect-all; otherwise it offers select-all.
                selectedCount = count;
                if (selectedCount == adapter.getCount()) {
                    topBar.leftButton.setText(StringUtils.getString(R.string.music_cancel_select, new Object[0]));
                    topBar.leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.deselectAll();
                        }
                    });
                } else {
                    topBar.leftButton.setText(StringUtils.getString(R.string.select, new Object[0]));
                    topBar.leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.selectAll();
                        }
                    });
                }
                // The count is passed as a string into the delete-text resource, for example "3"
                // for three selected rows.
                countText.setText(getResources().getString(R.string.music_mv_delete_txt, count + ""));
            }
        });

        // Puts the top bar, delete bar and footer into browsing state before the first onResume,
        // which calls exitEditMode again.
        exitEditMode();
    }

    /**
     * 添加footer
     */
    private void addFooter() {
        if (footerAdded) {
            return;
        }
        if (footerView == null) {
            footerView = new View(this);
            // ListView header and footer children take AbsListView.LayoutParams. The height is
            // 45dp converted by dpToPx, for example 90px at density 2.0.
            footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(45)));
        }
        listView.addFooterView(footerView);
        footerAdded = true;
    }

    /**
     * 移除创建的footer
     */
    private void removeFooter() {
        if (footerAdded && footerView != null) {
            listView.removeFooterView(footerView);
            footerAdded = false;
        }
    }

    /**
     * dp转像素
     */
    private int dpToPx(int dp) {
        // applyDimension multiplies dp by the display density and the cast truncates: 45dp at
        // density 2.75 gives 123.75, returned as 123.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.getContext().getResources().getDisplayMetrics());
    }

    private void loadData() {
        requestMVList();
    }

    private void requestMVList() {
        // A call made while isRequesting is true returns without starting a request.
        if (isRequesting) {
            return;
        }

        isRequesting = true;
        KMusicManager.getInstance().loadMvList(new MVDataCallBack() {
            @Override
            public void onSuccess(List<MVAdapterBean> mvAdapterBeen) {

                // A null or empty result goes to showEmpty, which also removes the header and
                // hides the edit button.
                if (mvAdapterBeen == null || mvAdapterBeen.size() == 0) {
                    showEmpty();
                } else {
                    // Reversed in place before it reaches the adapter, so rows appear in the
                    // opposite order to how loadMvList delivered them; for example [a, b, c] is
                    // shown as c, b, a.
                    Collections.reverse(mvAdapterBeen);
                    adapter.setMvList(mvAdapterBeen);
                    showList();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Leaves the right button's visibility as it was, unlike showEmpty and showList.
                showError();
            }
        });
        isRequesting = false;
    }

    /**
     * 添加header
     */
    public void addHeader() {
        if (headerAdded) {
            return;
        }
        if (headView == null) {
            headView = new MVHeadView(this);
        }
        headerAdded = true;
        listView.addHeaderView(headView);
    }

    /**
     * 移除header
     */
    private void removeHeader() {
        if (headerAdded && headView != null) {
            listView.removeHeaderView(headView);
            headerAdded = false;
        }
    }

    /**
     * Adds back the header that showEmpty removed and shows the edit button again.
     */
    private void showList() {
        addHeader();
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        topBar.rightButton.setVisibility(View.VISIBLE);
    }

    private void showError() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        removeHeader();
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // There is nothing to edit in the empty state, so the edit button is hidden while its
        // place in the top bar is kept.
        topBar.rightButton.setVisibility(View.INVISIBLE);
    }

    private void showLoading(){
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While the adapter reports mode 1, Back leaves edit mode instead of closing the screen.
        if (adapter != null && adapter.getMode() == 1) {
            exitEditMode();
            return;
        }
        super.onBackPressed();
    }
}
