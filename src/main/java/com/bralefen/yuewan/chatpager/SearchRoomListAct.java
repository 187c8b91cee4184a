/*
 * Paged list of rooms matching a keyword, opened through the ARouter path
 * "/activity/search_room_list" by startToActivity, which passes the keyword as an intent extra
 * that the generated injector copies into the keyword field. initData sets up the adapter and
 * requests the first page at offset 0. Later pages are requested by the adapter's load-more
 * callback with mOffset, which each successful response replaces with the server's offset. Pages
 * are appended to the adapter, and the response's more flag decides whether load-more stays open
 * or ends.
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

@Route(path = "/activity/search_room_list")
public class SearchRoomListAct extends BaseActivityNew {

    /**
     * Package-private so the generated injector in the same package can assign it.
     */
    @Autowired
    String keyword;

    private RecyclerView mRecyclerViewRoom;
    private SearchRoomAdapter mSearchRoomAdapter;
    /**
     * Next page offset as returned by the server; it starts at 0 and only successful responses
     * change it.
     */
    private int mOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchRoomListAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchRoomListAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchRoomListAct", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchRoomListAct", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public int getLayoutId() {
        return R.layout.gI;
    }

    @Override
    public void initView() {
        mRecyclerViewRoom = (RecyclerView) findViewById(R.id.Mn);
    }

    @Override
    public void initData() {
        // mTitleTv is used here but not assigned in this class, so it has to be set up before
        // initData runs.
        mTitleTv.setText("全部房间");
        mRecyclerViewRoom.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; pages are appended with addData as responses arrive.
        mSearchRoomAdapter = new SearchRoomAdapter(null);
        mSearchRoomAdapter.setKeyWord(keyword);
        mRecyclerViewRoom.setAdapter(mSearchRoomAdapter);
        mSearchRoomAdapter.setLoadMoreView(new LoadingStateView());
        mSearchRoomAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Uses the offset saved by the previous response, not a count of the rows shown.
                searchRoom(keyword, mOffset);
            }
        }, mRecyclerViewRoom);
        // The loading indicator is shown only for the first page, but dismissLoading runs on every
        // response and failure, including load-more ones.
        showLoading();
        searchRoom(keyword, 0);
    }

    private void searchRoom(String keyword, int offset) {
        HttpNetHelper.searchRoom(keyword, offset, new ModelRequestListener<SearchResultRoomListBean>() {
            @Override
            public void onResponse(SearchResultRoomListBean result) {
                dismissLoading();
                // The offset is updated before the data check, so an empty page still moves to the
                // server's next offset.
                mOffset = result.getOffset();
                if (result.getList() != null &&  result.getList().size() > 0) {
                    mSearchRoomAdapter.addData(result.getList());
                }
                // loadMoreComplete keeps paging open for another request; loadMoreEnd stops
                // further load-more calls.
                if (result.isMore()){
                    mSearchRoomAdapter.loadMoreComplete();
                }else {
                    mSearchRoomAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, SearchResultRoomListBean result) {
                dismissLoading();
                // Marks the load-more view as failed and leaves mOffset unchanged, so the next
                // request asks for the same page again.
                mSearchRoomAdapter.loadMoreFail();
            }

            @Override
            public void onAsyncResponse(SearchResultRoomListBean result) {
            }
        });
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    /**
     * Builds the route with the keyword as the "keyword" extra, the name the generated injector
     * reads.
     */
    public static void startToActivity(String keyword) {
        ARouter.getInstance()
                .build("/activity/search_room_list")
                .withString("keyword", keyword)
                .navigation();
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchRoomListAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchRoomListAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchRoomListAct", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchRoomListAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.yuewan.chatpager.SearchRoomListAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
