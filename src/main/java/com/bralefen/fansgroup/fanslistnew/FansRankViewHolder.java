/*
 * Binds one row of a fans ranking RecyclerView: a medal image for positions 1 to 3 or rank text
 * otherwise, a score line, the user's avatar and name, and a club level label. bind and bindJinku
 * differ only in the string resource used for the score. Each bind with a non-null bean rewrites
 * the rank view, score, avatar, name, label and click listener, so a recycled holder does not keep
 * data from its previous bean. formatRank is also used by FansListBottomView for positions outside
 * the medal range.
 */
package com.bralefen.fansgroup.fanslistnew;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.fansgroup.FansGroupInterface;
import com.bralefen.fansgroup.InjectHelper;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.rank.RankClubItemBean;
import com.bralefen.fansgroup.view.FansGroupLevelLabel;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;

public class FansRankViewHolder extends FeedViewHolder {

    private ImageView rankIcon;
    private TextView rankText;
    private GoldBorderRoundedView imgHeader;
    private TextViewWithFont tvName;
    private TextView tvValue;
    private FansGroupLevelLabel levelLabel;

    public static FansRankViewHolder create(ViewGroup parent) {
        // Inflated with no parent, so the root's XML layout params are dropped. The constructor
        // supplies full width and a fixed 62dp height instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fans_rank_item, null);
        return new FansRankViewHolder(view);
    }

    public FansRankViewHolder(View itemView) {
        super(itemView);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(62)));
        rankIcon = (ImageView) itemView.findViewById(R.id.image_rank);
        rankText = (TextView) itemView.findViewById(R.id.text_rank);
        imgHeader = (GoldBorderRoundedView) itemView.findViewById(R.id.img_header);
        tvName = (TextViewWithFont) itemView.findViewById(R.id.tv_name);
        tvValue = (TextView) itemView.findViewById(R.id.tv_value);
        levelLabel = (FansGroupLevelLabel) itemView.findViewById(R.id.fansrankadapter_levellayout);
    }

    /**
     * A null bean leaves the row showing whatever it was last bound to. The rank comes from the
     * caller rather than from the bean.
     */
    public void bind(final RankClubItemBean bean, int rank) {
        if (bean == null) {
            return;
        }
        updateRankView(rank);
        tvValue.setText(StringUtilsLite.getString(R.string.fansgroup_rank_score, String.valueOf(bean.score)));
        bindUser(bean);
    }

    public void bindJinku(final RankClubItemBean bean, int rank) {
        if (bean == null) {
            return;
        }
        updateRankView(rank);
        tvValue.setText(StringUtilsLite.getString(R.string.fans_group_jinku_score, String.valueOf(bean.score)));
        bindUser(bean);
    }

    /**
     * Unlike FansListBottomView, this never changes the text size, so position 0 and position 1200
     * both use the size from the layout.
     */
    private void updateRankView(int rank) {
        if (rank == 1) {
            rankIcon.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankIcon.setImageResource(R.drawable.fans_medals13x);
        } else if (rank == 2) {
            rankIcon.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankIcon.setImageResource(R.drawable.fans_medals23x);
        } else if (rank == 3) {
            rankIcon.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankIcon.setImageResource(R.drawable.fans_medals33x);
        } else {
            rankIcon.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(formatRank(rank));
        }
    }

    private void bindUser(final RankClubItemBean bean) {
        if (bean.user != null) {
            imgHeader.setVisibility(View.VISIBLE);
            imgHeader.loadData(bean.user, null, 0, 0);
            tvName.setText(bean.user.getVerifiedName());
        } else {
            // INVISIBLE keeps the avatar's space in the layout, unlike GONE, and the name is
            // cleared so a recycled row shows no stale name.
            imgHeader.setVisibility(View.INVISIBLE);
            tvName.setText("");
        }
        if (bean.club != null && bean.mine != null) {
            levelLabel.setdata(bean.mine.level, bean.club.club_name);
        } else {
            levelLabel.setdata(0, "");
        }
        // Replaced on every bind, so a click opens the user of the bean currently shown. Nothing
        // happens when the bean has no user or no FansGroupInterface is injected.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FansGroupInterface fgi = InjectHelper.INSTANCE.getFansGroupInterface();
                if (bean != null && bean.user != null && fgi != null) {
                    fgi.onGroupClick(itemView.getContext(), bean.user.uid);
                }
            }
        });
    }

    /**
     * Ranks below 1 give the not-on-list string, and ranks above 999 are capped. For example, 1000
     * gives "999+" and 42 gives "42".
     */
    public static String formatRank(int rank) {
        if (rank < 1) {
            return StringUtilsLite.getString(R.string.not_on_list);
        }
        if (rank > 999) {
            return "999+";
        }
        return String.valueOf(rank);
    }

}
