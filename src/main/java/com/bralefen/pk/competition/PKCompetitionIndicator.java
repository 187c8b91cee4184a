/*
 * Shows a PK competition level as an icon plus a rating bar, both inflated from one layout and
 * filled by setCompetitionLevel. The view starts gone, and setVisibility(LiveMode) decides from
 * the live mode and a stored preference whether it appears.
 */
package com.bralefen.pk.competition;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.bean.chat.PKCompetitionLevel;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.pk.competition.views.PKCompetitionIcon;
import com.bralefen.pk.competition.views.PKLevelRatingBar;
import com.prinono.zego.LiveMode;

public class PKCompetitionIndicator extends LinearLayout {

    private PKCompetitionIcon icon;
    private PKLevelRatingBar ratingBar;

    /**
     * Both shorter constructors reach the three-argument one, so initView runs whichever
     * constructor is used.
     */
    public PKCompetitionIndicator(Context context) {
        this(context, null);
    }

    public PKCompetitionIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PKCompetitionIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.pk_competition_indicator, this);
        setVisibility(View.GONE);

        icon = (PKCompetitionIcon) findViewById(R.id.pk_competition_icon);
        ratingBar = (PKLevelRatingBar) findViewById(R.id.pk_competition_rating);
    }

    public void setCompetitionLevel(PKCompetitionLevel level) {
        // A null level leaves both children showing their previous state.
        if (level == null) return;
        icon.setPKLevel(level);
        ratingBar.setPKLevel(level);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setVisibility(@NonNull LiveMode mode) {
        // The ?: applies to the whole || chain: any of the four modes, or the preference being
        // off, gives GONE.
        int visibility = mode.proom
				|| mode.game
				|| mode.special
            	|| mode.pking
				|| !PreferenceManager.isPkCompetitionEnabled() ? GONE : VISIBLE;
        setVisibility(visibility);
    }
}
