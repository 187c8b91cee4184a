package com.prinono.zego;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bralefen.dialog.CustomDialogWithNotShowAgain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The invisibility prompt: with "not show again" ticked, later checks repeat the choice made. */
@RunWith(RobolectricTestRunner.class)
public class NobleInvisibleHelperTest {

    @Test
    public void tickedCancelIsRepeatedLater() {
        final List<String> got = new ArrayList<>();
        NobleInvisibleHelper.InvisibleDialogCallBack callBack = new NobleInvisibleHelper.InvisibleDialogCallBack() {
            @Override public void onAllowed() { got.add("allowed"); }
            @Override public void onRejected() { got.add("rejected"); }
            @Override public void onSkipped() { got.add("skipped"); }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NobleInvisibleHelper.setInvisible(true);
        try {
            NobleInvisibleHelper.getInstance().checkAndShow(activity, callBack);
            CustomDialogWithNotShowAgain dialog = (CustomDialogWithNotShowAgain) ShadowDialog.getLatestDialog();
            dialog.checkBox.setChecked(true);
            dialog.cancelButton.performClick();

            NobleInvisibleHelper.getInstance().checkAndShow(activity, callBack);
        } finally {
            NobleInvisibleHelper.setInvisible(false);
        }
        assertEquals(Arrays.asList("allowed", "allowed"), got);
    }
}
