/*
 * Shows one party category's live channels as a two-column grid inside an item view holder,
 * fetching pages of 20 from HttpNetHelper.getLives. It splices banner rows in at server-given
 * positions and opens the watch screen when a live tile is tapped. newInstance stores the
 * category; onCreate then builds the views, and initData creates the adapter and requests offset
 * 0. Each response stores the next offset in mOffset for load-more and keeps the first page's
 * banners in mBannerList until they fit. It also releases any refresh listener set by
 * refreshRequestGetLives.
 */
package com.bralefen.yuewan.party.feed;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.topic.model.category.BannersBean;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.adapter.PartyPagerListAdapter;
import com.bralefen.yuewan.bean.PartyPageListBean;
import com.bralefen.yuewan.chatpager.ChatListFragment;
import com.bralefen.yuewan.chatpager.FeedCategory;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.party.PartyRecyclerView;
import com.bralefen.yuewan.party.bean.PartyCategoryBean;
import com.bralefen.yuewan.view.recyclerstateview.LoadingStateView;
import com.bralefen.yuewan.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页找派对，频道列表
 */
public class PartyFeedListFragment extends ItemViewHolder<PartyCategoryBean> implements ScrollableHelper.ScrollableContainer {
    /**
     * Passed to WatchIntent.start with each tapped feed.
     */
    public static final String FORM_PARTY_FIND = "form_party_find";
    /**
     * The position given to newInstance, forwarded unchanged to WatchIntent.start.
     */
    private int mRoomRoll;
    private PartyRecyclerView mRecyclerView;
    private View notDataView;
    private PartyPagerListAdapter mChatListAdapter;
    /**
     * mName is sent as the request's type and used in getLiveTag, and mTag is the category id.
     * mCate goes into both the request and WatchIntent.start.
     */
    private String mCate, mName, mTag;
    /**
     * Next page offset, replaced by each response's offset; it starts at 0 so the first request
     * loads the first page.
     */
    private int mOffset = 0;
    private GridLayoutManager layoutManager;
    /**
     * Set only by refreshRequestGetLives and cleared after the next response, whether it succeeds
     * or fails.
     */
    private ChatListFragment.OnRefreshLivesListener mOnRefreshLivesListener;
    private int styleType;
    /**
     * Banners from the first page's first section. Inserted entries are set to null so later pages
     * insert only the rest.
     */
    private List<BannersBean> mBannerList;
    private FeedCategory mFeedCategory;

    /**
     * initView must run first because initData uses mRecyclerView and notDataView.
     */
    @Override
    public void onCreate(int position) {
        initView(getView());
        initData();
    }

