package com.bralefen.proom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.R;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.proom.bean.AuthorRoomInfo;
import com.bralefen.proom.bean.CateInfo;
import com.bralefen.proom.bean.ProomInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The "my room" form, opened as the Me page opens it with the room info the server sent. */
@RunWith(RobolectricTestRunner.class)
public class ProomLiveActivityTest {

    private ProomLiveActivity openForm() {
        AuthorRoomInfo info = new AuthorRoomInfo();
        info.prinfo = new ProomInfo();
        info.prinfo.prname = "Night Talk";
        info.prinfo.tags = Arrays.asList("2");
        info.cate = Arrays.asList(cate("1", "Music"), cate("", "Nameless"), cate("2", "Chat"));
        info.can_change_tags = true;
        // The Me page starts it from its own activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        ProomLiveActivity.start(host, info);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        ProomLiveActivity activity = Robolectric.buildActivity(ProomLiveActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theFormShowsTheRoomTitleAndItsTag() {
        ProomLiveActivity activity = openForm();

        assertEquals("Night Talk", ((EditText) activity.findViewById(R.id.wE)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wA).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.Lg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wH).getVisibility());
        // The category without an id is dropped; single select marks the server's tag.
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.wM);
        assertEquals(2, tags.getChildCount());
        assertEquals("Chat", ((TextView) tags.getChildAt(1)).getText().toString());
        assertTrue(tags.getChildAt(1).isSelected());
        assertFalse(tags.getChildAt(0).isSelected());
    }

    /** Submitting the form creates the room and goes on to it with the live id of the reply. */
    @Test
    public void submitGoesOnToTheCreatedRoom() {
        FakeServer server = FakeServer.install();
        server.reply("/publicRoomV2/anchorCreateRoom", "{\"liveid\":\"live-777\"}");
        server.reply("/feed/getFeedInfo", "{\"type\":1,\"feed\":{\"relateid\":\"live-777\"},\"author\":{\"uid\":\"1001\"}}");
        ProomLiveActivity activity = openForm();

        activity.findViewById(R.id.wI).performClick();
        server.settle();

        assertEquals("Night Talk", FakeServer.param(server.sent("/publicRoomV2/anchorCreateRoom").get(0), "prname"));
        assertEquals("live-777", FakeServer.param(server.sent("/feed/getFeedInfo").get(0), "relateid"));
        assertTrue(activity.isFinishing());
        Intent room = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), room.getComponent().getClassName());
    }

    private static CateInfo cate(String id, String name) {
        CateInfo cate = new CateInfo();
        cate.id = id;
        cate.name = name;
        return cate;
    }
}
