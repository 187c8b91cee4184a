package com.bralefen.videorecorder;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralefen.FakeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A sliced upload whose completion failed finishes when started again. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {

    private final List<String> messages = new ArrayList<>();

    @Test
    public void aFailedCompletionIsSentAgainOnRestart() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[300]);
        }
        FakeServer server = FakeServer.install();
        server.reply("/video/uploadInit", "{\"slices\":1,\"ticket\":\"t1\",\"slicesize\":1024}");
        server.reply("/video/uploadSlice", "{}");
        UploadVideo upload = new UploadVideo(video.getAbsolutePath(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what + ":" + msg.obj);
            }
        }, 9);
        upload.start();
        server.settle(); // no reply: the completion fails

        server.reply("/video/uploadComplete", "{\"url\":\"http://v.example/clip.mp4\"}");
        upload.start();
        server.settle();

        assertEquals(2, server.sent("/video/uploadComplete").size());
        assertEquals(UploadVideo.MSG_VIDEO_URL + ":http://v.example/clip.mp4", messages.get(messages.size() - 1));
    }
}
