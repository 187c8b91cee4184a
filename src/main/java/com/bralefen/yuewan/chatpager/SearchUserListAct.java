/*
 * Shows a paged list of users found for a keyword that arrives as the "keyword" extra. initView
 * sets the title and finds the RecyclerView; initData uses that view, so it needs initView to have
 * run first. initData attaches a SearchUserAdapter over list, shows the loading view and requests
 * page one, and the adapter's load-more callback requests each later page. Every response stores
 * the returned offset in mOffset for the next request, appends any users, and ends or reopens
 * load-more according to isMore. Several lifecycle overrides bracket their super call with
 * ActivityAgent markers.
 */
package com.bralefen.yuewan.chatpager;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.yuewan.adapter.SearchUserAdapter;
import com.bralefen.yuewan.bean.SearchResultUserInfoBean;
import com.bralefen.yuewan.bean.SearchResultUserListBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.recyclerstateview.LoadingStateView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/activity/search_user_list")
public class SearchUserListAct extends BaseActivityNew {

    /**
     * Set by the ARouter syringe from the intent extra of the same name and sent unchanged with
     * every search request, null included when the extra is absent.
     */
    @Autowired
    String keyword;
    private RecyclerView mRecyclerViewUser;
    private SearchUserAdapter mSearchUserAdapter;
    private List<SearchResultUserInfoBean> list = new ArrayList<>();
    /**
     * Paging cursor: it is 0 for the first request and is then replaced by the offset each
     * successful response returns, not counted locally; e.g. a reply with offset 20 makes the next
     * load-more ask from 20.
     */
    private int mOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called with true before and false after super.onCreate, so the pair brackets the
        // base-class creation work.
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchUserListAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchUserListAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchUserListAct", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchUserListAct", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {
        mTitleTv.setText("全部用户");
        mRecyclerViewUser = (RecyclerView) findViewById(R.id.Mo);
    }

    @Override
    public void initData() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerViewUser.setLayoutManager(layoutManager);
        // The adapter is given this same list object, and responses add to it through addData.
        mSearchUserAdapter = new SearchUserAdapter(list);
        mRecyclerViewUser.setAdapter(mSearchUserAdapter);
        mSearchUserAdapter.setLoadMoreView(new LoadingStateView());
        // Invoked by the adapter when it wants the next page; it resends the keyword with whatever
        // mOffset the last successful response left.
        mSearchUserAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                searchUser(keyword, mOffset);
            }
        }, mRecyclerViewUser);
        // The loading view is dismissed in both onResponse and onFailure, so every finished
        // request clears it.
        showLoading();
        searchUser(keyword, mOffset);
    }

    private void searchUser(String key, int offset) {
        HttpNetHelper.searchUser(key, offset, new ModelRequestListener<SearchResultUserListBean>() {

            @Override
            public void onResponse(SearchResultUserListBean searchResultListBean) {
                dismissLoading();
                // Read before the list check, so an empty page still moves the cursor.
                mOffset = searchResultListBean.getOffset();
                if (searchResultListBean.getList() != null && searchResultListBean.getList().size() > 0) {
                    mSearchUserAdapter.addData(searchResultListBean.getList());
                }
                // isMore true marks the current load as finished and lets the adapter request
                // again; false shows the end state and stops further load-more calls.
                if (searchResultListBean.isMore()) {
                    mSearchUserAdapter.loadMoreComplete();
                } else {
                    mSearchUserAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, final String errmsg, SearchResultUserListBean searchResultListBean) {
                // On failure the loading view is dismissed and the load-more footer is marked as
                // failed; mOffset is kept.
                dismissLoading();
                mSearchUserAdapter.loadMoreFail();
            }

            // Left empty; all result handling happens in onResponse.
            @Override
            public void onAsyncResponse(SearchResultUserListBean searchResultListBean) {
            }
        });
    }

    public static void startToActivity(String keyword) {
        ARouter.getInstance()
                .build("/activity/search_user_list")
                .withString("keyword", keyword)
                .navigation();
    }

    @Override
    public int getLayoutId() {
        return R.layout.gJ;
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchUserListAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchUserListAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchUserListAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchUserListAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchUserListAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
