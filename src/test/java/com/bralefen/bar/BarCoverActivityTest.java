package com.bralefen.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The bar's loading page, opened as BarCoverActivity.start opens it; its close button asks before leaving. */
@RunWith(RobolectricTestRunner.class)
public class BarCoverActivityTest {

    @Test
    public void closeAsksFirstAndOnlyTheOkButtonLeavesTheBar() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BarCoverActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        BarCoverActivity activity = Robolectric.buildActivity(BarCoverActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.bar_close).performClick();
        CustomDialogNew dialog = (CustomDialogNew) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否退出酒吧?", dialog.contentView.getText().toString());

        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.bar_close).performClick();
        dialog.okButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
