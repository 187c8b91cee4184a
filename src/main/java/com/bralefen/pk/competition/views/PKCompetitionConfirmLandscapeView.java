/*
 * Landscape form for setting up a competition invite. It keeps all the behaviour of
 * PKCompetitionConfirmView and only returns the landscape layout resource from getLayoutId.
 */
package com.bralefen.pk.competition.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.R;

public class PKCompetitionConfirmLandscapeView extends PKCompetitionConfirmView {

    public PKCompetitionConfirmLandscapeView(Context context) {
        super(context);
    }

    public PKCompetitionConfirmLandscapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_gift_pk_invite_confirm_land;
    }

}
