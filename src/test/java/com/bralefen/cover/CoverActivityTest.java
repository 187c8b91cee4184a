package com.bralefen.cover;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.FakeServer;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.PreferenceManagerLite;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start after the privacy consent fetches the cloud control, whose values reach their processors. */
@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {

    @Test
    public void startUpAppliesTheCloudControl() {
        FakeServer server = FakeServer.install().reply("/config/multi",
                "{\"adjust_datarate_switch\":{\"value\":\"0\",\"expire\":3600}}");
        Robolectric.buildActivity(CoverActivity.class).setup();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton.performClick();
        server.settle();

        boolean asked = false;
        for (Request request : server.sent("/config/multi")) {
            asked |= FakeServer.param(request, "module").contains("adjust_datarate_switch");
        }
        assertTrue(asked);
        assertFalse(PreferenceManagerLite.getBoolean("adjust_datarate_switch", true));
    }
}
