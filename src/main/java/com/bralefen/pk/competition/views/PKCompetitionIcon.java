/*
 * Image view that shows the badge for a competition level. badge_id 0 hides it, and 1 to 5 make it
 * visible with the matching level drawable. A null level or any other badge_id leaves the current
 * image and visibility unchanged, so in those cases a reused view keeps its earlier badge.
 */
package com.bralefen.pk.competition.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bralefen.R;
import com.bralefen.bean.chat.PKCompetitionLevel;

public class PKCompetitionIcon extends AppCompatImageView {
    public PKCompetitionIcon(Context context) {
        super(context);
    }

    public PKCompetitionIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PKCompetitionIcon(Context context, AttributeSet attrs, int type) {
        super(context, attrs, type);
    }

    public void setPKLevel(PKCompetitionLevel level) {
        if (level == null) return;
        switch (level.badge_id) {
            case 0:
                setVisibility(GONE);
                break;
            case 1:
                // Visibility is set again in each shown case, because an earlier badge_id of 0 may
                // have hidden the view.
                setVisibility(VISIBLE);
                setImageResource(R.drawable.pk_competition_level1);
                break;
            case 2:
                setVisibility(VISIBLE);
                setImageResource(R.drawable.pk_competition_level2);
                break;
            case 3:
                setVisibility(VISIBLE);
                setImageResource(R.drawable.pk_competition_level3);
                break;
            case 4:
                setVisibility(VISIBLE);
                setImageResource(R.drawable.pk_competition_level4);
                break;
            case 5:
                setVisibility(VISIBLE);
                setImageResource(R.drawable.pk_competition_level5);
                break;
        }
    }
}
