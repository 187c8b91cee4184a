package com.bralefen.pk.competition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.bralefen.bean.chat.PKCompetitionLevel;

/**
 * Stars won toward the next PK level: have_count of total_count. Hidden without a badge.
 */
public class PKLevelRatingBar extends RatingBar {
    public PKLevelRatingBar(Context context) {
        super(context);
    }

    public PKLevelRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PKLevelRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPKLevel(PKCompetitionLevel level) {
        if (level == null) return;
        if (level.badge_id == 0 || level.total_count <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setIsIndicator(true);
        setNumStars((int) Math.ceil(level.total_count));
        setStepSize(1f);
        setRating(level.have_count);
    }
}
