/*
 * Turns tapped chat text into a profile event: when the span is clicked it posts the AuchorBean it
 * was built with to the shared EventBus, unless no_reg_user equals 1. It also draws its text
 * without an underline.
 */
package com.bralefen.views.chatpanel.viewholder;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.EventBusManager;

public class UserProfileClickableSpan extends ClickableSpan {
    private AuchorBean auchorBean;
    private int no_reg_user;

    public UserProfileClickableSpan(AuchorBean auchorBean, int no_reg_user) {
        this.auchorBean = auchorBean;
        this.no_reg_user = no_reg_user;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if(no_reg_user != 1){
            EventBusManager.getInstance().getEventBus().post(auchorBean);
        }

    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super, so the link colour that super applies stays and only the underline is
        // turned off.
        ds.setUnderlineText(false);
    }
}
