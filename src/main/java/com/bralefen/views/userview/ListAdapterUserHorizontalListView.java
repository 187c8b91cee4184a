/*
 * Adapts a list of AuchorBean items to a horizontal list, showing at most the first 40 as avatars
 * loaded into GoldBorderRoundedView. Each row keeps its ViewHolder as the view tag, and the holder
 * carries the bound bean so click handlers can read it back from the row. Every data-set
 * notification also writes the list size and the last item's level into static fields of
 * ChatMessageLossManager.
 */
package com.bralefen.views.userview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.views.GoldBorderRoundedView;

import java.util.List;

public class ListAdapterUserHorizontalListView extends BaseAdapter
{
    private Context        context;
    private List<AuchorBean> items;

    /**
     * Callback for a tapped avatar; UserHorizonlListLayout invokes it with the bean held by the
     * tapped row's holder.
     */
    public interface onItemHeadClickListener {
        public void onItemHeadClick(AuchorBean bean);
    }

    public ListAdapterUserHorizontalListView(Context context, List<AuchorBean> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null && !items.isEmpty()) {
            // Rows past index 39 are never requested, e.g. 55 items report a count of 40.
            if (items.size() > 40) {
                return 40;
            }
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_user_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            // The holder keeps the header view so recycled rows skip findViewById.
            viewHolder.headerView = (GoldBorderRoundedView) convertView.findViewById(R.id.user_header_view);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // A position beyond the current list leaves a recycled row showing the bean it was last
        // bound to.
        if (position >= items.size()) {
            return convertView;
        }
        AuchorBean author = null;
        try {
            // Any exception from get leaves author null, so the row is returned without rebinding.
            author = items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(author == null || viewHolder == null)
            return convertView;
        if(author != null && viewHolder != null)
        {
            // This bean is what UserHorizonlListLayout's item click listener reads through the
            // view tag.
            viewHolder.setBean(author);
            viewHolder.headerView.loadData(author, null, 0, 0);
        }
        return convertView;
    }

    /**
     * Extends RecyclerView.ViewHolder only to keep the item view; here it is attached with setTag
     * rather than managed by a RecyclerView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public GoldBorderRoundedView headerView;
        public AuchorBean bean;

        public void setBean(AuchorBean bean) {
            this.bean = bean;
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setItems(List<AuchorBean> items) {
        // The caller's list reference is kept as given, so the caller's later edits to it show up
        // at the next notification.
        this.items = items;

        notifyDataSetChanged();
    }

    public List<AuchorBean> getItems() {
        return items;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (null != items) {
            // Shared static state: readers of ChatMessageLossManager see the full list size, not
            // the 40-row display cap.
            ChatMessageLossManager.recentMessageCount = items.size();
            try {
                if (ChatMessageLossManager.recentMessageCount > 0) {
                    // Takes the level of the last item in the list, not of the last displayed row;
                    // the empty catch leaves minLevel unchanged if reading it fails.
                    ChatMessageLossManager.minLevel = items.get(items.size() - 1).level;
                }
            } catch (Exception e) {

            }
        }
    }
}
