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
        // positions keep the margin from the layout.
        if( helper != null && helper.getAdapterPosition() == 0 && null  != helper.itemView && helper.itemView.getLayoutParams()  instanceof RecyclerView.LayoutParams){
            ((RecyclerView.LayoutParams)helper.itemView.getLayoutParams()).leftMargin = 0;
        }
        helper.setText(R.id.hz, item);
    }

}
