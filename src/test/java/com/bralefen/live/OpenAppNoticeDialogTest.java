package com.bralefen.live;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The open-app notice dialog. */
@RunWith(RobolectricTestRunner.class)
public class OpenAppNoticeDialogTest {

    /** Made not cancelable, the dialog stays open on a back press. */
    @Test
    public void notCancelableDialogStaysOpenOnBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenAppNoticeDialog dialog = new OpenAppNoticeDialog(activity, false);
        dialog.show();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
