/*
 * RelativeLayout that inflates the history layout, gives its RecyclerView a vertical
 * LinearLayoutManager and a SearchPkHistoryAdapter, and forwards data and the click listener to
 * that adapter. Each constructor calls initView, so the adapter exists right after construction.
 */
package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralefen.R;

import java.util.List;

public class SearchPkHistoryView extends RelativeLayout {

    private RecyclerView historyList;

    private SearchPkHistoryAdapter adapter;

    public SearchPkHistoryView(Context context) {
        super(context);
        initView(context);
    }

    public SearchPkHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchPkHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * inflate attaches the layout to this view, so findViewById then finds the RecyclerView among
     * its children.
     */
    private void initView(Context context) {
        inflate(context, R.layout.search_pk_history_view, this);
        historyList = (RecyclerView) findViewById(R.id.search_pk_history_recyclerview);
        historyList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchPkHistoryAdapter();
        historyList.setAdapter(adapter);
    }

    /**
     * Hands the list to the adapter by reference; a null list shows no rows.
     */
    public void setData(List<String> data) {
        if (adapter != null) {
            adapter.setItems(data);
        }
    }

    /**
     * For callers that changed the list passed to setData in place; the adapter redraws only on
     * this call.
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(SearchPkHistoryAdapter.OnItemClickListener listener) {
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }
}
