/*
 * Plays a single video full screen, launched from either an ID video feed or a regular video feed,
 * with the launch data carried as intent extras. onCreate reads the extras, starts playback at
 * once and shows a cover image until the player reports its first rendered frame. The player's
 * callbacks loop the video when it ends and resize the player view once the real video size is
 * known. A more button opens IDVideoMoreMenu, whose choices depend on whether the uploader's uid
 * matches the signed-in user and whether the video is an ID video.
 */
package com.bralefen.main.pengpeng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.IDVideoFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.HjGT;
import com.bralefen.video.view.VideoBgView;

public class IDVideoPlayActivity extends BaseFragmentActivity {

    private static String imageExtraKey = "image";
    private static String mp4ExtraKey = "mp4";
    private static String widthExtraKey = "width";
    private static final String heightExtraKey = "height";
    private static final String uidExtraKey = "uid";
    private static final String isIdExtraKey = "isid";
    private static final String feedExtraKey = "feed";

    private SimpleDraweeView bgImage;

    private String relateId;
    private String imageUrl;
    private String mp4Url;
    private int videoWidthValue;
    private int videoHeightValue;
    private String uid;
    private boolean isIdVideo;

    private int screenWidth;
    private int screenHeight;

    private ImageView backView;
    private ImageView moreView;
    private VideoBgView bgView;
    private BralefenPlayView playView;
    private int videoWidth;
    private int videoHeight;
    private boolean isMine;

    private IDVideoMoreMenu moreMenu;
    private VideoFeed videoFeed;

    /**
     * ID videos carry no parcelable feed, so relateId and videoFeed stay null in the opened
     * activity.
     */
    public static void startFromIdFeed(IDVideoFeed feed, Context context) {
        if (feed == null || context == null) {
            return;
        }

        Intent intent = new Intent(context, IDVideoPlayActivity.class);
        intent.putExtra(imageExtraKey, feed.image);
        intent.putExtra(mp4ExtraKey, feed.mp4);
        intent.putExtra(widthExtraKey, feed.width);
        intent.putExtra(heightExtraKey, feed.height);
        intent.putExtra(uidExtraKey, feed.uid);
        intent.putExtra(isIdExtraKey, true);

        context.startActivity(intent);
    }

    /**
     * feed.author is read without a null check, so it must be set; the whole feed is also passed
     * so the menu can report and share it.
     */
    public static void startFromVideoFeed(VideoFeed feed, Context context) {
        if (feed == null || context == null) {
            return;
        }

        Intent intent = new Intent(context, IDVideoPlayActivity.class);
        intent.putExtra(imageExtraKey, feed.image);
        intent.putExtra(mp4ExtraKey, feed.mp4);
        intent.putExtra(widthExtraKey, feed.width);
        intent.putExtra(heightExtraKey, feed.height);
        intent.putExtra(uidExtraKey, feed.author.uid);
        intent.putExtra(isIdExtraKey, false);
        intent.putExtra(feedExtraKey, feed);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_id_video_play);

        backView = (ImageView) findViewById(R.id.img_back);
        backView.setOnClickListener(clickListener);

        moreView = (ImageView) findViewById(R.id.img_more);
        moreView.setOnClickListener(clickListener);

        bgView = (VideoBgView) findViewById(R.id.video_bg_view);

        playView = (BralefenPlayView) findViewById(R.id.play_view);
        playView.setOnPlayStateListener(playStateListener);

        Intent intent = getIntent();
        imageUrl = intent.getStringExtra(imageExtraKey);
        bgView.setUrl(imageUrl);
        mp4Url = intent.getStringExtra(mp4ExtraKey);
        playView.play(mp4Url);
        // These sizes from the extras are only passed on to the editor; the layout uses the size
        // that the player reports.
        videoWidthValue = intent.getIntExtra(widthExtraKey, 0);
        videoHeightValue = intent.getIntExtra(heightExtraKey, 0);
        uid = intent.getStringExtra(uidExtraKey);
        isIdVideo = intent.getBooleanExtra(isIdExtraKey, false);
        videoFeed = intent.getParcelableExtra(feedExtraKey);
        // When a feed is present, its image replaces the one set just above, and relateId becomes
        // the source id used for reporting.
        if (videoFeed != null) {
            relateId = videoFeed.relateid;
            imageUrl = videoFeed.image;
            bgView.setUrl(videoFeed.image);
        }
        // TextUtils.equals also returns true when both ids are null.
        isMine = TextUtils.equals(uid, UserUtils.getUserId());

        // Someone else's ID video has no menu layout, so the more button is hidden instead of
        // offered.
        if (isIdVideo && !isMine) {
            moreView.setVisibility(View.GONE);
        }

        // Cached for adjustPlayerSize.
        screenWidth = DisplayUtils.getWidth();
        screenHeight = DisplayUtils.getHeight();

