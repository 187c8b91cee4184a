/*
 * Generic base that the two option adapters extend; its onCreateViewHolder returns null, and each
 * subclass shown overrides it to inflate its own row.
 */
package com.bralefen.pk.competition.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bralefen.base.BaseRVAdapter;

public class PKCompetitionOptionsBaseAdapter<T> extends BaseRVAdapter<T> {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }
}
