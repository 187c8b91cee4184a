package com.bralefen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.user.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrepareLiveActivityTest {

    /** As PrepareLiveActivity.launch builds it once live permissions are granted. */
    private static PrepareLiveActivity goLive() {
        Intent intent = new Intent();
        intent.putExtra("JUMP_TYPE", "JUMP_LIVE");
        intent.putExtra("INTENT_NEEDSAVE_LABEL_TAB", true);
        PrepareLiveActivity activity = Robolectric.buildActivity(PrepareLiveActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void verifiedUserGetsTheFormAndTheStartButtonAsksForAStreamSession() throws Exception {
        UserUtils.setRealnameStatus(true);
        PrepareLiveActivity activity = goLive();
        EditText title = (EditText) activity.findViewById(R.id.edit_title_input);
        assertEquals(activity.getString(R.string.live_title_edit_hint_string), title.getHint().toString());

        // The form checks the downloadable live files on a worker thread; start waits for it.
        for (int i = 0; i < 500 && !DynamicLoaderMgr.getInstance().isDownloadFinished(); i++) {
            Thread.sleep(10);
        }
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        title.setText("Evening songs");
        // The start button is drawn in sight on the phone screen and a touch there starts.
        View start = activity.findViewById(R.id.btn_begin_live);
        PhoneScreen.layOut(activity.getWindow().getDecorView());
        assertTrue(PhoneScreen.inSight(start));
        PhoneScreen.tap(start);

        // The start shows its progress while asking; no stream server answers here: the schedule
        // fails, so the progress closes and the form stays with a toast.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        assertFalse(progress.isShowing());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(activity.getString(R.string.live_network_not_good_please_later_retry), toast.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** The first tap on the WeChat share icon turns its share on and shows the tip saying so. */
    @Test
    public void theFirstShareTapShowsItsTip() {
        UserUtils.setRealnameStatus(true);
        PrepareLiveActivity activity = goLive();
        View wechat = PhoneScreen.layOut(activity.getWindow().getDecorView()).findViewById(R.id.img_wechat);
        PhoneScreen.tap(wechat);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip != null && tip.isShowing());
        assertEquals(activity.getString(R.string.live_enable_share_weixin), ((TextView) tip.getContentView()).getText().toString());
    }

    @Test
    public void unverifiedUserIsSentToRealNameVerification() {
        PrepareLiveActivity activity = goLive();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnApplyRealNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("JUMP_LIVE", next.getStringExtra("JUMP_TYPE"));
        assertTrue(activity.isFinishing());
    }
}
