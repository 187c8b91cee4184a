/*
 * Ranking list for one jinzhu period, built on the score rank fragment with a jinzhu loader and
 * adapter. The adapter's refresh listener passes the viewer's own rank data to updateMyRank, which
 * decides whether the bottom rank bar and its divider are shown.
 */
package com.bralefen.fansgroup.fanslistnew.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.fanslistnew.adapter.FansJinzhuRankAdapter;
import com.bralefen.fansgroup.fanslistnew.adapter.FansScoreRankAdapter;
import com.bralefen.fansgroup.fanslistnew.dataloader.FansJinzhuDataLoader;
import com.bralefen.fansgroup.rank.MyRankClubBean;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtilsLite;

public class FansJinzhuRankFragment extends FansScoreRankFragment {

    /**
     * Parameters are set on the instance directly through initParams and are also stored in the
     * arguments bundle under authorId, clubId and rankType.
     */
    public static FansJinzhuRankFragment newJinzhuRankInstance(String authorId, String clubId, int rankType) {
        FansJinzhuRankFragment fragment = new FansJinzhuRankFragment();
        fragment.initParams(authorId, clubId, rankType);
        Bundle args = new Bundle();
        args.putString("authorId", authorId);
        args.putString("clubId", clubId);
        args.putInt("rankType", rankType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getRankTitle(int rankType) {
        // Rank type 2 maps to the day title and 4 to the month title; any other value, such as 5
        // from the total tab, gets the total title.
        if (rankType == 2) { //天
            return StringUtilsLite.getString(R.string.fans_jinzhu_rank_tips_day);
        } else if (rankType == 4) {
            return StringUtilsLite.getString(R.string.fans_jinzhu_rank_tips_month);
        }
        return StringUtilsLite.getString(R.string.fans_jinzhu_rank_tips_total);
    }

    @Override
    protected RecyclerListViewWrapper.RefreshListener createDataLoader() {
        FansJinzhuDataLoader loader = new FansJinzhuDataLoader();
        loader.setParams(authorId, clubId, rankType);
        return loader;
    }

    @Override
    protected RecyclerListViewWrapper.RefreshAdapter createAdapter() {
        // The third argument fills the adapter's clubId slot, which the adapter hands to the tips
        // view holder, so here that holder receives the period title.
        FansJinzhuRankAdapter adapter = new FansJinzhuRankAdapter(new AdapterLoadingView.Listener() {

            @Override
            public void onLoadingClick(View loadingView, AdapterLoadingView adapterLoadingView, boolean isFooter, boolean noMore) {
                rankWrapper.onLoadingClick(loadingView, adapterLoadingView, isFooter, noMore);
            }
        }, getActivity(), getRankTitle(rankType));

        // refreshRank calls this only when data.my is non-null.
        adapter.setRefreshListener(new FansScoreRankAdapter.FansRankRefreshListener() {
            @Override
            public void onRankLoaded(boolean refresh, RankClubDataBean data) {
                updateMyRank(data.my);
            }
        });
        return adapter;
    }


    /**
     * Both hiding branches also hide rankLine; the showing path only fills bottomView with my and
     * makes rankLine visible.
     */
    private void updateMyRank(MyRankClubBean my) {
        //我就是主播，自己是主播，不显示我的积分
        if (my == null || (TextUtils.equals(UserUtils.getUserId(), authorId))) {
            bottomView.setVisibility(View.GONE);
            rankLine.setVisibility(View.GONE);
            return;
        }
        //如果没加入这个粉丝团，也不显示我的积分
        if (my.mine == null || my.joined != 1) {
            bottomView.setVisibility(View.GONE);
            rankLine.setVisibility(View.GONE);
            return;
        }
        bottomView.setRankData(my);
        rankLine.setVisibility(View.VISIBLE);

    }
}
