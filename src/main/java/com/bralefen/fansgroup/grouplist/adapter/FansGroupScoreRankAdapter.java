/*
 * Holds one fan group ranking as a tips header row followed by ranked items. Head data replaces
 * the list and foot data appends pages. Appended pages are first stripped of users already listed,
 * and the total is capped at the max from the latest head data; past that cap the loading row
 * shows a max tip. It also marks a row followed when told a user was followed.
 */
package com.bralefen.fansgroup.grouplist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.grouplist.viewholder.FansGroupRankTipsViewHolder;
import com.bralefen.fansgroup.grouplist.viewholder.FansGroupRankViewHolder;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.fansgroup.rank.RankClubItemBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtilsLite;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FansGroupScoreRankAdapter extends RecyclerListViewWrapper.RefreshAdapter implements FansRankUpdateDelegate {
    /**
     * View types: the header at position 0, and every other row.
     */
    protected static int TYPE_TIPS = 1000;
    protected static int TYPE_ITEM = 1010;
    private static final String TIPS_ID = "fans_tips_id";
    //List
    protected List<RankClubItemBean> items = new ArrayList();

    /**
     * Cap on ranked rows, replaced by each head response's max; the initial tip is formatted with
     * 200.
     */
    private int maxCount = 200;
    /**
     * Set when an append reaches maxCount, and read when the loading row is bound.
     */
    private boolean reachedMax = false;
    private String maxTip = StringUtilsLite.getString(R.string.fans_outter_rank_max_tip, maxCount);
    protected String groupId;

    public FansGroupScoreRankAdapter(AdapterLoadingView.Listener listener, Context context, String groupId) {
        super(listener, context);
        this.groupId = groupId;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        if (position == 0) {
            return TYPE_TIPS;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_TIPS) {
            return FansGroupRankTipsViewHolder.create(viewGroup, groupId);
        } else {
            return FansGroupRankViewHolder.create(viewGroup);
        }
    }

    @Override
    public void onHeadData(Object listBean) {
        replaceRank((RankClubDataBean) listBean);
    }

    @Override
    public void onFootData(Object listBean) {
        appendRank((RankClubDataBean) listBean);
    }

    protected void replaceRank(RankClubDataBean dataBean) {
        // Missing or empty ranks leave the list and cap untouched, so a blank refresh does not
        // clear rows already shown.
        if (dataBean != null && dataBean.rank != null && dataBean.rank.size() > 0) {
            items.clear();
            items.add(new RankClubItemBean(TIPS_ID));
            items.addAll(dataBean.rank);

            // Each refresh resets the cap and the max flag, so paging can go on again.
            maxCount = dataBean.max;
            maxTip = StringUtilsLite.getString(R.string.fans_outter_rank_max_tip, maxCount);
            reachedMax = false;
            notifyDataSetChanged();
        }
    }

    protected void appendRank(RankClubDataBean dataBean) {
        if (dataBean != null && dataBean.rank != null && dataBean.rank.size() > 0) {
            // The size before the merge; new rows are inserted from this index.
            int currSize = getDataCount();
            // Removes from dataBean.rank, in place, users already listed or repeated in the page,
            // so the sizes below count only new users.
            mergeUniqueItems(items, dataBean.rank);
            // Ranked rows after the append: items minus the header, plus the page. Example: 1
            // header plus 20 rows, maxCount 30, 15 new rows gives 35, so needed = 30 - 20 = 10 and
            // only the first 10 are added.
            int newSize = items.size() - 1 + dataBean.rank.size();
            if (newSize >= maxCount) {
                int needed = maxCount - (items.size() - 1);
                reachedMax = true;
                if (needed > 0) {
                    for (int i = 0; i < needed; i++) {
                        items.add(dataBean.rank.get(i));
                    }
                }
                notifyItemRangeInserted(currSize, needed);
            } else {
                reachedMax = false;
                items.addAll(dataBean.rank);
                notifyItemRangeInserted(currSize, dataBean.rank.size());
            }
        }
    }

    //根据类型不同加载
    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        if (position > 0) {
            ((FansGroupRankViewHolder) holder).bindScore(items.get(position), position);
        }
    }

    @Override
    protected void onLoadingViewBound(AdapterLoadingView loadingView, boolean needPlaceLeft, boolean canLoadMore) {
        // Once the cap is reached, the loading row shows the max tip and gets a false load result.
        if (reachedMax) {
            loadingView.setShowNoMore(true);
            loadingView.setNoMoreText(maxTip);
            loadingView.setLoadResult(needPlaceLeft, false);
        } else {
            // Otherwise only the no-more text is set, and the loading row keeps its own state.
            loadingView.setNoMoreText("没有更多了");
        }
    }

    /**
     * Changes willAdd rather than items, except when items is empty; then all of willAdd is
     * appended. Null entries and entries with a null uid are never removed.
     */
    public static void mergeUniqueItems(List<RankClubItemBean> items, List<RankClubItemBean> willAdd) {
        if (items == null || willAdd == null || willAdd.size() == 0) {
            return;
        }
        if (items.size() == 0) {
            items.addAll(willAdd);
            return;
        }
        // Collects the uids already in items, reading each entry as a RankGiftItemBean.
        Set<String> uids = new HashSet();
        Object item = new Object();

        for (Object o : items) {
            item = o;
            if (item != null) {
                RankGiftItemBean itemBean = (RankGiftItemBean) item;
                if (itemBean.uid != null) {
                    uids.add(itemBean.uid);
                }
            }
        }

        Iterator<RankClubItemBean> appendit = willAdd.iterator();
        while (appendit.hasNext()) {
            item = appendit.next();
            if (item == null) {
                continue;
            }
            RankClubItemBean itemBean = (RankClubItemBean) item;
            if (itemBean.uid == null) {
                continue;
            }
            String uid = itemBean.uid;
            if (uids.contains(uid)) {
                // Each new uid also enters the set, so repeats inside willAdd are dropped too and
                // the first occurrence wins.
                appendit.remove();
            } else {
                uids.add(uid);
            }
        }
    }

    @Override
    public void onUserFollowed(UserBean userBean) {
        if (userBean == null) {
            return;
        }
        String uid = userBean.mUserId;
        int id = -1;
        boolean needChanged = false;
        for (RankClubItemBean feedBean : items) {
            // Incremented before the checks, so id equals the index of the current item.
            id ++;
            if (feedBean == null || feedBean.club == null || !TextUtils.equals(feedBean.club.anchor_uid, uid)) {
                continue;
            }
            // Stops at the first row whose club anchor matches, even one already followed. Only a
            // change from unfollowed redraws that one row.
            if (!feedBean.isFollowed) {
                feedBean.isFollowed = true;
                needChanged = true;
            }
            break;
        }
        if (needChanged && id > -1 && id < items.size()) {
            notifyItemChanged(id);
        }
    }
}
