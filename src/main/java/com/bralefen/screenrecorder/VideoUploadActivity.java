/*
 * Runs the screen shown while a video publishes, then swaps it for a looping preview with share
 * buttons once publishing succeeds. launch packs a VideoUploadData and a compose flag into the
 * intent. onCreate and onNewIntent read them with loadIntentData, size the cover and preview
 * views, then call setupPublish, which builds a PublishVideoManager with this activity as its
 * listener. Its callbacks (onPublishStart, onProgress, onSuccess, onError, onFinish) drive the UI.
 * The cover and its blur are decoded on an IO worker and posted back to the UI thread. shareInfo
 * is shared state: onPublishStart fills it and shareTo completes it for each tap.
 */
package com.bralefen.screenrecorder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.stackblur.StackBlurManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.share.PersonalShareMenu;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.share.VideoParam;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ProgressMarkView;

@Route(path = "/localvideo/VideoUploadActivity")
public class VideoUploadActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler, PublishVideoManager.PublishVideoListener {
    /**
     * Set only while the back-press confirmation is showing; both dialog buttons dismiss it and
     * reset it to null.
     */
    public CustomDialogNew confirmDialog;
    private static final String KEY_UPLOAD_DATA = "upload_data";
    private static final String KEY_SHOULD_COMPOSE = "should_compose";

    public static void launch(Context context, VideoUploadData data, boolean shouldCompose) {
        Intent intent = new Intent(context, VideoUploadActivity.class);
        intent.putExtra(KEY_UPLOAD_DATA, data);
        intent.putExtra(KEY_SHOULD_COMPOSE, shouldCompose);
        context.startActivity(intent);
    }

    private ProgressMarkView progressMarkView;
    private View tipView;
    private TextView progressText;

    private View uploadSuccessLayout;
    private View shareLayout;
    private BralefenPlayView videoPlayView;
    private View closeButton;
    private ImageView backgroundImage;

