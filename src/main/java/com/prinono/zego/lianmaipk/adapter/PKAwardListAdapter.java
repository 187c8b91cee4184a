/*
 * Holds a paged list of PK award items for a refreshable list. Head data replaces the whole list
 * and foot data appends one more page. Before a page is appended, mergeAwardItems removes from
 * that page every entry whose key is already listed, so a row keeps its first position. Every row
 * uses the same view type and the same PKAwardViewHolder.
 */
package com.prinono.zego.lianmaipk.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.prinono.zego.lianmaipk.bean.PKAwardBean;
import com.prinono.zego.lianmaipk.bean.PKAwardItem;
import com.prinono.zego.lianmaipk.viewholder.PKAwardViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PKAwardListAdapter extends RecyclerListViewWrapper.RefreshAdapter {
    /**
     * Backs getDataCount and bindDataViewHolder, and it is changed only by replaceAwards and
     * addAwards.
     */
    protected List<PKAwardItem> items = new ArrayList<>();

    @Override
    public void onFootData(Object awards) {
        addAwards((PKAwardBean) awards);
    }

    @Override
    public void onHeadData(Object awards) {
        replaceAwards((PKAwardBean) awards);
    }

    public PKAwardListAdapter(AdapterLoadingView.Listener listener, Context context) {
        super(listener, context);
    }

    @Override
    public int getDataCount() {
        return this.items.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Every row has the same type, so createDataViewHolder ignores viewType.
        return 0;
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return PKAwardViewHolder.create(parent);
    }

    protected void replaceAwards(PKAwardBean awards) {
        // A null or empty page leaves the current list as it is instead of clearing it.
        if (awards != null && awards.award_list != null && awards.award_list.size() > 0) {
            this.items.clear();
            this.items.addAll(awards.award_list);
            notifyDataSetChanged();
        }
    }

    protected void addAwards(PKAwardBean awards) {
        if (awards != null && awards.award_list != null && awards.award_list.size() > 0) {
            // The old size is taken before the merge, because the merge may already fill an empty
            // list.
            int start = getDataCount();
            mergeAwardItems(this.items, awards.award_list);
            // An empty list already received the page from the merge.
            if (start > 0) {
                this.items.addAll(awards.award_list);
            }
            // The count comes from the page after the merge removed duplicates. With keys A, B
            // listed and a page A, C, C, the page shrinks to C, so one row is inserted at 2.
            notifyItemRangeInserted(start, awards.award_list.size());
        }
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        ((PKAwardViewHolder) holder).bind(this.items.get(position), position);
    }

    @Override
    protected void onLoadingViewBound(AdapterLoadingView loadingView, boolean hasMore, boolean isEmpty) {
        // The same no-more text is set whatever hasMore and isEmpty are.
        loadingView.setNoMoreText("没有更多了");
    }

    /**
     * Changes more in place so that it keeps only entries whose key is new, and fills origin
     * directly only when origin is empty. Keys added while scanning also drop repeats inside the
     * page itself, while null items and items with a null uid are kept. A null or empty list on
     * either side does nothing.
     */
    public static void mergeAwardItems(List<PKAwardItem> origin, List<PKAwardItem> more) {
        if (origin != null && more != null && more.size() != 0) {
            if (origin.size() == 0) {
                // When origin is empty the whole page is copied without checking keys, so repeats
                // inside that first page stay.
                origin.addAll(more);
                return;
            }
            Set<String> originKeySet = new HashSet();
            for (PKAwardItem item : origin) {
                if (!(item == null || item.uid == null)) {
                    originKeySet.add(item.getKey());
                }
            }
            Iterator<PKAwardItem> iterator = more.iterator();
            while (iterator.hasNext()) {
                PKAwardItem item = iterator.next();
                if (!(item == null || item.uid == null)) {
                    String key = item.getKey();
                    if (originKeySet.contains(key)) {
                        iterator.remove();
                    } else {
                        originKeySet.add(key);
                    }
                }
            }
        }
    }
}
