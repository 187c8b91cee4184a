/*
 * Inherits the header row, paging, duplicate removal and size cap from FansGroupScoreRankAdapter,
 * and binds each ranked row in its jinku form.
 */
package com.bralefen.fansgroup.grouplist.adapter;

import android.content.Context;

import com.bralefen.fansgroup.grouplist.viewholder.FansGroupRankViewHolder;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;

public class FansGroupJinkuRankAdapter extends FansGroupScoreRankAdapter {

    public FansGroupJinkuRankAdapter(AdapterLoadingView.Listener listener, Context context, String groupId) {
        super(listener, context, groupId);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        // Position 0 is the tips header and needs no data binding.
        if (position > 0) {
            ((FansGroupRankViewHolder) holder).bindJinku(items.get(position), position);
        }
    }
}
