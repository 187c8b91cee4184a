/*
 * Shows one recommendation list, chosen by the id argument, as a two-column staggered grid loaded
 * page by page. initData sets up the grid, adapter and event bus subscription, then requests page
 * 1. Each successful response either replaces the data (page 1) or appends to it, and advances
 * mNextRequestPage. The adapter's load-more callback requests that next page. A failed first page
 * shows a retry view that restarts from page 1, while a failed later page marks load-more as
 * failed. Item clicks and bus messages stop any audio the adapter is playing.
 */
package com.bralefen.yuewan.homepage.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.yuewan.adapter.HomePagerRecommendAdapter;
import com.bralefen.yuewan.bean.RecommentAnchorBean;
import com.bralefen.yuewan.bean.eventmessage.StopHomePagerAuidoPlayMsg;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.reserve.ServeAnchorSkillDetailFragment;
import com.bralefen.yuewan.view.recyclerstateview.CommonStateView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeRecommendFragment extends BaseFragmentNew {
    private RecyclerView mRecyclerView;
    private HomePagerRecommendAdapter mHomePagerRecommendAdapter;
    /**
     * The page to request next. It is reset to 1 by initData and refreshListData, and advanced
     * only in updateAnchorList, so a failed page is requested again.
     */
    private int mNextRequestPage = 1;
    private String mId;
    /**
     * Sent as the page size, and also the threshold: a page with fewer items ends loading more.
     */
    public static final int PAGE_SIZE = 20;
    private View errorView;
    private View notDataView;

    public static final String HOME_RECOMMAND_TAG = "homeRecommend_tag";


    public static final String HOME_RECOMMAND_ID = "id";
    public static final String HOME_RECOMMAND = "homepagerRecommend";

    @Override
    public int getLayoutId() {
        return R.layout.eu;
    }

    @Override
    public void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.rj);
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance.
        mId = getArguments().getString(HOME_RECOMMAND_ID);
        EventAgentWrapper.switchTabFragment(
                getActivity(), UserUtils.getUid(), mId);
        // Inflated against the list's parent for layout params without being attached; the adapter
        // shows it as its empty view.
        notDataView = getLayoutInflater().inflate(R.layout.gd, (ViewGroup) mRecyclerView.getParent(), false);
        TextView view = notDataView.findViewById(R.id.UO);
        view.setText(getString(R.string.ku));
        errorView = getLayoutInflater().inflate(R.layout.gf, (ViewGroup) mRecyclerView.getParent(), false);
        // Tapping the error view shows loading and reloads from page 1.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                refreshListData();
            }
        });
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public void initData() {
        mNextRequestPage = 1;
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this))
            EventBusManager.getInstance().getEventBus().register(this);
        StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layout);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 6dp on every side, so neighbouring items sit 12dp apart and edge
                // items 6dp from the list edge.
                outRect.set(DisplayUtils.dipToPx(6.0f), DisplayUtils.dipToPx(6.0f), DisplayUtils.dipToPx(6.0f), DisplayUtils.dipToPx(6.0f));
            }
        });
        mHomePagerRecommendAdapter = new HomePagerRecommendAdapter();
        mHomePagerRecommendAdapter.setLoadMoreView(new CommonStateView());
        mHomePagerRecommendAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests whatever page mNextRequestPage currently holds.
                requestHomeList(mNextRequestPage);
            }
        }, mRecyclerView);
        mHomePagerRecommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Audio is stopped before opening the detail page.
                stopAudioPlay();
                // The click position indexes the adapter's data, whose elements are cast to
                // ListBean.
                RecommentAnchorBean.ListBean listBean = (RecommentAnchorBean.ListBean) adapter.getData().get(position);
                ServeAnchorSkillDetailFragment.newInstance(String.valueOf(listBean.getId()));
                EventAgentWrapper.onClickEvent(getActivity(), HomeRecommendFragment.HOME_RECOMMAND, "click_home_pager_anchor_to_skill_detail");
            }
        });
        mRecyclerView.setAdapter(mHomePagerRecommendAdapter);
        requestHomeList(mNextRequestPage);
    }


    public static HomeRecommendFragment newInstance(String id) {
        HomeRecommendFragment fragment = new HomeRecommendFragment();
        Bundle args = new Bundle();
        args.putString(HOME_RECOMMAND_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshListData() {
        mNextRequestPage = 1;
        requestHomeList(mNextRequestPage);
    }

    private void requestHomeList(final int pageIndex) {
        // The page index and page size are sent as strings, together with this fragment's list id.
        HttpNetHelper.homeList(String.valueOf(pageIndex), String.valueOf(PAGE_SIZE), mId, new ModelRequestListener<RecommentAnchorBean>() {
            @Override
            public void onAsyncResponse(RecommentAnchorBean recommentAnchorBean) {

            }

            @Override
            public void onResponse(RecommentAnchorBean recommentAnchorBean) {
                dismissLoading();
                // errno 0 means success. An exception while updating is logged and handled like a
                // failed load.
                if (recommentAnchorBean.errno == 0) {
                    try {
                        // Page 1 replaces the list; any later page appends to it.
                        updateAnchorList(pageIndex == 1, recommentAnchorBean);
                    } catch (Exception e) {
                        HLog.log(HOME_RECOMMAND_TAG, e.toString());
                        showErroLoadingPager(pageIndex == 1);
                    }
                } else {
                    showErroLoadingPager(pageIndex == 1);
                }
            }

            @Override
            public void onFailure(HttpError httpError, int i, String s, RecommentAnchorBean recommentAnchorBean) {
                showErroLoadingPager(pageIndex==1);
                dismissLoading();
            }
        });
    }

    private void updateAnchorList(boolean isFirst, RecommentAnchorBean anchorData) {
        // The page advances before the size is checked, even for an empty page. For example, page
        // 1 with 20 items leaves 2 next and calls loadMoreComplete; page 2 with 7 items leaves 3
        // next and calls loadMoreEnd(false).
        mNextRequestPage++;
        // A missing bean or list counts as zero items.
        int size = anchorData == null || anchorData.getList() == null ? 0 : anchorData.getList().size();
        if (isFirst) {
            if (size == 0) {
                // An empty first page shows the no-data view as the adapter's empty view.
                mHomePagerRecommendAdapter.setEmptyView(notDataView);
            }
            mHomePagerRecommendAdapter.setNewData(anchorData.getList());
        } else {
            if (size > 0) {
                mHomePagerRecommendAdapter.addData(anchorData.getList());
            }

        }
        // Passing isFirst hides the end-of-list footer when even the first page was short.
        if (size < PAGE_SIZE) {
            mHomePagerRecommendAdapter.loadMoreEnd(isFirst);
        } else {
            mHomePagerRecommendAdapter.loadMoreComplete();
        }
    }

    /**
     * The flag is true when the failed request was page 1, which decides between the retry view
     * and a load-more failure.
     */
    public void showErroLoadingPager(boolean isFromNet) {
        if (isFromNet) {
            mHomePagerRecommendAdapter.setEmptyView(errorView);
        } else {
            mHomePagerRecommendAdapter.loadMoreFail();
        }
    }


    public void stopAudioPlay() {
        // The null check covers calls that come before initData has created the adapter.
        if (mHomePagerRecommendAdapter != null)
            mHomePagerRecommendAdapter.stopPlayAudio();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAudioPlay();
        // Unregisters only if registered, matching the guard in initData.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this))
            EventBusManager.getInstance().getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StopHomePagerAuidoPlayMsg stopHomePagerAuidoPlayMsg) {
        // Handled on the main thread, and audio stops only when the message asks for it.
        if (stopHomePagerAuidoPlayMsg != null && stopHomePagerAuidoPlayMsg.isStopHomePagerAudioPlay()) {
            stopAudioPlay();
        }
    }
}
