package com.pelmevio.newmine;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/** Shows the chosen tags' names in a row on the profile edit screen, one text each. */
public class MineEditTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public MineEditTagAdapter() {
        super(0);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        TextView tag = new TextView(parent.getContext());
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tag.setGravity(Gravity.CENTER);
        tag.setMaxLines(1);
        int padding = DisplayUtils.dpToPx(8f);
        tag.setPadding(padding, padding / 2, padding, padding / 2);
        return createBaseViewHolder(tag);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ((TextView) helper.itemView).setText(item);
    }
}
