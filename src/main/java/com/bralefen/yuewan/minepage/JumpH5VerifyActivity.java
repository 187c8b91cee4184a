/*
 * Opens the in-app real-name verification H5 page through a blank activity. start lets only
 * logged-in users in and opens this activity with no animation, onCreate then launches the H5
 * page, and finishPage closes open instances by class name.
 */
package com.bralefen.yuewan.minepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseActivity;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;

public class JumpH5VerifyActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static  void start(Activity context) {
        // A logged-out user is sent to login instead, and this activity is not started.
        if (!UserUtils.isLoggedIn()) {
            ActivityJumpUtils.jumpLoginActivity(context);
            return;
        }

        Intent intent = new Intent(context, JumpH5VerifyActivity.class);
        context.startActivity(intent);
        // Zero for both animations makes the switch to this activity invisible.
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JumpUtils.H5Inner.open(H5UrlConstants.REAL_NAME_PROVE_URL)
                .setShare(false)
                .launch();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public static void finishPage() {
        // Instances are matched by simple class name through AppPageManager.
        AppPageManager.getInstance().finishActivitiesByName(JumpH5VerifyActivity.class.getSimpleName());
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }
}
