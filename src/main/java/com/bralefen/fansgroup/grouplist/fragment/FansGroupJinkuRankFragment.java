/*
 * Shows one period's rank list with its own layout, tips view, wrapper, loader and adapter,
 * plugged into the base rank fragment's list setup through overridden factory methods. The base
 * class calls these from initList after inflating getLayoutId, so each id returned here must exist
 * in that layout.
 */
package com.bralefen.fansgroup.grouplist.fragment;

import android.view.View;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.grouplist.adapter.FansGroupJinkuRankAdapter;
import com.bralefen.fansgroup.grouplist.dataloader.FansGroupJinkuDataLoader;
import com.bralefen.fansgroup.grouplist.wrapper.FansGroupBaseRecyclerViewWrapper;
import com.bralefen.fansgroup.grouplist.wrapper.FansGroupJinkuRecyclerViewWrapper;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtilsLite;

public class FansGroupJinkuRankFragment extends FansGroupScoreRankFragment {
    public static FansGroupJinkuRankFragment newJinkuRankInstance(String authorId, String clubId, int rankPeriod) {
        FansGroupJinkuRankFragment fragment = new FansGroupJinkuRankFragment();
        fragment.setArgs(authorId, clubId, rankPeriod);
        return fragment;
    }

    @Override
    protected String getTipsText(int period) {
        // Period 2 gives the day tips, 4 the month tips, and any other value, including the total
        // period 5, the total tips.
        if (period == 2) {
            return StringUtilsLite.getString(R.string.fans_group_jinku_rank_tips_day);
        } else if (period == 4) {
            return StringUtilsLite.getString(R.string.fans_group_jinku_rank_tips_month);
        } else {
            return StringUtilsLite.getString(R.string.fans_group_jinku_rank_tips_total);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fansgroup_jinku_rank_fragment;
    }

    @Override
    protected int getIndicatorId() {
        return R.id.fansgroup_jinku_biaoshi;
    }

    @Override
    protected FansGroupBaseRecyclerViewWrapper createWrapper(View mContentView) {
        // The cast requires the view under this id to be a FansGroupJinkuRecyclerViewWrapper.
        return (FansGroupJinkuRecyclerViewWrapper) mContentView.findViewById(R.id.fansgroup_jinku_view_wrapper);
    }

    @Override
    protected RecyclerListViewWrapper.RefreshListener createDataLoader() {
        FansGroupJinkuDataLoader dataLoader = new FansGroupJinkuDataLoader();
        // Uses the fields that onCreate reads from the arguments; initList calls this later, from
        // onViewCreated.
        dataLoader.setParams(authorId, clubId, rankPeriod);
        return dataLoader;
    }

    @Override
    protected RecyclerListViewWrapper.RefreshAdapter createAdapter() {
        return new FansGroupJinkuRankAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadingClick(View view, AdapterLoadingView adapterLoadingView, boolean isListEmpty, boolean hasMore) {
                // Reads wrapper at click time rather than when the adapter is built, so the
                // wrapper assigned in initList is the one used.
                wrapper.onLoadingClick(view, adapterLoadingView, isListEmpty, hasMore);
            }
        }, getActivity(), getTipsText(rankPeriod));
    }

}