    /**
     * Replaced by every setupPublish call; onNewIntent releases the previous instance before that
     * happens.
     */
    private PublishVideoManager publishManager;
    private VideoUploadData uploadData;
    private int videoWidth;
    private int videoHeight;
    private Animation popupUpAnimation;
    /**
     * Stays true when the extra is absent; only a false value makes setupPublish start the upload
     * itself.
     */
    private boolean shouldCompose = true;
    /**
     * Bound to shareInfo in setupPublish, so later edits to shareInfo are what doSocialShare
     * sends.
     */
    private ShareOperation shareOperation = new ShareOperation();
    /**
     * Mutated in place: onPublishStart sets the author fields, and each shareTo call overwrites
     * the channel, URL and video fields of the previous one.
     */
    private ShareInfo shareInfo = new ShareInfo();
    /**
     * Delivers MSG_PLAY_COMPLETE back to handleMessage on the UI thread.
     */
    private WeakHandler weakHandler = new WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);
        initViews();
        // initViews must run first because loadIntentData resizes these views and hides the close
        // button. Without upload data the activity closes before any publish manager exists.
        if (!loadIntentData(getIntent())) {
            finish();
            return;
        }
        setupPublish();
    }

    private void initViews() {
        this.backgroundImage = findViewById(R.id.upload_bg_iv);
        this.tipView = findViewById(R.id.tipLayout);
        this.progressText = (TextView) findViewById(R.id.tv_progress);
        this.progressMarkView = (ProgressMarkView) findViewById(R.id.progressImageView);
        this.uploadSuccessLayout = findViewById(R.id.upload_success_layout);
        this.shareLayout = findViewById(R.id.share_layout);
        this.videoPlayView = (BralefenPlayView) findViewById(R.id.video_play_view);
        this.closeButton = findViewById(R.id.btn_fabu_close);
        this.closeButton.setOnClickListener(this);
        findViewById(R.id.share_wxgroup).setOnClickListener(this);
        findViewById(R.id.share_wx).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_weibo_story).setOnClickListener(this);
        this.videoPlayView.setOnPlayStateListener(new BralefenPlayView.OnPlayStateListener() {
            @Override
            public void onError2(int what, int extra) {

            }

            @Override
            public void onProgress(int what, int extra) {

            }

            @Override
            public void onVideoSizeChanged2(int width, int height) {

            }

            @Override
            public void onPrepared2() {

            }

            @Override
            public void onRenderStart() {

            }

            @Override
            public void onCompletion2() {
                if (weakHandler != null) {
                    weakHandler.sendEmptyMessage(MSG_PLAY_COMPLETE);
                }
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
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch with bad data closes the activity, leaving the current manager to
        // onDestroy.
        if (!loadIntentData(intent)) {
            finish();
            return;
        }
        // The old manager is released before setupPublish overwrites the field with a fresh one
        // for the new data.
        if (publishManager != null) {
            publishManager.release();
        }
        setupPublish();
    }

    /**
     * Returns true only when upload data was read. In that case it resets the cover and preview
     * sizes and hides the close button until onSuccess shows it again. Any exception while reading
     * the extras is swallowed, and the null check that follows decides the result.
     */
    private boolean loadIntentData(Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            this.uploadData = (VideoUploadData) intent.getParcelableExtra(KEY_UPLOAD_DATA);
            this.shouldCompose = intent.getBooleanExtra(KEY_SHOULD_COMPOSE, true);
            this.videoWidth = this.uploadData.getWidth();
            this.videoHeight = this.uploadData.getHeight();

            if (this.uploadData != null) {
                LivingLog.e("wzt-mode", "---------------mode:" + this.uploadData.getMode());
            }

        } catch (Exception e) {
        }
        if (this.uploadData == null) {
            return false;
        }
        adjustCoverSize();
        adjustVideoSize();
        if (this.closeButton != null) {
            this.closeButton.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Expects uploadData to be non-null, which loadIntentData guarantees before every call.
     */
    private void setupPublish() {
        publishManager = new PublishVideoManager(this, this);
        publishManager.setVideoData(uploadData);
        // Publish notifications follow the upload data's auto-save flag.
        publishManager.setNotifyEnabled(uploadData.isAutoSave());
        shareOperation.setShareInfo(shareInfo);
        popupUpAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.popup_up);
        // The cover is loaded only for a non-empty path; a failed decode leaves both the cover and
        // the background unset.
        if (!TextUtils.isEmpty(uploadData.getCover())) {
            JobWorker.submit_IO(new JobWorker.Task<Object>() {
                @Override
                public Object doInBackground() {
                    final Bitmap cover = BitmapUtils.decodeFile(uploadData.getCover());
                    if (!BitmapUtils.isValid(cover)) {
                        return null;
                    }
                    // doInBackground runs on an IO worker, so every view update is posted to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressMarkView.setImageBitmap(cover);
                        }
                    });
                    // The result of process(25) becomes the blurred background behind the cover.
                    final Bitmap blurred = new StackBlurManager(cover).process(25);
                    if (BitmapUtils.isValid(blurred)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                backgroundImage.setImageBitmap(blurred);
                            }
                        });
                    }
                    return null;
                }
            });
        }
        // The shrink runs whether or not the cover has loaded yet. When composing is requested,
        // nothing here starts the upload.
        animateCoverShrink();
        if (!shouldCompose) {
            publishManager.startUpload(0);
        }
    }

    private static final String scaleXName = "scaleX";
    private static final String scaleYName = "scaleY";
    /**
     * The same 0.68 factor that adjustVideoSize applies to the preview width.
     */
    private static final float minScale = 0.68f;
    private static final int MSG_PLAY_COMPLETE = 101;

    /**
     * Shrinks the cover from full size to 0.68 over 500 ms. When the animation ends and the video
     * is not yet published, it shows the tip view with its bottom margin at 27% of the screen
     * height; on a 2000 px screen that is 540 px. The tip view's layout params are cast to
     * RelativeLayout's.
     */
    private void animateCoverShrink() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(scaleXName, 1.0f, minScale);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(scaleYName, 1.0f, minScale);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this.progressMarkView, scaleX, scaleY);
        scaleAnimator.setDuration(500);
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (publishManager == null || !publishManager.isPublished()) {
                    tipView.setVisibility(View.VISIBLE);
                    int screenHeight = getResources().getDisplayMetrics().heightPixels;
                    ((RelativeLayout.LayoutParams) tipView.getLayoutParams()).bottomMargin = (int) ((float) screenHeight * 0.27f);
                    tipView.requestLayout();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleAnimator.start();
    }

    /**
     * Treated like onError: a publish-failure toast, then the activity closes. Both return early
     * once isDestroy is set.
     */
    @Override
    public void onFinish() {
        if(isDestroy){
            return;
        }
        ToastUtils.showToast(this, StringUtils.getString(R.string.screenrecorder_video_publish_fail, new Object[0]));
        finish();
    }

    @Override
    public void onProgress(int progress) {

        if(isDestroy){
            return;
        }
        // Values above 100 are clamped, so 130 shows as "100%"; lower values pass through
        // unchanged.
        if (progress > 100) {
            progress = 100;
        }
        if (this.progressText != null) {
            this.progressText.setText(progress + "%");
        }
        if (this.progressMarkView != null) {
            this.progressMarkView.setProgress(progress);
        }
    }

    @Override
    public void onPublishStart() {
        shareInfo.author = UserUtils.getUserId();
        shareInfo.pluginType = uploadData.pluginType;
        shareInfo.nickName = UserUtils.getNickname();
        // -1 is VideoUploadData's default for an unset origin, and it falls back to 2.
        if (uploadData.getFrom() != -1) {
            shareInfo.from = uploadData.getFrom();
        } else {
            shareInfo.from = 2;
        }
        shareInfo.setOptionalShareData(shareInfo.author, "video_publish", "video");
    }

    @Override
    public void onSuccess() {

        if(isDestroy){
            return;
        }

        // Person-video mode (MODE_PERSON_VIDEO) broadcasts success and closes at once. Because
        // finish then sees isPublished, the video-success broadcast follows as well.
        if (uploadData != null && VideoUploadData.isPengpengVideo(uploadData.getMode())) {
            if (publishManager != null) {
                publishManager.sendPublishSuccessBroadcast(this);
            }
            finish();
        } else {
            // Other modes swap the progress views for the success layout, start the preview,
            // reveal the close button and log an event. Source type 1 or 2 logs its own event; any
            // other type logs nothing.
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }
            if (progressMarkView != null) {
                progressMarkView.setVisibility(View.GONE);
            }
            if (shareLayout != null) {
                shareLayout.setVisibility(View.VISIBLE);
                if (popupUpAnimation != null) {
                    shareLayout.startAnimation(popupUpAnimation);
                }
            }
            if (uploadSuccessLayout != null) {
                uploadSuccessLayout.setVisibility(View.VISIBLE);
            }
            if (videoPlayView != null && uploadData.getVideo() != null) {
                videoPlayView.play(uploadData.getVideo());
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
            if (publishManager != null) {
                publishManager.sendPublishSuccessBroadcast(this);
                int type = ComposeVideoManager.getInstance().getSourceType();
                if (type == 1) {
                    EventAgentWrapper.onEvent(this, "mv_publish_success");
                } else if (type == 2) {
                    EventAgentWrapper.onEvent(this, "self_timer_publish_success");
                }
            }
        }
    }

    @Override
    public void onError(String message) {

        if(isDestroy){
            return;
        }
        ToastUtils.showToast(this, StringUtils.getString(R.string.screenrecorder_video_publish_fail, new Object[0]));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (publishManager != null) {
            publishManager.release();
        }
        if (shareLayout != null) {
            shareLayout.clearAnimation();
        }
    }

    @Override
    public void finish() {
        // Every exit path (close button, back, error) goes through here. A published video always
        // triggers the video-success broadcast before the activity closes.
        if (publishManager != null && publishManager.isPublished()) {
            publishManager.sendVideoSuccessBroadcast(this);
        }
        super.finish();
    }

    private void adjustCoverSize() {
        if (this.progressMarkView == null || uploadData == null) {
            return;
        }
        this.progressMarkView.setProgress(0);
        int screenWidth = DisplayUtils.getScreenWidth();
        // Fills the screen width and keeps the video's aspect ratio; e.g. a 720×1280 video on a
        // 1080 px wide screen gives 1080×1920.
        int height = (int) ((((float) uploadData.getHeight()) * 1.0f / ((float) uploadData.getWidth())) * ((float) screenWidth));
        this.progressMarkView.getLayoutParams().width = screenWidth;
        this.progressMarkView.getLayoutParams().height = height;
        // Translation and scale are reset so a repeated setup restarts animateCoverShrink from
        // full size.
        this.progressMarkView.setTranslationY(0);
        this.progressMarkView.setScaleX(1);
        this.progressMarkView.setScaleY(1);
        this.progressMarkView.requestLayout();
    }

    private void adjustVideoSize() {
        if (this.videoPlayView == null || uploadData == null) {
            return;
        }
        // Example: a 1080 px screen gives a width of 734. A 720×1280 video has scale 1.778, so
        // height is 1305 uncapped. Capped, it becomes 978, and the width shrinks to 550.
        int width = (int) (((float) DisplayUtils.getScreenWidth()) * 0.68f);
        float scale = ((float) uploadData.getHeight()) * 1.0f / ((float) uploadData.getWidth());
        int height = (int) (scale * ((float) width));
        // taller than 3:4 is capped, narrowing the width to keep the aspect ratio
        if (1.3333334f < scale) {
            height = (int) (1.3333334f * ((float) width));
            width = (int) (((float) height) / scale);
        }
        this.videoPlayView.getLayoutParams().width = width;
        this.videoPlayView.getLayoutParams().height = height;
        this.videoPlayView.requestLayout();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Restarting on each completion makes the preview loop; onPause drops any pending
            // restart.
            case MSG_PLAY_COMPLETE:
                if (videoPlayView != null && uploadData.getVideo() != null) {
                    videoPlayView.play(uploadData.getVideo());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fabu_close:
                finish();
                break;
            case R.id.share_wxgroup:
                shareTo(ShareManager.ShareChannel.WEIXIN_CIRCLE);
                break;
            case R.id.share_wx:
                shareTo(ShareManager.ShareChannel.WEIXIN);
                break;
            case R.id.share_qq:
                shareTo(ShareManager.ShareChannel.QQ);
                break;
            case R.id.share_qzone:
                shareTo(ShareManager.ShareChannel.QZONE);
                break;
            case R.id.share_weibo:
                shareTo(ShareManager.ShareChannel.WEIBO);
                break;
            case R.id.share_weibo_story:
                shareTo(ShareManager.ShareChannel.WEIBO_STORY);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the payload from the published video id and the manager's cover URL. The video title
     * becomes the description, or the shared title when the video title is empty.
     */
    private void shareTo(ShareManager.ShareChannel channel) {
        String videoTitle = uploadData.getTitle();
        String relateId = publishManager.getBralefenVideoId();
        shareInfo.releateId = relateId;
        shareInfo.url = ShareContentBuilder.buildLiveUrl(relateId, shareInfo.author, UserUtils.getUserId());
        shareInfo.title = SharePopupMenu.shareTitle;
        shareInfo.channel = channel;
        if (!TextUtils.isEmpty(videoTitle)) {
            shareInfo.desc = videoTitle;
        } else {
            shareInfo.desc = SharePopupMenu.shareTitle;
        }
        shareInfo.imageUrl = publishManager.getCoverUrl(false);
        shareInfo.mVideoParam = new VideoParam();
        String savePath = uploadData.getSavePath();
        // Without a save path, the original file is shared with its size and shape and watermark
        // state 0. With a save path, the saved file is shared with state 1 and no size or shape is
        // set.
        if(TextUtils.isEmpty(savePath)) {
            shareInfo.mVideoParam.mWatermarkState = 0;
            shareInfo.mVideoParam.localVideoPath = uploadData.getVideo();
            shareInfo.mVideoParam.mVideoWidth = uploadData.getWidth();
            shareInfo.mVideoParam.mVideoHeight = uploadData.getHeight();
            shareInfo.mVideoParam.mVideoType = uploadData.getVideoShape();
        } else {
            shareInfo.mVideoParam.mWatermarkState = 1;
            shareInfo.mVideoParam.localVideoPath = savePath;
        }
        shareOperation.doSocialShare(this, true, false);
        // The analytics event name depends on the compose source type (1 or 2), with the channel
        // label as a parameter.
        int type = ComposeVideoManager.getInstance().getSourceType();
        if (type == 1) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "mv_publish_share", "channel", channelName(channel));
        } else if (type == 2) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "self_timer_publish_share", "channel", channelName(channel));
        }
    }

    /**
     * Maps each share channel to its analytics label; unmatched channels give an empty label.
     */
    private String channelName(ShareManager.ShareChannel channel) {
        String buttonName = "";
        if (ShareManager.ShareChannel.WEIXIN_CIRCLE == channel) {
            buttonName = "pengyouquan";
        } else if (ShareManager.ShareChannel.WEIXIN == channel) {
            buttonName = "weixin";
        } else if (ShareManager.ShareChannel.QQ == channel) {
            buttonName = "qq";
        } else if (ShareManager.ShareChannel.QZONE == channel) {
            buttonName = "qzone";
        } else if (ShareManager.ShareChannel.WEIBO == channel) {
            buttonName = "weibo";
        } else if (ShareManager.ShareChannel.WEIBO_STORY == channel) {
            buttonName = "weibo_story";
        }
        return buttonName;
    }

    @Override
    public void onBackPressed() {

        String confirmTip = StringUtils.getString(R.string.detete_video_tip, new Object[0]);
        String retainText = StringUtils.getString(R.string.retain, new Object[0]);
        String dropText = StringUtils.getString(R.string.give_up, new Object[0]);
        // Person-video mode swaps in its own wording for the prompt and the keep button.
        if (uploadData != null && VideoUploadData.isPengpengVideo(uploadData.getMode())) {
            confirmTip = StringUtils.getString(R.string.screenrecorder_give_up_upload_video, new Object[0]);
            retainText = StringUtils.getString(R.string.screenrecorder_continue_upload, new Object[0]);
            dropText = StringUtils.getString(R.string.give_up, new Object[0]);
        }
        // A confirmation appears only while the video is unpublished. Afterwards, back behaves
        // normally, which still ends in finish.
        if (publishManager != null && !publishManager.isPublished()) {
            this.confirmDialog = new CustomDialogNew(this);
            this.confirmDialog.setMessageText(confirmTip);
            this.confirmDialog.cancelButton.setText(retainText);
            this.confirmDialog.cancelButton.setVisibility(View.VISIBLE);
            this.confirmDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            });
            this.confirmDialog.confirmButton.setText(dropText);
            this.confirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                    // Abandon comes before cancel, and only then does the activity close.
                    publishManager.abandon();
                    publishManager.cancel();
                    finish();
                }
            });
            this.confirmDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending loop message is removed only when playback was running, so a paused preview
        // does not restart itself.
        if (videoPlayView != null && videoPlayView.isPlaying()) {
            videoPlayView.pause();
            if (weakHandler != null) {
                weakHandler.removeMessages(MSG_PLAY_COMPLETE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a preview paused by onPause or elsewhere is resumed, and a stopped one is left
        // alone.
        if (videoPlayView != null && videoPlayView.isPaused()) {
            videoPlayView.resume();
        }
    }
}
