/*
 * Screen that lists chat rooms matching a search keyword, one page at a time. startToActivity
 * opens it through an ARouter route and passes the keyword as an extra, which fills the keyword
 * field. initData sets up the list and loads the first page; each successful response appends
 * rooms, saves the server's next offset in mOffset and decides whether load-more continues.
 * Several lifecycle methods are wrapped in ActivityAgent.a calls, with true passed before the
 * superclass call and false after.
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
import com.bralefen.yuewan.adapter.SearchRoomAdapter;
import com.bralefen.yuewan.bean.SearchResultRoomListBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.recyclerstateview.LoadingStateView;

@Route(path = "/activity/search_chat_room_list")
public class SearchChatRoomListAct extends BaseActivityNew {
    private RecyclerView mRecyclerViewRoom;
    private SearchRoomAdapter mSearchRoomAdapter;
    /**
     * Starts at the int default of 0, so the first search asks for the first page; each successful
     * response then replaces it.
     */
    private int mOffset;

    @Autowired
    String keyword;

    @Override
    protected void onCreate(Bundle bundle) {
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchChatRoomListAct", "onCreate", true);
        super.onCreate(bundle);
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchChatRoomListAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchChatRoomListAct", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchChatRoomListAct", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.gI;
    }

    @Override
    public void initView() {
        mRecyclerViewRoom = findViewById(R.id.Mn);
    }

    @Override
    public void initData() {
        mTitleTv.setText("全部聊天室");

        mRecyclerViewRoom.setLayoutManager(new LinearLayoutManager(this));

        // Starts with no data; every page, including the first, is added by appending.
        mSearchRoomAdapter = new SearchRoomAdapter(null);
        mSearchRoomAdapter.setKeyWord(keyword);
        mRecyclerViewRoom.setAdapter(mSearchRoomAdapter);

        mSearchRoomAdapter.setLoadMoreView(new LoadingStateView());
        mSearchRoomAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Passes the current mOffset, so after a failure the same page is requested again.
                searchChatRoom(keyword, mOffset);
            }
        }, mRecyclerViewRoom);

        // The indicator shown here is hidden by the first response, success or failure.
        showLoading();
        searchChatRoom(keyword, mOffset);
    }


    private void searchChatRoom(String keyword, int offset) {
        HttpNetHelper.searchChatRoom(keyword, offset, new ModelRequestListener<SearchResultRoomListBean>() {
            @Override
            public void onResponse(SearchResultRoomListBean searchResultRoomListBean) {
                dismissLoading();
                // Stored before the list check, so an empty page still moves the offset on to what
                // the server reports.
                mOffset = searchResultRoomListBean.getOffset();
                if (searchResultRoomListBean.getList() != null && searchResultRoomListBean.getList().size() > 0) {
                    mSearchRoomAdapter.addData(searchResultRoomListBean.getList());
                }

                // The more flag decides whether the footer allows another load or shows the end.
                if (searchResultRoomListBean.isMore()) {
                    mSearchRoomAdapter.loadMoreComplete();
                } else {
                    mSearchRoomAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onAsyncResponse(SearchResultRoomListBean searchResultRoomListBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SearchResultRoomListBean searchResultRoomListBean) {
                // A failure hides the loading indicator and marks the load-more footer as failed.
                dismissLoading();
                mSearchRoomAdapter.loadMoreFail();
            }
        });
    }

    public static void startToActivity(String keyWord) {
        ARouter.getInstance()
                .build("/activity/search_chat_room_list")
                .withString("keyword", keyWord)
                .navigation();
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchChatRoomListAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchChatRoomListAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchChatRoomListAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchChatRoomListAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.yuewan.chatpager.SearchChatRoomListAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
