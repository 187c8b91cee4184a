/*
 * Shows a single fixed-height tip row in a list built from FeedViewHolder rows. The static factory
 * inflates the layout and passes the text to the constructor, which sizes the row and sets the
 * text once. setTipsText can replace the text later, for example when a holder is reused.
 */
package com.bralefen.fansgroup.grouplist.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.fansgroup.R;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.utils.DisplayUtils;

public class FansGroupRankTipsViewHolder extends FeedViewHolder {

    private TextView tipsText;

    /**
     * Passes null as the parent to inflate, so the constructor has to supply the row's layout
     * params.
     */
    public static FansGroupRankTipsViewHolder create(ViewGroup parent, String tips) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.fansgroup_score_tips, null);
        return new FansGroupRankTipsViewHolder(root, tips);
    }

    public FansGroupRankTipsViewHolder(View itemView, String tips) {
        super(itemView);

        // The view was inflated with a null parent, so its XML root params are not applied and the
        // size is set here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(42.0f)));
        tipsText = (TextView) itemView.findViewById(R.id.fans_group_rank_tips_tv);
        tipsText.setText(tips);
    }

    public void setTipsText(String tipsStr) {
        if (tipsText != null) {
            tipsText.setText(tipsStr);
        }
    }
}
