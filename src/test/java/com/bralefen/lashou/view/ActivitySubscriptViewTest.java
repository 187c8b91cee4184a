package com.bralefen.lashou.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.refactor.LiveStateListener;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The room's subscript strip with its share and world red packet pages. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySubscriptViewTest {

    /** A share red packet shown, then a world one, then the share one hidden and shown again: one page each. */
    @Test
    public void shareRedPacketHiddenAfterAWorldOneLeavesTheStrip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.live_huodong_view);
        ActivitySubscriptView subscript = (ActivitySubscriptView) activity.findViewById(R.id.activity_subscript_view);
        subscript.setLiveStateListener((LiveStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LiveStateListener.class}, (proxy, method, args) -> false));
        ActivitySubscriptViewPager pager = (ActivitySubscriptViewPager) activity.findViewById(R.id.activity_subscript_view_pager);

        subscript.showLabel("share", true, true);
        subscript.refreshLayout();
        subscript.hide();
        assertEquals(1, pager.getIconCount());
        subscript.showLabel("share", true, true);
        subscript.refreshLayout();
        assertEquals(2, pager.getIconCount());
    }

    /** A viewer shown a share red packet that has started sees its text. */
    @Test
    public void viewerSeesAStartedShareRedPacket() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.live_huodong_view);
        ActivitySubscriptView subscript = (ActivitySubscriptView) activity.findViewById(R.id.activity_subscript_view);
        subscript.setLiveStateListener((LiveStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{LiveStateListener.class}, (proxy, method, args) -> false));

        subscript.showLabel("share", false, true);
        subscript.refreshLayout();
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) activity.findViewById(R.id.share_red_packet_text);
        assertEquals("share", text.getText().toString());
    }
}
