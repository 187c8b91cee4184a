/*
 * Shows past search strings, one per row, by writing each string from the list passed to the
 * constructor into the row's TextView.
 */
package com.bralefen.yuewan.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralefen.R;

import java.util.List;

public class SearchRecordPageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SearchRecordPageAdapter(List<String> data) {
        super(R.layout.bA, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView textView = helper.getView(R.id.Mm);
        textView.setText(item);

    }
}
