/*
 * Fills the screen with a FieldControlView and finishes when the view's close callback fires. The
 * activity lifecycle is forwarded to the view: onPause calls release, onResume calls resume and
 * onDestroy calls pause.
 */
package com.bralefen.me.fieldcontrol;

import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;

public class FieldControlActivity extends BaseFragmentActivity {

    private FieldControlView fieldControlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fieldControlView = new FieldControlView(this, 0);
        fieldControlView.setCloseListener(new FieldControlView.CloseLister() {
            @Override
            public void close() {
                finish();
            }
        });

        setContentView(fieldControlView.getRootView());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fieldControlView != null) {
            fieldControlView.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fieldControlView != null) {
            fieldControlView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (fieldControlView != null) {
            // Runs before the base onDestroy so the view is handled while the activity is still
            // intact.
            fieldControlView.pause();
        }
        super.onDestroy();
    }
}
