/*
 * Binds one row of a PK award list, showing the date, the nickname and the award difference. A
 * static factory inflates the row, and the constructor fixes its size and looks up the three text
 * views once. bind fills them from a PKAwardItem.
 */
package com.prinono.zego.lianmaipk.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.utils.DisplayUtils;
import com.prinono.zego.lianmaipk.bean.PKAwardItem;

public class PKAwardViewHolder extends FeedViewHolder {

    private TextView dateText;
    private TextView authorText;
    private TextView diffText;

    public static PKAwardViewHolder create(ViewGroup parent) {
        // The layout is inflated with a null parent, so the root's XML layout params are not
        // applied; the constructor sets them instead.
        return new PKAwardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pk_award_list_item, null));
    }

    public PKAwardViewHolder(View itemView) {
        super(itemView);
        // Each row fills the width and is a fixed 53 dp tall, converted to pixels for the current
        // screen density.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(53.0F)
        ));
        dateText = (TextView) itemView.findViewById(R.id.pk_award_date);
        authorText = (TextView) itemView.findViewById(R.id.pk_award_author);
        diffText = (TextView) itemView.findViewById(R.id.pk_award_diff);
    }

    public void bind(PKAwardItem item, int position) {
        // For a null item the views are left as they are, so they keep whatever a recycled row
        // last showed.
        if(item != null) {
            dateText.setText(item.date);
            authorText.setText(item.nickname);
            // Only positive values get an explicit sign: 5 shows "+5", while -3 shows "-3" and 0
            // shows "0".
            if(item.award_diff > 0) {
                diffText.setText("+" + item.award_diff);
            } else {
                diffText.setText("" + item.award_diff);
            }
        }
    }
}
