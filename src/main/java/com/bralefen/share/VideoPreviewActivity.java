package com.bralefen.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

import com.bralefen.base.BaseFragmentActivity;

import java.io.Serializable;

/**
 * Plays a recorded room video (a "fly" item) full screen; a tap closes it.
 */
public class VideoPreviewActivity extends BaseFragmentActivity {

    private static final String EXTRA_DATA = "fly_video_data";

    /**
     * The video, its room and its author, and the room's own author it was recorded from.
     */
    public static class FlyVideoData implements Serializable {
        public String roomId;
        public String url;
        public String coverUrl;
        public String videoId;
        public String author;
        public String nickname;
        public String originAuthor;
        public String origin_nickname;
    }

    private VideoView videoView;

    public static void start(Context context, FlyVideoData data) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlyVideoData data = (FlyVideoData) getIntent().getSerializableExtra(EXTRA_DATA);
        if (data == null || TextUtils.isEmpty(data.url)) {
            finish();
            return;
        }
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnClickListener(v -> finish());
        videoView.setOnCompletionListener(mp -> finish());
        videoView.setVideoURI(Uri.parse(data.url));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
