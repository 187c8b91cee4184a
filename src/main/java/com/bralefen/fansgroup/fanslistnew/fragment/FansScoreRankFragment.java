/*
 * Shows a paged fan ranking for one author and club, with a bar at the bottom holding the viewer's
 * own rank. On the first created view, initViews wires the list wrapper, data loader, layout
 * manager and adapter together once. The first load starts from onResume, and only while the
 * adapter holds no data. Whenever the adapter reports loaded rank data, its own-rank part goes to
 * updateBottomView. The protected factory methods let a subclass replace the layout, wrapper,
 * loader, adapter and title.
 */
package com.bralefen.fansgroup.fanslistnew.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.BaseFragment;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.fanslistnew.FansListBottomView;
import com.bralefen.fansgroup.fanslistnew.FansRecyclerViewWrapper;
import com.bralefen.fansgroup.fanslistnew.adapter.FansScoreRankAdapter;
import com.bralefen.fansgroup.fanslistnew.dataloader.FansScoreDataLoader;
import com.bralefen.fansgroup.grouplist.FansGroupItemDecoration;
import com.bralefen.fansgroup.grouplist.wrapper.FansGroupBaseRecyclerViewWrapper;
import com.bralefen.fansgroup.rank.MyRankClubBean;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtilsLite;

public class FansScoreRankFragment extends BaseFragment implements RecyclerListViewWrapper.Listener{
    protected String authorId;
    protected String clubId;
    /**
     * Passed to the loader and the title. Type 2 picks the hour title and 4 the month title; any
     * other value, including this default of 5, gets the general score title.
     */
    protected int rankType = 5;

    private TextView tipsView;
    //recyclerview包装类，
    protected FansGroupBaseRecyclerViewWrapper<RankClubDataBean, RankClubDataBean> rankWrapper;
    private RecyclerView recyclerView;

    /**
     * Built once in initViews by createDataLoader and handed to the wrapper, which drives
     * refreshes through it.
     */
    protected RecyclerListViewWrapper.RefreshListener dataLoader;
    protected RecyclerListViewWrapper.RefreshAdapter<RankClubDataBean, RankClubDataBean> rankAdapter;
    /**
     * Divider that is hidden or shown together with the own-rank bar in updateBottomView.
     */
    protected View rankLine;

    //自己的排名包装类
    protected FansListBottomView bottomView;

