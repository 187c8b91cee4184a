/*
 * Feeds a fan-club ranking list in which row 0 is a tips header and every later row is a ranked
 * member. Head data from a refresh replaces the list. Foot data from load-more is deduplicated by
 * uid and appended, with the number of ranked rows capped at the server-given maximum. Once the
 * cap is hit, reachedMax makes the footer loading view show the max tip. An optional listener
 * receives each refreshed payload that carries the viewer's own rank.
 */
package com.bralefen.fansgroup.fanslistnew.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.fanslistnew.FansRankViewHolder;
import com.bralefen.fansgroup.grouplist.viewholder.FansGroupRankTipsViewHolder;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.fansgroup.rank.RankClubItemBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.utils.StringUtilsLite;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FansScoreRankAdapter extends RecyclerListViewWrapper.RefreshAdapter {

    /**
     * View type codes: tipsType for position 0 and itemType for every other position.
     */
    protected static int tipsType = 1000;
    protected static int itemType = 1010;
    protected List<RankClubItemBean> items = new ArrayList<>();
    protected String clubId;
    private static final String TIPS_ID = "fans_tips_id";
    /**
     * Cap on ranked rows, not counting the tips row; each non-empty refresh replaces it with
     * data.max and rebuilds maxTip from it.
     */
    private int maxCount = 200;
    private boolean reachedMax = false;
    private String maxTip = StringUtilsLite.getString(R.string.fans_inner_rank_max_tip, maxCount);
    private FansRankRefreshListener refreshListener;

    public FansScoreRankAdapter(AdapterLoadingView.Listener listener, Context context, String clubId) {
        super(listener, context);
        this.clubId = clubId;
    }

    @Override
    public void onHeadData(Object data) {
        refreshRank((RankClubDataBean) data);
    }

    @Override
    public void onFootData(Object data) {
        appendRank((RankClubDataBean) data);
    }

    public void setRefreshListener(FansRankRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        if (position == 0) {
            return tipsType;
        }
        return itemType;
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == tipsType) {
            return FansGroupRankTipsViewHolder.create(parent, clubId);
        }
        return FansRankViewHolder.create(parent);
    }

    protected void refreshRank(RankClubDataBean data) {
        if (data == null) {
            return;
        }
        // An empty or missing rank list leaves the current rows untouched. A non-empty one
        // rebuilds the list with the TIPS_ID placeholder first, so item indices line up with
        // adapter positions, and it clears reachedMax.
        if (data.rank != null && data.rank.size() > 0) {
            items.clear();
            items.add(new RankClubItemBean(TIPS_ID));
            items.addAll(data.rank);
            maxCount = data.max;
            maxTip = StringUtilsLite.getString(R.string.fans_inner_rank_max_tip, maxCount);
            reachedMax = false;
            notifyDataSetChanged();
        }
        // Runs even when rank is empty, as long as data.my is present; refresh is always reported
        // as true here.
        if (refreshListener != null && data.my != null) {
            refreshListener.onRankLoaded(true, data);
        }
    }

    protected void appendRank(RankClubDataBean data) {
        if (data == null || data.rank == null || data.rank.size() <= 0) {
            return;
        }
        int oldCount = getDataCount();
        // mergeRanks drops, in place, entries of data.rank whose uid is already listed or repeats
        // within the page, so data.rank.size() below counts only new members.
        mergeRanks(items, data.rank);
        int currentSize = items.size() - 1; //第0个不是从服务器了
        int newSize = currentSize + data.rank.size();
        // Example: with maxCount 200, a tips row plus 180 members gives currentSize 180. A page of
        // 30 new members gives newSize 210, so delta is 20, only the first 20 are added and
        // reachedMax is set.
        if (newSize >= maxCount) {
            int delta = maxCount - currentSize;
            reachedMax = true;
            if (delta > 0) {
                for (int i = 0; i < delta; i++) {
                    items.add(data.rank.get(i));
                }
            }
            notifyItemRangeInserted(oldCount, delta);
            return;
        }
        // Below the cap the whole page is appended and the footer returns to normal no-more
        // handling.
        reachedMax = false;
        items.addAll(data.rank);
        notifyItemRangeInserted(oldCount, data.rank.size());
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder viewHolder, int position) {
        if (position > 0) {
            FansRankViewHolder rankViewHolder = (FansRankViewHolder) viewHolder;
            RankClubItemBean bean = items.get(position);
            rankViewHolder.bind(bean, position);
        }
    }

    @Override
    protected void onLoadingViewBound(AdapterLoadingView loadingView, boolean isFooter, boolean noMore) {
        // When capped, the footer is forced into the no-more state with the cap tip and a
        // non-success load result; otherwise only the default no-more text is set.
        if (reachedMax) {
            loadingView.setShowNoMore(true);
            loadingView.setNoMoreText(maxTip);
            loadingView.setLoadResult(isFooter, false);

        } else {
            loadingView.setNoMoreText("没有更多了");
        }
    }

    /**
     * Removes from newList, through its iterator, every item whose uid already appears in
     * currentList or earlier in newList; items with a null uid are kept. newList must therefore
     * support removal. If currentList is empty, newList is copied into it unchanged instead.
     */
    public static void mergeRanks(List<RankClubItemBean> currentList, List<RankClubItemBean> newList) {
        if (currentList == null || newList == null || newList.size() == 0) {
            return;
        }
        if (currentList.size() == 0) {
            currentList.addAll(newList);
            return;
        }
        Set<String> set = new HashSet<String>();
        for (RankGiftItemBean bean : currentList) {
            if (bean != null && bean.uid != null) {
                set.add(bean.uid);
            }
        }
        for (Iterator<RankClubItemBean> it = newList.iterator(); it.hasNext(); ) {
            RankClubItemBean bean = it.next();
            if (bean != null && bean.uid != null) {
                if (set.contains(bean.uid)) {
                    it.remove();
                    continue;
                }
                set.add(bean.uid);
            }
        }
    }

    /**
     * Called by refreshRank with refresh set to true whenever the payload carries the viewer's own
     * rank data.
     */
    public interface FansRankRefreshListener {
        void onRankLoaded(boolean refresh, RankClubDataBean data);
    }
}
