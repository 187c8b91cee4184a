/*
 * Shows one rank period as a paged list. The wrapper view drives refresh and load-more through the
 * data loader and feeds the results to the adapter, while a tips view above the list shows text
 * for the period. The author, club and period come from the arguments and are read in onCreate.
 * The list is assembled once in onViewCreated, and onResume refreshes whenever the adapter is
 * empty. The fragment listens on the event bus from onCreate to onDestroy and passes matching user
 * updates to adapters that accept them.
 */
package com.bralefen.fansgroup.grouplist.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.BaseFragment;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.grouplist.FansGroupItemDecoration;
import com.bralefen.fansgroup.grouplist.adapter.FansGroupScoreRankAdapter;
import com.bralefen.fansgroup.grouplist.adapter.FansRankUpdateDelegate;
import com.bralefen.fansgroup.grouplist.dataloader.FansGroupScoreDataLoader;
import com.bralefen.fansgroup.grouplist.wrapper.FansGroupBaseRecyclerViewWrapper;
import com.bralefen.fansgroup.grouplist.wrapper.FansGroupScoreRecyclerViewWrapper;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtilsLite;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FansGroupScoreRankFragment extends BaseFragment implements RecyclerListViewWrapper.Listener {

    protected String authorId;
    protected String clubId;
    /**
     * 5 is the default here, the same default onCreate uses when the arguments hold no period.
     */
    protected int rankPeriod = 5;   // 榜单周期

    /**
     * Assigned in initList; onResume reads wrapper and adapter without null checks, relying on
     * onViewCreated having run first.
     */
    protected FansGroupBaseRecyclerViewWrapper<RankClubDataBean, RankClubDataBean> wrapper;
    protected RecyclerListViewWrapper.RefreshListener<RankClubDataBean, RankClubDataBean> loader;
    protected RecyclerListViewWrapper.RefreshAdapter<RankClubDataBean, RankClubDataBean> adapter;
    private RecyclerView listview;
    private TextView indicatorTipsView;

    public static FansGroupScoreRankFragment newInstance(String authorId, String clubId, int rankPeriod) {
        FansGroupScoreRankFragment fragment = new FansGroupScoreRankFragment();
        fragment.setArgs(authorId, clubId, rankPeriod);
        return fragment;
    }

    /**
     * Held in fields and copied into the arguments, which onCreate reads back on an instance
     * re-created by the system.
     */
    protected void setArgs(String authorId, String clubId, int rankPeriod) {
        this.authorId = authorId;
        this.clubId = clubId;
        this.rankPeriod = rankPeriod;
        Bundle b = new Bundle();
        b.putString("fans_group_author_id", authorId);
        b.putString("fans_group_club_id", clubId);
        b.putInt("rank_period", rankPeriod);
        setArguments(b);
    }

    /**
     * Periods 2 and 4 map to the day and month tips; every other value, including 5, falls through
     * to the total tips.
     */
    protected String getTipsText(int period) {
        if (period == 2) {
            return StringUtilsLite.getString(R.string.fans_group_score_rank_tips_day);
        } else if (period == 4) {
            return StringUtilsLite.getString(R.string.fans_group_score_rank_tips_month);
        } else {
            return StringUtilsLite.getString(R.string.fans_group_score_rank_tips_total);
        }
    }

    protected int getLayoutId() {
        return R.layout.fansgroup_score_rank_fragment;
    }

    protected int getIndicatorId() {
        return R.id.fansgroup_score_biaoshi;
    }

    protected FansGroupBaseRecyclerViewWrapper createWrapper(View mContentView) {
        // The cast requires the view under this id to be a FansGroupScoreRecyclerViewWrapper.
        return (FansGroupScoreRecyclerViewWrapper)mContentView.findViewById(R.id.fansgroup_score_view_wrapper);
    }

    protected RecyclerListViewWrapper.RefreshListener createDataLoader() {
        FansGroupScoreDataLoader dataLoader = new FansGroupScoreDataLoader();
        // Built from the fields filled in onCreate; subclasses return their own loader with the
        // same three parameters.
        dataLoader.setParams(authorId, clubId, rankPeriod);
        return dataLoader;
    }

    protected RecyclerListViewWrapper.RefreshAdapter createAdapter() {
        return new FansGroupScoreRankAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadingClick(View view, AdapterLoadingView adapterLoadingView, boolean isListEmpty, boolean hasMore) {
                // Reads wrapper at click time, after initList has assigned it.
                wrapper.onLoadingClick(view, adapterLoadingView, isListEmpty, hasMore);
            }
        }, getActivity(), getTipsText(rankPeriod));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            authorId = b.getString("fans_group_author_id");
            clubId = b.getString("fans_group_club_id");
            // Uses the same default of 5 as the field, so missing arguments keep the total period.
            rankPeriod = b.getInt("rank_period", 5);
        }
        // The isRegistered check keeps this instance registered once; onDestroy undoes it with the
        // same check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(FansGroupScoreRankFragment.this)) {
            EventBusManager.getInstance().getEventBus().register(FansGroupScoreRankFragment.this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initList(view);
    }

    private void initList(View mContentView) {
        // Builds the list only for the first view of this instance; on any later onViewCreated the
        // existing wrapper, loader and adapter are kept.
        if (wrapper == null) {
            indicatorTipsView = (TextView) mContentView.findViewById(getIndicatorId());
            wrapper = createWrapper(mContentView);

            listview = wrapper.getRecyclerView();
            // setHasFixedSize tells the RecyclerView that adapter content changes do not change
            // its own size, so it can skip relayout for them.
            listview.setHasFixedSize(true);

            wrapper.setTipsView(indicatorTipsView);
            wrapper.setListener(this);

            // The loader, layout manager and adapter must all exist before setupList hands them to
            // the wrapper.
            loader = createDataLoader();

            // CleverLoadingLinearLayoutManager is an inner class of the wrapper, so it has to be
            // created through this wrapper instance.
            RecyclerListViewWrapper.CleverLoadingLinearLayoutManager layoutManager = wrapper.new CleverLoadingLinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);

            adapter = createAdapter();

            wrapper.setupList(layoutManager, adapter, loader, new FansGroupItemDecoration());

            String tipsStr = getTipsText(rankPeriod);
            indicatorTipsView.setText(tipsStr);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(FansGroupScoreRankFragment.this)) {
            EventBusManager.getInstance().getEventBus().unregister(FansGroupScoreRankFragment.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the adapter is empty, as on first display, the tips are hidden and a refresh
        // starts; a list that already has rows is left as it is.
        if (adapter.getDataCount() == 0) {
            indicatorTipsView.setVisibility(View.GONE);
            wrapper.autoRefresh();
        }
    }

    @Override
    public void onEmptyClick(View view) {

    }

    @Override
    public void onErrorClick(View view) {
        if (wrapper != null) {
            // A retry from the error state runs a full refresh through the wrapper.
            wrapper.autoRefresh();
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isFragmentInvalid()) {
            return;
        }
        if (bean != null) {
            // Only events of type 3 go on, and only to adapters that implement
            // FansRankUpdateDelegate; any other adapter ignores the event.
            if (bean.type == 3 && adapter instanceof FansRankUpdateDelegate) {
                ((FansRankUpdateDelegate)adapter).onUserFollowed(bean);
            }
        }
    }
}
