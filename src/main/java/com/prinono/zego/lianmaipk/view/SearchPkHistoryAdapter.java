/*
 * RecyclerView adapter showing search history strings, one TextView row each, and reporting the
 * tapped string to an OnItemClickListener. setItems replaces the list and refreshes it; with a
 * null list the adapter shows zero rows and binds nothing.
 */
package com.prinono.zego.lianmaipk.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;

import java.util.List;

public class SearchPkHistoryAdapter extends RecyclerView.Adapter {

    private List<String> items;

    private OnItemClickListener itemClickListener;

    /**
     * The cast holds because every holder comes from createItemViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchPkHistoryAdapter.ViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The list is kept by reference, so later changes made to it by the caller appear only after a
     * notify call.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_pk_history, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The click handler reads the list at tap time using the position captured when the row was
     * bound. The listener is checked at tap time, so it can be set after binding.
     */
    public void bindItem(@NonNull ViewHolder holder, final int position) {
        if (items != null) {
            holder.nameView.setText(items.get(position));
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null && items != null && items.size() > 0) {
                        itemClickListener.onItemClick(items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String name);
    }

    /**
     * Caches the row root, which takes the click, and the name TextView, so binding does no
     * lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView nameView;

        ViewHolder(View view) {
            super(view);
            rootView = view;
            nameView = (TextView) view.findViewById(R.id.text_history_name);
        }
    }
}
