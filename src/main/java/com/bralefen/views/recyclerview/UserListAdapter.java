/*
 * Shows up to 40 users as avatar views, each tagged with its AuchorBean and wired to one shared
 * click listener. setData copies the incoming list, optionally runs the set UserListFilter over
 * that copy on an IO thread, and replaceItems then swaps it into items and calls
 * notifyDataSetChanged on the UI thread. Every read of items, in getItemCount, bindItem, hasItems
 * and getItems, takes the lock on that list.
 */
package com.bralefen.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.GoldBorderRoundedView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own copy of the users and locks on items. The filter runs on an IO thread on a
 * separate copy, which replaces items on the UI thread.
 */
public class UserListAdapter extends RecyclerView.Adapter {
    public static final int normalSize = DisplayUtils.dip2px(38.0f);
    public static final int selectedSize = DisplayUtils.dip2px(44.0f);
    private UserListFilter filter;
    private View.OnClickListener clickListener;
    private final List<AuchorBean> items = new ArrayList<>();
    private LayoutInflater inflater;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public GoldBorderRoundedView headerView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public UserListAdapter(Context context, List<AuchorBean> users, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        // users must not be null; its elements are copied, so later changes to the caller's list
        // do not show here.
        this.items.addAll(users);
        this.clickListener = listener;
    }

    public UserListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setFilter(UserListFilter filter) {
        this.filter = filter;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // headerView is looked up once here so bindItem can use it without another findViewById.
        ViewHolder holder = new ViewHolder(this.inflater.inflate(R.layout.adapter_user_item_layout, parent, false));
        holder.headerView = (GoldBorderRoundedView) holder.itemView.findViewById(R.id.user_header_view);
        return holder;
    }
    public void setData(List<AuchorBean> users) {
        if (users == null) {
            return;
        }
        final List<AuchorBean> newItems = new ArrayList<>(users);
        // Holding the filter in a local means a setFilter call during the background run does not
        // change which filter finishes this update.
        final UserListFilter localFilter = this.filter;
        if (localFilter == null) {
            replaceItems(newItems);
        } else {
            JobWorker.submit_IO(new JobWorker.Task<Object>() {
                @Override
                public Object doInBackground() {
                    // The filter edits a private copy, which is swapped in on the UI thread.
                    localFilter.applyFilter(UserListFilter.FILTER_LIMIT, newItems, null);
                    return super.doInBackground();
                }

                @Override
                public void onComplete(Object result) {
                    super.onComplete(result);
                    // replaceItems posts to the UI thread, where adapter notifications must run.
                    replaceItems(newItems);
                }
            });
        }
    }

    /**
     * Clearing and refilling under the lock means a reader never sees items half replaced.
     */
    private void replaceItems(final List<AuchorBean> newItems) {
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object result) {
                synchronized (items) {
                    items.clear();
                    items.addAll(newItems);
                }
                notifyDataSetChanged();
            }
        });
    }

    public boolean hasItems() {
        boolean nonEmpty;
        synchronized (this.items) {
            nonEmpty = this.items.size() > 0;
        }
        return nonEmpty;
    }

    public void bindItem(ViewHolder viewHolder, int position) {
        synchronized (this.items) {
            // The size check and the get take the lock separately, so the catch below handles a
            // list that changes in between.
            if (position >= this.items.size()) {
                return;
            }
        }
        AuchorBean user = null;
        try {
            synchronized (this.items) {
                user = this.items.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (user != null && viewHolder != null) {
            // loadData's boolean picks the size: false uses normalSize then selectedSize, true
            // uses selectedSize for both.
            if (!viewHolder.headerView.loadData(user, null, 0, 0)) {
                ViewUtils.setSize(viewHolder.headerView, normalSize, selectedSize);
            } else {
                ViewUtils.setSize(viewHolder.headerView, selectedSize, selectedSize);
            }
            // The tag lets the shared click listener find the tapped user through getTag.
            viewHolder.headerView.setTag(user);
            viewHolder.headerView.setOnClickListener(this.clickListener);
        }
    }

    private boolean isHighlighted(int position) {
        // True for even positions that are not multiples of 4: 2, 6 and 10 pass, while 0, 4 and 3
        // do not.
        return (position & 1) == 0 && position % 4 != 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        synchronized (this.items) {
            if (this.items.isEmpty()) {
                return 0;
            }
            // Caps the shown count at 40 while items may hold more; getItems still returns them
            // all.
            if (this.items.size() > 40) {
                return 40;
            }
            return this.items.size();
        }
    }

    public List<AuchorBean> getItems() {
        List<AuchorBean> snapshot;
        synchronized (this.items) {
            // Returns a copy made under the lock, so callers can iterate it while replaceItems
            // runs.
            snapshot = new ArrayList<>(this.items);
        }
        return snapshot;
    }
}
