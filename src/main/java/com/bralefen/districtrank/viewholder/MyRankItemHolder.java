/*
 * Binds the current user's own row in the district ranking by reusing the parent row binding and
 * then replacing the position cell and adding a line about the experience gap. bind calls
 * super.bind first, so the avatar, name, fans and exp are already set before the rank icon is
 * hidden and the numeric rank or a not-on-rank string is shown. setMyScore has to be called before
 * bind for the score check to take effect.
 */
package com.bralefen.districtrank.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;

public class MyRankItemHolder extends RankItemHolder{

    private TextView differScoreText;
    /**
     * Defaults to 0, so when setMyScore is never called the score check in bind always forces
     * lessScore to 1.
     */
    private int myScore = 0;

    public MyRankItemHolder(LayoutInflater inflater) {
        super(inflater);

        differScoreText = (TextView)findView(R.id.txt_differ_score);
        differScoreText.setVisibility(View.GONE);
    }

    public void setMyScore(int myScore) {
        this.myScore = myScore;
    }

    /**
     * Empty override, so tapping the user's own row does not open a profile the way other rows do.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.district_rank_listitem_my;
    }

    @Override
    public void bind(DistrictRankBean data, int position) {
        super.bind(data, position);

        //rank icon
        rankIcon.setVisibility(View.GONE);
        posText.setVisibility(View.VISIBLE);

        // Only ranks 1 through 20 count as on the list, so 0, negative values and 21 or more all
        // take the not-on-rank text.
        boolean myHasRank = data.myRank <= 20 && data.myRank > 0;
        //rank position
        posText.setText(myHasRank ? String.valueOf(data.myRank) : StringUtils.getString(R.string.districtrank_not_on_rank, new Object[0]));

        // This writes into the bean itself, so the forced value of 1 stays in the data object
        // after bind returns.
        if (myScore < 20) {
            data.lessScore = 1;
        }
        //less exp
        if (!myHasRank && data.lessScore <= 0) {
            data.lessScore = 1;
        }


        String text = myHasRank ?
                StringUtils.getString(R.string.districtrank_need_exp_above, new Object[]{NumberUtils.formatNumber(data.lessScore)}) :
                StringUtils.getString(R.string.districtrank_need_exp_onrank, new Object[]{NumberUtils.formatNumber(data.lessScore)});
        // Rank 1 replaces whichever gap text was chosen above, since there is no rank above it.
        if (data.myRank == 1) {
            text = StringUtils.getString(R.string.districtrank_far_away_first, new Object[0]);
        }

        differScoreText.setVisibility(View.VISIBLE);
        differScoreText.setText(text);
    }
}
