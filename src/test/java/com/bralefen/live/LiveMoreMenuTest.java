package com.bralefen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bralefen.R;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's more menu of the live room. */
@RunWith(RobolectricTestRunner.class)
public class LiveMoreMenuTest {

    /** A tap on the mirror item has the host turn mirroring on, and the item then offers to close it. */
    @Test
    public void mirrorItemTurnsMirroringOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] mirrored = {false};
        LiveMoreMenu.LiveMoreClickListener host = (LiveMoreMenu.LiveMoreClickListener) Proxy.newProxyInstance(
                LiveMoreMenu.class.getClassLoader(), new Class<?>[]{LiveMoreMenu.LiveMoreClickListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMirrorToggle")) {
                        mirrored[0] = !mirrored[0];
                    }
                    return method.getReturnType() == boolean.class ? mirrored[0] : null;
                });
        LiveMoreMenu menu = new LiveMoreMenu(activity, host);
        menu.getContentView().findViewById(R.id.live_menu_mirror).performClick();
        assertTrue(mirrored[0]);
        assertEquals(activity.getString(R.string.live_mirror_close),
                ((TextView) menu.getContentView().findViewById(R.id.live_menu_mirror_text)).getText().toString());
    }
}
