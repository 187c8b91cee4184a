/*
 * Builds and binds the single header row at position 0 of BuffSenderListAdapter. The row is
 * inflated from buff_sender_list_header, and the adapter is passed to its holder.
 */
package com.bralefen.lashou.view.buff;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bralefen.R;

class HeaderDelegate extends AdapterDelegate<BuffSenderHeaderViewHolder> {

    @Override
    BuffSenderHeaderViewHolder createViewHolder(ViewGroup parent, int viewType
            , BuffSenderListAdapter adapter, BuffGiftTimer timer) {
        return createHeaderHolder(parent,viewType,adapter,timer);
    }

    HeaderDelegate(int viewType) {
        super(viewType);
    }

    BuffSenderHeaderViewHolder createHeaderHolder(ViewGroup parent, int viewType
            , BuffSenderListAdapter adapter, BuffGiftTimer timer){
        return new BuffSenderHeaderViewHolder(inflater.inflate(R.layout.buff_sender_list_header,parent,false), adapter);
    }

    @Override
    void bindViewHolder(RecyclerView.ViewHolder viewHolder, BuffSenderListBean listBean, int position, BuffGiftTimer timer) {
        // The cast holds because the adapter maps position 0 to this delegate's view type. The
        // whole list bean goes to the header. It is non-null whenever a row exists, since the
        // count is 0 without it.
        BuffSenderHeaderViewHolder headerViewHolder = (BuffSenderHeaderViewHolder) viewHolder;
        headerViewHolder.bind(listBean,position,timer);
    }

    @Override
    boolean isSupported(int position) {
        return position==0;
    }
}
