package com.bralefen.yuewan.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralefen.R;

public class ChatQuickSpeakAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ChatQuickSpeakAdapter() {
        super(R.layout.bi);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item){

        // Only the first item has its left margin cleared, so the row starts flush. Other
        // positions get the layout's start margin back, also on a holder recycled from 0.
        if( helper != null && null  != helper.itemView && helper.itemView.getLayoutParams()  instanceof RecyclerView.LayoutParams){
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)helper.itemView.getLayoutParams();
            lp.leftMargin = helper.getAdapterPosition() == 0 ? 0 : lp.getMarginStart();
        }
        helper.setText(R.id.hz, item);
    }

}
