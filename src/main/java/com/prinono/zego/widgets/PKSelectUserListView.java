/*
 * Wraps a horizontal RecyclerView and a PKSelectUserListAdapter, passing data, selection and
 * scroll calls on to them. setup must run first: before it, every forwarding method does nothing
 * and the getters return null or 0.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.bean.link.SlaveLink;

import java.util.List;

public class PKSelectUserListView extends RelativeLayout {
    private RecyclerView recyclerView;
    private PKSelectUserListAdapter adapter;

    public PKSelectUserListView(Context context) {
        super(context);
        initView(context);
    }

    public PKSelectUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PKSelectUserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pk_select_user_listview, this);
        recyclerView = (RecyclerView) findViewById(R.id.pk_user_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The adapter is created only on the first call, so showInvite and maxSelect from later calls
     * are ignored; only the click listener is replaced each time.
     */
    public void setup(boolean isShowInvite, int maxSelect, PKSelectUserListAdapter.PKUsersClickListener listener) {
        if (adapter == null) {
            adapter = new PKSelectUserListAdapter(isShowInvite, maxSelect);
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }
        }
        adapter.setClickListener(listener);
    }

    public void setDatas(List<SlaveLink> datas) {
        if (adapter != null) {
            adapter.setData(datas);
        }
    }

    public void addData(List<SlaveLink> datas) {
        if (adapter != null) {
            adapter.addData(datas);
        }
    }

    /**
     * Returns the adapter's live list, including any invite placeholder, or null when it is empty
     * or before setup.
     */
    public List<SlaveLink> getItems() {
        if (adapter != null) {
            return adapter.getItems();
        }
        return null;
    }

    /**
     * Gives selected links oldest first. It returns null only before setup, and an empty list when
     * nothing is selected.
     */
    public List<SlaveLink> getSelectedItems() {
        if (adapter != null) {
            return adapter.getSelectedItems();
        }
        return null;
    }

    public void clearData() {
        if (adapter != null) {
            adapter.clearData();
        }
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Counts the invite placeholder too, so it is one higher than the number of users when the
     * invite entry is shown.
     */
    public int getItemCount() {
        if (adapter != null) {
            return adapter.getDataCount();
        }
        return 0;
    }

    /**
     * Each call adds another listener; earlier ones stay registered.
     */
    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(listener);
        }
    }
}
