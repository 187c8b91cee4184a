/*
 * Provides a clickable span that paints its text in a set color and, when tapped, opens the
 * registration agreement page in the in-app browser with sharing turned off.
 */
package com.bralefen.user;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;

import com.bralefen.R;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.utils.JumpUtils;

import java.lang.ref.WeakReference;

public class AgreementClickableSpan {
    public static class RegAgreementTextClick extends ClickableSpan {

        /**
         * Held weakly so the span, which lives inside the displayed text, does not keep the
         * activity alive; it serves only as a check that the activity still exists.
         */
        private WeakReference<Activity> activityRef;
        @ColorInt
        private int textColor;


        public RegAgreementTextClick(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
            textColor = activity.getResources().getColor(R.color.gk);
        }

        public RegAgreementTextClick(Activity activity, @ColorInt int color) {
            this.activityRef = new WeakReference<>(activity);
            textColor = color;
        }

        @Override

        public void onClick(View widget) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            JumpUtils.H5Inner.open(H5UrlConstants.REGISTER_URL)
                    .setShare(false)
                    .launch();
        }

        @Override

        public void updateDrawState(TextPaint ds) {
            // Once the activity is gone the paint is left unchanged, so the text keeps its plain
            // style.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            ds.setColor(textColor);
        }
    }
}