    /**
     * The ids and type are stored in plain fields and copied into the fragment arguments, which
     * restore them in onCreate. They must be set before the view is created, because the loader
     * and title read them there.
     */
    public static FansScoreRankFragment newInstance(String authorId, String clubId, int rankType) {
        FansScoreRankFragment fragment = new FansScoreRankFragment();
        fragment.initParams(authorId, clubId, rankType);
        Bundle args = new Bundle();
        args.putString("authorId", authorId);
        args.putString("clubId", clubId);
        args.putInt("rankType", rankType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shared by newInstance and onCreate, so a fragment rebuilt by the system from its arguments
     * gets the same values as a freshly made one.
     */
    protected void initParams(String authorId, String clubId, int rankType) {
        this.authorId = authorId;
        this.clubId = clubId;
        this.rankType = rankType;
    }

    /**
     * Only types 2 and 4 have their own string. The result is used both for the tips view and for
     * the adapter.
     */
    protected String getRankTitle(int type) {
        String title = StringUtilsLite.getString(R.string.fans_rank_by_score, new Object[0]);
        if (type == 2) {// 时榜 2：小时
            title = StringUtilsLite.getString(R.string.fans_rank_by_score_clear_hour, new Object[0]);
        } else if (type == 4) {//月榜 4：月
            title = StringUtilsLite.getString(R.string.fans_fans_rank_by_score_clear_month, new Object[0]);
        }
        return title;
    }

    protected int getLayoutId() {
        return R.layout.fans_score_rank_fragment;
    }
    protected int getTipsViewId() {
        return R.id.fans_score_biaoshi;
    }

    /**
     * The layout must hold a FansRecyclerViewWrapper under this id; any other view type there
     * makes the cast throw ClassCastException.
     */
    protected FansGroupBaseRecyclerViewWrapper<RankClubDataBean, RankClubDataBean> findWrapper(View view) {
        return (FansRecyclerViewWrapper) view.findViewById(R.id.fans_score_view_wrapper);
    }

    protected RecyclerListViewWrapper.RefreshListener<RankClubDataBean, RankClubDataBean> createDataLoader() {
        FansScoreDataLoader loader = new FansScoreDataLoader();
        loader.setParams(authorId, clubId, rankType);
        return loader;
    }

    protected RecyclerListViewWrapper.RefreshAdapter<RankClubDataBean, RankClubDataBean> createAdapter() {
        FansScoreRankAdapter adapter = new FansScoreRankAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadingClick(View v,
                                       AdapterLoadingView loadingView, boolean isSuccess, boolean isLoading) {
                // Loading-row clicks go to rankWrapper, which is assigned in initViews before
                // createAdapter runs.
                rankWrapper.onLoadingClick(v, loadingView, isSuccess, isLoading);
            }
        }, getActivity(), getRankTitle(rankType));
        // bottomView and rankLine are looked up at the end of initViews, and the first load only
        // starts later, in onResume.
        adapter.setRefreshListener(new FansScoreRankAdapter.FansRankRefreshListener() {
            @Override
            public void onRankLoaded(boolean refresh, RankClubDataBean rankData) {
                updateBottomView(rankData.my);
            }
        });
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // rankType marks that factory arguments exist. A fragment built without newInstance keeps
        // its field defaults: null ids and type 5.
        if (args != null && args.containsKey("rankType")) {
            initParams(args.getString("authorId"), args.getString("clubId"), args.getInt("rankType"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        // Setup runs only for the first view of this fragment instance; later calls keep the
        // existing wrapper, loader and adapter.
        if (rankWrapper == null) {
            tipsView = (TextView) view.findViewById(getTipsViewId());
            rankWrapper = findWrapper(view);

            recyclerView = rankWrapper.getRecyclerView();
            //改进了性能，默认就可以这样设置
            recyclerView.setHasFixedSize(true);
            rankWrapper.setTipsView(tipsView);

            // The fragment gets empty and error clicks from the wrapper; only error clicks act, by
            // retrying.
            rankWrapper.setListener(this);

            //设置layoutManager刷新
            dataLoader = createDataLoader();
            // An inner class of the wrapper, so it is made through rankWrapper.new and bound to
            // that wrapper instance.
            RecyclerListViewWrapper.CleverLoadingLinearLayoutManager manager = rankWrapper.new CleverLoadingLinearLayoutManager(getActivity());
            manager.setOrientation(RecyclerView.VERTICAL);
            rankAdapter = createAdapter();
            // The manager, adapter and loader must all exist before this call.
            rankWrapper.setupList(manager, rankAdapter, dataLoader, new FansGroupItemDecoration());

            String title = getRankTitle(rankType);
            tipsView.setText(title);

            rankLine = view.findViewById(R.id.fansrank_line);

            bottomView = (FansListBottomView) view.findViewById(R.id.fans_list_bottom_view);
        }
    }

    @Override
    public void onEmptyClick(View view) {
    }

    //显示之后才加载
    @Override
    public void onResume() {
        super.onResume();
        // Coming back to a list that already has rows does not refetch. The tips line and own-rank
        // bar stay hidden until new data arrives.
        if (rankAdapter.getDataCount() == 0) {
            tipsView.setVisibility(View.GONE);
            //隐藏我的排名
            updateBottomView(null);
            //发起加载
            rankWrapper.autoRefresh();
        }
    }

    @Override
    public void onErrorClick(View view) {
        // Covers an error click that arrives before initViews has set the wrapper.
        if (rankWrapper != null) {
            rankWrapper.autoRefresh();
        }
    }

    //在底部显示我的排名
    private void updateBottomView(MyRankClubBean my) {
        // Only a viewer who is not the author, with a mine entry and joined equal to 1, sees the
        // bar. For example, joined 0 hides it even when mine is present.
        if (my == null || TextUtils.equals(UserUtils.getUserId(), authorId) || my.mine == null || my.joined != 1) {
            bottomView.setVisibility(View.GONE);
            rankLine.setVisibility(View.GONE);
        } else {
            bottomView.setRankData(my);
            rankLine.setVisibility(View.VISIBLE);
        }
    }
}
