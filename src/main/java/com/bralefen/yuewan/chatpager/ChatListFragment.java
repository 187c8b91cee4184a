/*
 * Shows one channel's live feeds as a two-column paged grid and hands the loaded list to the watch
 * pager before jumping to a tapped feed. Arguments put in place by newInstants supply the channel
 * name and an optional category. initData reads them and fires the first page request. Each
 * response stores the server's next offset in mOffset, which load-more reuses: offset 0 replaces
 * the list and later offsets append. refreshRequestGetLives reloads from 0, and its listener is
 * invoked and cleared by the next request that finishes, whether it succeeds or fails.
 */
package com.bralefen.yuewan.chatpager;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentNew;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.me.KotlinHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.yuewan.adapter.ChatListAdapter;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.recyclerstateview.LoadingStateView;

import java.util.List;

public class ChatListFragment extends BaseFragmentNew {

    private RecyclerView mRecyclerView;
    private ChatListAdapter mChatListAdapter;
    /**
     * Start of the next page to request: 0 before any response, then whatever offset the last
     * successful response reported.
     */
    private int mOffset = 0;
    private String mRequestName, mName;
    private View notDataView;

    private FeedCategory mFeedCategory;

    @Override
    public Object loadingPagerHostView() {
        return null;
    }


    @Override
    public void initView(View v) {
        mRecyclerView = v.findViewById(R.id.hD);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        // Inflated against the grid's parent so it gets layout params, but not attached; the
        // adapter later shows it when it has no data.
        notDataView = getLayoutInflater().inflate(R.layout.gd, (ViewGroup) mRecyclerView.getParent(), false);
        TextView textView = notDataView.findViewById(R.id.UP);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getString(R.string.kw));
    }

    @Override
    public void initData() {
        mChatListAdapter = new ChatListAdapter();
        mChatListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_room_click_list");
                // The whole adapter list goes to WatchesPagerManager under the same tag passed to
                // jumpToFocus, so the opened pager can page through these feeds.
                BaseFeed feed = (BaseFeed) adapter.getData().get(position);
                String from = "squarechannel_" + getLiveFrom();
                WatchesPagerManager.getInstance().setFeeds(getLiveTag(), adapter.getData());
                KotlinHelper.jumpToFocus(feed, getActivity(), from, getLiveTag(), -1, "channel");
            }
        });
        mChatListAdapter.setLoadMoreView(new LoadingStateView());
        mChatListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Uses mOffset as set by the last successful response, so a page that fails to
                // load is asked for again with the same offset.
                requestGetLives(mName, mOffset);
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(mChatListAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Views that are LinearLayout instances get no spacing; every other item gets 2dp
                // on each side.
                if (view instanceof LinearLayout) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(DisplayUtils.dip2px(2.0F), DisplayUtils.dip2px(2.0F), DisplayUtils.dip2px(2.0F), DisplayUtils.dip2px(2.0F));
                }
            }
        });
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstants.
        mRequestName = getArguments().getString("requestName");
        mName = getArguments().getString("name");
        mFeedCategory = getArguments().getParcelable("feedCategory");
        // Started before the empty view is set; the adapter only consults it when it has no items.
        requestGetLives(mName, mOffset);
        mChatListAdapter.setEmptyView(notDataView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.eo;
    }


    private OnRefreshLivesListener mOnRefreshLivesListener;

    public interface OnRefreshLivesListener {
        void onfinishRefresh();
    }


    /**
     * Reloads the first page; the listener stays stored until the next request completes.
     */
    public void refreshRequestGetLives(OnRefreshLivesListener listener) {
        mOnRefreshLivesListener = listener;
        requestGetLives(mName, 0);
    }


    public void requestGetLives(String name, final int offset) {
        HttpNetHelper.getLives(name, offset, new ModelRequestListener<CategoryBean>() {
            @Override
            public void onResponse(CategoryBean categoryBean) {
                if (categoryBean != null) {
                    // The server returns the offset as a string; it is parsed here and becomes the
                    // start of the next load-more request.
                    mOffset = Integer.valueOf(categoryBean.offset);
                    // Only the first section is read. With no usable section, paging ends.
                    if (categoryBean.getSections() != null && categoryBean.getSections().size() > 0 && categoryBean.getSections().get(0) != null) {
                        // offset is the value this request was sent with, so only a first-page
                        // request counts as a refresh.
                        updateAnchorList(offset == 0, categoryBean, categoryBean.getSections().get(0).feeds);
                    } else {
                        mChatListAdapter.loadMoreEnd();
                    }
                }

                if (mOnRefreshLivesListener != null) {
                    mOnRefreshLivesListener.onfinishRefresh();
                }
                // Cleared after each response so a refresh listener fires once and later load-more
                // results do not call it again.
                mOnRefreshLivesListener = null;
            }

            @Override
            public void onAsyncResponse(CategoryBean categoryBean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, CategoryBean categoryBean) {

                // A failed first page leaves the adapter as it is; only a failed load-more marks
                // the footer as failed.
                if (offset != 0) {
                    mChatListAdapter.loadMoreFail();
                }
                if (mOnRefreshLivesListener != null) {
                    mOnRefreshLivesListener.onfinishRefresh();
                }
                mOnRefreshLivesListener = null;
            }

        });
    }

    public static Fragment newInstants(String name, String requestName, FeedCategory feedCategory) {
        ChatListFragment fragment = new ChatListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("requestName", requestName);
        // When no category is given the key stays absent, getParcelable later yields null, and the
        // tag and source strings fall back to the bare name.
        if (feedCategory != null) {
            bundle.putParcelable("feedCategory", feedCategory);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    private void updateAnchorList(boolean isRefresh, CategoryBean data, List<BaseFeed> mFeedList) {

        // Number of feeds in this page; a null list counts as 0.
        final int currentOffsetCount = mFeedList == null ? 0 : mFeedList.size();


        // A refresh replaces the data even with an empty page, while an empty later page appends
        // nothing.
        if (isRefresh) {
            mChatListAdapter.setNewData(mFeedList);
        } else if (currentOffsetCount > 0) {
            mChatListAdapter.addData(mFeedList);
        }

        // The server's more flag alone decides whether load-more stays active or the list is
        // marked finished.
        if (data.more) {
            mChatListAdapter.loadMoreComplete();
        } else {
            mChatListAdapter.loadMoreEnd();
        }
    }

    private String getLiveTag() {
        // For example, name "music" with request tag "hot" gives "music-hot"; with no category it
        // is just "music".
        return mFeedCategory == null ? mName : mName + "-" + mFeedCategory.getRequestTag();
    }

    private String getLiveFrom() {
        // Same shape as the tag but uses the category title; a click prefixes it, giving for
        // example "squarechannel_music-Pop".
        return mFeedCategory == null ? mName : mName + "-" + mFeedCategory.getTitle();
    }
}