        bgImage = (SimpleDraweeView) findViewById(R.id.video_bg);
        FrescoImageLoader.getInstance().loadImage(bgImage, imageUrl);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back: {
                    finish();
                }
                break;
                case R.id.img_more: {
                    // The menu is built once on the first tap and then reused, with the isMine and
                    // isIdVideo values fixed in onCreate.
                    if (moreMenu == null) {
                        moreMenu = new IDVideoMoreMenu(isMine, isIdVideo, moreMenuListener);
                    }
                    moreMenu.show(IDVideoPlayActivity.this);
                }
                break;
            }
        }
    };

    private IDVideoMoreMenu.Listener moreMenuListener = new IDVideoMoreMenu.Listener() {

        private ReportDialog reportDialog;

        @Override
        public void onReportClick() {
            // A new report dialog is made on each tap, with relateId as its source id.
            reportDialog = new ReportDialog(IDVideoPlayActivity.this, "");
            reportDialog.setSourceId(relateId);
            reportDialog.show();
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
        }

        @Override
        public void onShareClick() {
            ContentShareMenu shareMenu = new ContentShareMenu(IDVideoPlayActivity.this, "pengpeng");
            // Reads videoFeed.author, so this needs a feed passed in by startFromVideoFeed; the
            // share menu opens only when setFeed accepts the feed.
            AuchorBean auchor = videoFeed.author;
            String uid = auchor.getUid();
            String verifiedName = auchor.getVerifiedName();
            shareMenu.setPageInfo("id_video_play", "video");
            if (shareMenu.setFeed(videoFeed.type, videoFeed, uid, verifiedName, auchor)) {
                shareMenu.show4();
            }
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
        }

        @Override
        public void onEditClick() {
            // Passes the width and height from the launch extras, then closes the menu and
            // finishes this activity so the editor takes its place.
            HjGT.openVideoEdit(IDVideoPlayActivity.this, mp4Url, imageUrl, videoWidthValue, videoHeightValue);
            if (moreMenu != null) {
                moreMenu.dismiss();
            }
            finish();
        }
    };

    private BralefenPlayView.OnPlayStateListener playStateListener = new BralefenPlayView.OnPlayStateListener() {
        @Override
        public void onRenderStart() {
            // The cover image stays visible until the first frame is drawn.
            bgImage.setVisibility(View.GONE);
        }

        @Override
        public void onProgress(int youngStatus, int totalCacheDuration) {

        }

        @Override
        public void onVideoSizeChanged2(int videoWidth, int videoHeight) {
            IDVideoPlayActivity.this.videoWidth = videoWidth;
            IDVideoPlayActivity.this.videoHeight = videoHeight;

            adjustPlayerSize(IDVideoPlayActivity.this.videoWidth, IDVideoPlayActivity.this.videoHeight);
        }

        @Override
        public void onError2(int ext1, int ext2) {

        }

        @Override
        public void onPrepared2() {

        }

        @Override
        public void onCompletion2() {

            // Restarting the same URL on completion makes the video loop.
            playView.play(mp4Url);
        }

        @Override
        public void onBufferingStart2() {

        }

        @Override
        public void onBufferingStop2() {

        }

        @Override
        public void onSeekComplete2() {

        }
    };

    /**
     * Fits the player view to the screen: landscape and square videos take the full screen width,
     * with the height scaled to keep the ratio, while portrait videos scale by the smaller of the
     * two screen ratios so they fit entirely on screen.
     */
    private void adjustPlayerSize(int videoWidth, int videoHeight) {

        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        int targetWidth;
        int targetHeight;
        // Square videos count as landscape. For example, on a 1080x1920 screen, 1280x720 gives a
        // width of 1080 and a height of 1080/1280*720 = 607.5, cut to 607, and 500x500 gives
        // 1080x1080.
        boolean portrait = videoHeight > videoWidth;

        targetWidth = screenWidth;

        if (!portrait && videoWidth > 0 && videoHeight > 0) {
            targetHeight = (int) (targetWidth / (float) videoWidth * videoHeight);
        } else {
            targetHeight = screenHeight;
        }

        // For example, 720x1440 on 1080x1920 gives scale min(1.5, 1.333) = 1.333, so the view is
        // 960x1920 with margins at the sides.
        if (portrait && videoWidth > 0 && videoHeight > 0) {
            float scale = Math.min((float) screenWidth / videoWidth, (float) screenHeight / videoHeight);
            targetWidth = (int) (scale * videoWidth);
            targetHeight = (int) (scale * videoHeight);
        }

        ViewGroup.LayoutParams layout = playView.getLayoutParams();
        if (targetWidth > 0 && targetHeight > 0) {
            layout.width = targetWidth;
            layout.height = targetHeight;
        } else {
            layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        playView.setLayoutParams(layout);
    }
}
