package com.bralefen.effvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.FakeServer;
import com.bralefen.PhoneScreen;
import com.bralefen.RouteTablesOnClassPath;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.localvideosdk.R;
import com.bralefen.screenrecorder.VideoUploadActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The record entry opens the recording screen, which shows its control panel and starts a take on
 * a tap on record; a take's preview publishes its typed title, and the upload screen then offers
 * its share targets.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoLowActivityTest {

    private static LocalVideoLowActivity openRecorder() {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        LocalVideoManager.startLocalVideoPage(feed, true, LocalVideoManager.feedSource, "#dance#", -1);
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(LocalVideoLowActivity.class.getName(), started.getComponent().getClassName());
        LocalVideoLowActivity recording = Robolectric.buildActivity(LocalVideoLowActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return recording;
    }

    @Test
    public void recordEntryOpensTheRecordingScreenWithItsControls() {
        LocalVideoLowActivity recording = openRecorder();
        ViewGroup main = (ViewGroup) recording.findViewById(R.id.rl_main);
        assertEquals(1, main.getChildCount());
        assertNotNull(main.findViewById(R.id.btn_record));
        assertNotNull(main.findViewById(R.id.viewTip));
    }

    @Test
    public void recordTappedWhereDrawnStartsATake() {
        LocalVideoLowActivity recording = openRecorder();
        PhoneScreen.layOut(recording.getWindow().getDecorView());
        View record = recording.findViewById(R.id.btn_record);
        PhoneScreen.tap(record);
        assertTrue(record.isSelected());
        assertTrue(recording.findViewById(R.id.record_timer_layout).isShown());
    }

    @Test
    public void backAfterARecordTapWithNoCameraClosesTheScreen() {
        LocalVideoLowActivity recording = openRecorder();
        PhoneScreen.layOut(recording.getWindow().getDecorView());
        PhoneScreen.tap(recording.findViewById(R.id.btn_record));
        // No camera is open here, so no take was set up and back offers to close the screen.
        recording.onBackPressed();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.cu).performClick();
        assertTrue(recording.isFinishing());
    }

    @Test
    public void previewsTypedTitleIsPublishedAndTheUploadScreenOffersItsShares() throws Exception {
        AuchorMeBean me = new AuchorMeBean();
        me.uid = "1001";
        me.nickname = "Tester";
        me.token = "token-1001";
        UserHttpManager.saveUser(me);
        UserUtils.saveUserInfo(me);
        FakeServer server = FakeServer.install();
        server.reply("/s3upload/upload", "{\"url\":\"http://v.example/clip\"}");
        server.reply("/video/publish", "{\"videoid\":\"v77\"}");
        // A take the recorder saved: the player reads its first frame for the cover.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.mp4");
        new FileOutputStream(clip).close();
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 0,
                Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));

        Activity recorder = Robolectric.buildActivity(Activity.class).setup().get();
        LocalVideoManager.startPreviewActivity(recorder, clip.getPath(), new ArrayList<LocalVideoInfo>(), true, null, null,
                true, "", null, -1, null, null, null, null, 1);
        LocalVideoPreviewActivity preview = Robolectric.buildActivity(LocalVideoPreviewActivity.class,
                shadowOf(recorder).getNextStartedActivity()).setup().get();
        PhoneScreen.layOut(preview.getWindow().getDecorView());
        EditText title = (EditText) preview.findViewById(R.id.ed_title);
        PhoneScreen.tap(title);
        title.setText("Beach day");
        TextView publish = (TextView) preview.findViewById(R.id.btn_fabu_video);
        assertEquals("Publish", publish.getText().toString());
        RouteTablesOnClassPath.routerContext();
        PhoneScreen.tap(publish);

        // The upload screen is routed: ARouter runs its interceptors on its own thread before it starts it.
        Intent toUpload = RouteTablesOnClassPath.nextStartedScreen();
        VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, toUpload).setup().get();
        for (int i = 0; i < 300 && server.sent("/video/publish").isEmpty(); i++) {
            server.settle();
            Thread.sleep(10);
        }
        server.settle();
        assertEquals("Beach day", FakeServer.param(server.sent("/video/publish").get(0), "content"));

        View root = PhoneScreen.layOut(upload.getWindow().getDecorView());
        TextView qq = (TextView) upload.findViewById(R.id.share_qq);
        TextView done = (TextView) upload.findViewById(R.id.upload_success_layout);
        assertTrue(PhoneScreen.inSight(qq) && PhoneScreen.inSight(done));
        assertEquals("QQ", qq.getText().toString());
        assertEquals(root.getContext().getString(R.string.video_upload_success), done.getText().toString());
        assertTrue(done.getBottom() <= upload.findViewById(R.id.share_layout).getTop());
        // Light words on dark strips of their own, readable over a light or a dark first frame.
        int doneStrip = ((ColorDrawable) done.getBackground()).getColor();
        int shareStrip = ((ColorDrawable) upload.findViewById(R.id.share_layout).getBackground()).getColor();
        assertTrue(Color.luminance(done.getCurrentTextColor()) > 0.8f && Color.luminance(qq.getCurrentTextColor()) > 0.8f
                && Color.luminance(doneStrip) < 0.1f && Color.alpha(doneStrip) >= 0x99 && Color.luminance(shareStrip) < 0.1f && Color.alpha(shareStrip) >= 0x99);
    }
}
