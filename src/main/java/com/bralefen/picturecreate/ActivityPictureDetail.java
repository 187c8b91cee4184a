/*
 * Hand-off screen with no layout: it reads the relateid extra, passes it to
 * PictureUtil.openPhotoBrowse and closes itself, or closes at once when the intent or the id is
 * missing.
 */
package com.bralefen.picturecreate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.picturecreate.util.PictureUtil;
import com.bralefen.utils.LivingLog;

public class ActivityPictureDetail extends BaseFragmentActivity {
    public static final String TAG = "ActivityPictureDetail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if(intent == null) {
            finish();
            return;
        }
        String videoId = intent.getStringExtra("relateid");
        LivingLog.d(TAG, "handleIntent:videoId:",videoId);
        if (TextUtils.isEmpty(videoId)) {
            finish();
            return;
        }
        PictureUtil.openPhotoBrowse(this,videoId);
        // Finishing right after the call means this activity does not remain on screen after the
        // hand-off.
        finish();
    }
}
