/*
 * Builds and binds the sender-entry rows for BuffSenderListAdapter, claiming every position except
 * 0. Each row inflates buff_sender_list_item, and its holder receives the adapter. The timer
 * reaches the holder only at bind time.
 */
package com.bralefen.lashou.view.buff;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bralefen.R;

import java.util.List;

class CommonItemDelegate extends AdapterDelegate<BuffSenderCommonItemHolder>{
    @Override
    BuffSenderCommonItemHolder createViewHolder(ViewGroup parent, int viewType
            , BuffSenderListAdapter adapter, BuffGiftTimer timer) {
        return createCommonItemHolder(parent,viewType,adapter,timer);
    }

    CommonItemDelegate(int viewType) {
        super(viewType);
    }

    /**
     * Inflates with attachToRoot false, which leaves the RecyclerView to add the row itself.
     */
    BuffSenderCommonItemHolder createCommonItemHolder(ViewGroup parent, int viewType
            , BuffSenderListAdapter adapter, BuffGiftTimer timer) {
        return new BuffSenderCommonItemHolder(inflater.inflate(R.layout.buff_sender_list_item,parent,false),adapter);
    }

    @Override
    void bindViewHolder(RecyclerView.ViewHolder viewHolder, BuffSenderListBean listBean, int position, BuffGiftTimer timer) {
        if (listBean==null){
            return;
        }
        List<BuffSenderBean> list = listBean.list;
        if (list==null||list.isEmpty()){
            return;
        }
        // The position indexes the list directly, because the adapter's null at index 0 lines
        // senders up with their positions. Position 1 binds list.get(1), the first sender.
        // Positions past the end are skipped.
        if (position<list.size()){
            BuffSenderCommonItemHolder commonItemHolder = (BuffSenderCommonItemHolder) viewHolder;
            commonItemHolder.bind(list.get(position),position,timer);
        }
    }

    @Override
    boolean isSupported(int position) {
        return position!=0;
    }
}
