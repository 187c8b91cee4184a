/*
 * Score-rank adapter variant that keeps the parent's list, tips row and paging, and changes only
 * how ranked rows are bound.
 */
package com.bralefen.fansgroup.fanslistnew.adapter;

import android.content.Context;

import com.bralefen.fansgroup.fanslistnew.FansRankViewHolder;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;

public class FansJinzhuRankAdapter extends FansScoreRankAdapter {

    public FansJinzhuRankAdapter(AdapterLoadingView.Listener listener, Context context, String clubId) {
        super(listener, context, clubId);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder viewHolder, int position) {
        // Row 0 is the tips placeholder, so only later rows are bound, using the jinzhu binding
        // instead of the score one.
        if (position > 0) {
            FansRankViewHolder rankViewHolder = (FansRankViewHolder) viewHolder;
            rankViewHolder.bindJinku(items.get(position), position);
        }
    }
}