    /**
     * Left empty: all inputs arrive through newInstance rather than the bound item.
     */
    @Override
    public void onSetValues(PartyCategoryBean partyCategoryBean, PositionInfo positionInfo) {

    }

    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }

    /**
     * Guarded because layoutManager is only created in onCreate.
     */
    public void scrollToTop() {
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.eK;
    }


    private void initView(View view) {
        mRecyclerView = (PartyRecyclerView) view.findViewById(R.id.DD);
        layoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        // The parent is passed only for layout params, and the view is not attached; the adapter
        // shows it through setEmptyView when there is no data.
        notDataView = LayoutInflater.from(getContext()).inflate(R.layout.gc, (ViewGroup) mRecyclerView.getParent(), false);
        TextView emptyText = (TextView) notDataView.findViewById(R.id.UO);
        emptyText.setText(getContext().getString(R.string.ku));
    }

    /**
     * Private, so newInstance is the only way to build one. A null category leaves mName and mTag
     * null and styleType 0.
     */
    private PartyFeedListFragment(String cate, PartyCategoryBean mTitle, int position) {
        mCate = cate;
        mRoomRoll = position;
        if (mTitle != null) {
            mName = mTitle.name;
            mTag = mTitle.id;
            styleType = mTitle.style_type;
        }
    }

    private void initData() {
        mChatListAdapter = new PartyPagerListAdapter(styleType);
        // The item type doubles as the span count: a type of 1 fills one of the two columns and a
        // type of 2 fills the whole row.
        mChatListAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                return mChatListAdapter.getData().get(position).getItemType();
            }
        });
        // Only type 1 items open anything. All type 1 feeds are collected in grid order and stored
        // in WatchesPagerManager under getLiveTag before the clicked feed opens, with banners left
        // out. For items [A, banner, B] the stored list is [A, B].
        mChatListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Logged for every tap, including taps on items of other types.
                EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_room_click_list");
                if (mChatListAdapter.getData().get(i).getItemType() == 1) {
                    LiveFeed liveFeed = mChatListAdapter.getData().get(i).getLiveFeed();
                    List<PartyPageListBean> mListBean = baseQuickAdapter.getData();
                    List<LiveFeed> twoCateFeeds = new ArrayList<>();
                    for (PartyPageListBean partyPageListBean : mListBean) {
                        if (partyPageListBean.getItemType() == 1) {
                            twoCateFeeds.add(partyPageListBean.getLiveFeed());
                        }
                    }
                    //设置相关主播数据
                    WatchesPagerManager.getInstance().setFeeds(getLiveTag(), twoCateFeeds);
                    WatchesListActivity.WatchIntent.start(getContext(), mRoomRoll, mCate, liveFeed, FORM_PARTY_FIND, 0, "", 0, "", true, 0, "", true, true, true);

                }
            }
        });
        mChatListAdapter.setLoadMoreView(new LoadingStateView());
        // Loads from mOffset, the offset stored by the last response.
        mChatListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestGetLives(mName, mOffset);
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(mChatListAdapter);
        //设置recycleview的item间的间距
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(DisplayUtils.dip2px(5f), DisplayUtils.dip2px(5f), DisplayUtils.dip2px(5f), DisplayUtils.dip2px(6f));
            }
        });
        requestGetLives(mName, mOffset);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Reloads from offset 0, so the response replaces the grid's data, and the listener is told
     * when that response or its failure arrives.
     */
    public void refreshRequestGetLives(ChatListFragment.OnRefreshLivesListener refreshNotifyListener) {
        this.mOnRefreshLivesListener = refreshNotifyListener;
        requestGetLives(mName, 0);
    }


    private void requestGetLives(final String type, final int offset) {
        // The final offset argument decides whether a response replaces or appends, and how a
        // failure is handled; each page asks for 20 items.
        HttpNetHelper.getLives(type, mCate, mTag, offset, "20", false, new ModelRequestListener<CategoryBean>() {
            @Override
            public void onResponse(CategoryBean data) {
                if (data != null) {
                    // data.offset must be a decimal integer string, or Integer.valueOf throws
                    // NumberFormatException; an empty offset keeps the old value.
                    if (!TextUtils.isEmpty(data.offset)) {
                        mOffset = Integer.valueOf(data.offset);
                    }
                    if (data.getSections() != null && data.getSections().size() > 0 && data.getSections().get(0) != null) {
                        // Banners are taken only on a fresh load, so a load-more page keeps the
                        // list whose inserted entries are already null.
                        if (offset == 0) {
                            mBannerList = data.getSections().get(0).bannersBean;
                        }
                        updateAnchorList(offset == 0, data, data.getSections().get(0).feeds, mBannerList);
                    } else {
                        // With no usable section, an empty grid shows notDataView and a non-empty
                        // one stops further load-more.
                        if (mChatListAdapter.getData().size() == 0) {
                            mChatListAdapter.setEmptyView(notDataView);
                        } else {
                            mChatListAdapter.loadMoreEnd();
                        }
                    }
                } else if (offset != 0) {
                    // A null body marks a load-more as failed; on a first load it leaves the grid
                    // unchanged.
                    mChatListAdapter.loadMoreFail();
                }

                if (mOnRefreshLivesListener != null) {
                    mOnRefreshLivesListener.onfinishRefresh();
                }
                // Cleared so later load-more responses do not notify it again.
                mOnRefreshLivesListener = null;
            }

            @Override
            public void onAsyncResponse(CategoryBean data) {

            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, CategoryBean errBean) {
                // Only a load-more request gets the retry state; a failed first load reaches only
                // the empty-view check.
                if (offset != 0) {
                    mChatListAdapter.loadMoreFail();
                }
                if (mChatListAdapter.getData().size() == 0) {
                    mChatListAdapter.setEmptyView(notDataView);
                }
                if (mOnRefreshLivesListener != null) {
                    mOnRefreshLivesListener.onfinishRefresh();
                }
                mOnRefreshLivesListener = null;
            }
        });
    }

    /**
     * Wraps each feed in a PartyPageListBean. Every entry must be a LiveFeed, or the cast throws
     * ClassCastException.
     */
    private void updateAnchorList(boolean isRequestNew, CategoryBean data, List<BaseFeed> list, List<BannersBean> mBannerList) {
        List<PartyPageListBean> listBeans = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PartyPageListBean partyPageListBean = new PartyPageListBean();
            partyPageListBean.setLiveFeed((LiveFeed) list.get(i));
            listBeans.add(partyPageListBean);
        }
        //isRequestNew是否在刷新
        if (isRequestNew) {
            mChatListAdapter.setNewData(listBeans);
        } else {
            if (listBeans.size() > 0) {
                mChatListAdapter.addData(listBeans);
            }
        }
        //添加banner数据
        if (mBannerList != null && !mBannerList.isEmpty()) {
            // A banner goes in once the grid holds at least its position in items, counting
            // banners already inserted. A banner at 6 is skipped after a 4-item first page and
            // inserted at index 6 once a second page brings the size to 24; then its entry is
            // nulled. A banner with empty data stays and is checked again on each page.
            for (int j = 0; j < mBannerList.size(); j++) {
                BannersBean bannersBean = mBannerList.get(j);
                if (bannersBean != null && mChatListAdapter.getData().size() >= bannersBean.position) {
                    if (bannersBean.data != null && bannersBean.data.size() > 0) {
                        PartyPageListBean partyPageListBean = new PartyPageListBean();
                        partyPageListBean.setBanners(bannersBean.data);
                        mChatListAdapter.addData(bannersBean.position, partyPageListBean);
                        mBannerList.set(j, null);
                    }
                }
            }
        }
        // more decides whether load-more stays enabled or ends.
        if (data.more) {
            mChatListAdapter.loadMoreComplete();
        } else {
            mChatListAdapter.loadMoreEnd();
        }
        // Checked after banners are added, so a grid holding only banners does not show the empty
        // view.
        if (mChatListAdapter.getData().size() == 0) {
            mChatListAdapter.setEmptyView(notDataView);
        }
    }

    /**
     * Joins mName and the category's request tag with a hyphen; with mFeedCategory null, a name
     * "Music" gives "Music-".
     */
    private String getLiveTag() {
        return mName + "-" + (mFeedCategory != null ? mFeedCategory.getRequestTag() : "");
    }

    /**
     * Same shape as getLiveTag, but uses the category title.
     */
    private String getLiveFrom() {

        return mName + "-" + (mFeedCategory != null ? mFeedCategory.getTitle() : "");
    }

    /**
     * The only way to create an instance, since the constructor is private.
     */
    public static PartyFeedListFragment newInstance(String cate, PartyCategoryBean mTitle, int position) {
        return new PartyFeedListFragment(cate, mTitle, position);
    }
}
