/*
 * Shows the backpack grid, or an empty-state view when there is nothing to show, and hands the
 * list to BackpackRecyclerView.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bralefen.R;
import com.bralefen.detail.gift.model.backpack.BackpackItem;

import java.util.List;

public class BackpackPanelView extends FrameLayout {

    private BackpackRecyclerView recyclerView;
    private LinearLayout emptyView;

    public BackpackPanelView(@NonNull Context context) {
        this(context, null);
    }

    public BackpackPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackpackPanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.fU, this);
        emptyView = findViewById(R.id.dj);
        recyclerView = findViewById(R.id.dC);
        // Two spans with horizontal orientation lay the items out in two rows that scroll
        // sideways, filled column by column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Exposed so callers can set the callback listener, or reset and refresh the list, directly.
     */
    public BackpackRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setItems(List<BackpackItem> items) {
        // A null or empty list only swaps which view is visible; the recycler keeps its previous
        // items while hidden.
        if (items == null || items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setItems(items);
        }
    }
}
