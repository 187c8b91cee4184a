package com.bralefen.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.bralefen.yuewan.widget.BottomWhiteDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A bottom sheet dims its activity while it is shown, each time it is shown, and not once it is dismissed. */
@RunWith(RobolectricTestRunner.class)
public class BasePopupTest {

    @Test
    public void bottomSheetDimsTheActivityEachTimeItIsShown() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = host.findViewById(android.R.id.content);
        BottomWhiteDialog sheet = new BottomWhiteDialog.Builder().setFirstItem("a", null).build(host);
        assertEquals(1, content.getChildCount());

        sheet.dismiss();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals(0, content.getChildCount());
        sheet.show(host);
        assertEquals(1, content.getChildCount());
    }
}
