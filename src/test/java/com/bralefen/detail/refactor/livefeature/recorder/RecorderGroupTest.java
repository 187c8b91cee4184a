package com.bralefen.detail.refactor.livefeature.recorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.bralefen.PhoneScreen;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.video_render.VideoRenderSurfaceView;
import com.bralefen.views.live.LiveRecordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** In a room, the record button starts a screen recording and a second tap stops it. */
@RunWith(RobolectricTestRunner.class)
public class RecorderGroupTest {

    @Test
    public void recordButtonStartsAndStopsARecording() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "10001";
        me.token = "token-10001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout roomView = new FrameLayout(room);
        LiveRecordView recordView = new LiveRecordView(room);
        recordView.setId(R.id.live_record_view);
        roomView.addView(recordView);
        room.setContentView(roomView);

        // The room binds its view and its render view, hands on the room and its anchor, and its
        // record button opens the record panel.
        RecorderGroup group = new RecorderGroup();
        group.bindView(room, roomView, new VideoRenderSurfaceView(room));
        group.setRoomId("room-7");
        AuchorBean anchor = new AuchorBean();
        anchor.uid = "20002";
        group.setAnchor(anchor);
        group.startPlayback();
        assertTrue(recordView.isRecordShowing());
        // Laid out at 720x1280, the record button and the controls beside it lie apart, each with a size.
        PhoneScreen.layOut(room.getWindow().getDecorView());
        Rect button = PhoneScreen.drawn(recordView.findViewById(R.id.recordButton));
        Rect cancel = PhoneScreen.drawn(recordView.findViewById(R.id.btnCancelRecord));
        Rect snapshot = PhoneScreen.drawn(recordView.findViewById(R.id.record_btn_snapshot));
        assertTrue(!button.isEmpty() && !cancel.isEmpty() && !snapshot.isEmpty()
                && !Rect.intersects(button, cancel) && !Rect.intersects(button, snapshot));

        recordView.findViewById(R.id.recordButton).performClick();
        assertTrue(group.isRecording());
        // The panel times a take by the wall clock: a stop keeps it only past the 5 s minimum.
        Thread.sleep(5100);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        recordView.findViewById(R.id.recordButton).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(group.isRecording());
        assertFalse(recordView.isRecordShowing());
    }
}
