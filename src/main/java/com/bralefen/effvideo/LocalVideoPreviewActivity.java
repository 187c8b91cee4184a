/*
 * Shows a just-recorded local video for preview, looping it in a player view over its cover frame,
 * and lets the user publish it, save a watermarked copy to the video save directory, or abandon
 * it. Launch extras (path, label, mode, time list, camera and source values) are read once in
 * initViews; an empty path or a missing file sends the user to LocalVideoLowActivity instead.
 * Publishing packs the path, cover, duration, edit view title and tags and the LocalVideoManager
 * video size into a VideoUploadData for JumpHelper. Local saves go through the
 * VideoWaterMarkManager singleton, guarded by savingLocal. A receiver registered in onCreate and
 * unregistered in onDestroy finishes the screen on publish success and shows a dialog for three
 * seconds on failure.
 */
package com.bralefen.effvideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.effvideo.view.VideoEditView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fair.fairseekbar.DiscreteSeekBar;
import com.bralefen.localvideosdk.R;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.screenrecorder.VideoUploadData;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :录制完毕预览界面
 */
public class LocalVideoPreviewActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler,
        DiscreteSeekBar.OnProgressChangeListener {

    private static final String LOG_TAG = "LocalVideoPreviewActivity";

    /**
     * Both actions are received through registerReceiver in onCreate, so they must arrive as
     * global broadcasts, not local ones.
     */
    public static final String PUBLISH_SUCCESS_ACTION = "com.bralefen.video.publish_success";
    public static final String PUBLISH_FAILED_ACTION = "com.bralefen.video.publish_failed";

    public static final String EXTRA_SOURCE = "source";
    /**
     * Paired with RESULT_TAGS_SELECTED: only a result with requestCode 0x1001, resultCode 0x1002
     * and a non-null intent replaces the edit view's tags.
     */
    public static final int REQUEST_SELECT_TAGS = 0x1001;
    public static final int RESULT_TAGS_SELECTED = 0x1002;
    public static final String EXTRA_LISTS_TAG = "LISTS_TAG";
    public static final String EXTRA_REQUEST_MODULE = "REQUEST_MODULE";
    public static final String MODULE_TAGS_BRALEFEN_VIDEO = "tags_bralefen_video";

    /**
     * handleMessage acts on this what value only; it is posted three seconds after a publish
     * failure to hide the loading dialog.
     */
    protected static final int MSG_DISMISS_LOADING = 4;

    private static final int MODE_DEFAULT = 0;
    private static final int MODE_PREVIEW = 1;
    private static final int MODE_EDIT = 2;
    private static final int MODE_PUBLISH = 3;

    private BralefenPlayView playView = null;
    String label = "";
    String labelAppend = "";

    /**
     * Read from the "mode" extra; it decides through VideoUploadData.isPengpengVideo which buttons
     * and edit controls show, and is passed to VideoUploadData.create.
     */
    private int mode = MODE_PREVIEW;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Set from the "autotime" extra and cleared by the first progress report past
     * SEGMENT_DURATION_MS, so the time list is rebuilt at most once.
     */
    private boolean autoTime = false;
    private String videoPath = null;
    private String coverPath = null;
    private String coverBitmap = null;
    private int maxProgress = 100;
    private int currentPosition = 0;
    private int seekProgress = 0;
    /**
     * Comes from the "timelist" extra and may be null when it is absent; onProgress creates it
     * lazily before rebuilding it.
     */
    private ArrayList<LocalVideoInfo> timeList;
    private boolean playerReady = false;
    private boolean pendingSeek = false;
    private boolean seekingActive = false;
    private boolean isPaused = false;
    /**
     * Written by the cover thread started in initViews.
     */
    private boolean coverReady = true;
    /**
     * Set while a watermark save runs, so a second save request returns at once instead of
     * queueing another job for the same file.
     */
    private boolean savingLocal = false;

    private LoadingDialog loadingDialog;
    private TextView publishButton;
    private ImageView backButton;
    String festivalTheme;
    private VideoEditView videoEditView;
    private String source;

    /**
     * Forwarded unchanged to LocalVideoLowActivity when playback or loading fails.
     */
    private boolean isFrontCamera = true;// 默认是前置摄像头
    private int defaultOpenType = 0;
    /**
     * Serves both as the progress threshold that triggers the time list rebuild and as the offset
     * subtracted from the position to get the window end.
     */
    private static final long SEGMENT_DURATION_MS = 4000L;
    /**
     * Only onProgress, onError2 and onCompletion2 have bodies; the other callbacks are ignored.
     */
    private BralefenPlayView.OnPlayStateListener playStateListener = new BralefenPlayView.OnPlayStateListener() {

        @Override
        public void onBufferingStop2() {

        }

        // Trace for currentPosition 14000: window is 10000, entries later than 10000 are dropped,
        // start is 2500, and t = 0, 2500, 5000, 7500, 10000 all fit, so five type-3 entries are
        // appended. For 6000: window 2000, start 500 is raised to 2000, t = 0 and 2000 are added
        // and t = 4000 stops the loop. Entries at or before the window stay, so the list can hold
        // two entries with the same time. Every report is then passed on as message 1 with
        // position and total.
        @Override
        public void onProgress(int currentPosition, int total) {
            // 首次播放超过4秒后，按视频时长重新生成时间点列表
            if (autoTime && currentPosition > SEGMENT_DURATION_MS) {
                autoTime = false;
                if (timeList == null) {
                    timeList = new ArrayList<LocalVideoInfo>();
                }
                long currentWindow = currentPosition - SEGMENT_DURATION_MS;
                // A failure while pruning is swallowed so the new time points are still appended.
                try {
                    // Walks backwards so removing an element does not shift the indices still to
                    // be visited.
                    for (int i = timeList.size() - 1; i >= 0; i--) {
                        if (timeList.get(i).time > currentWindow) {
                            timeList.remove(i);
                        }
                    }
                } catch (Exception e) {
                }
                long start = currentWindow / 4;
                if (start < 2000) {
                    start = 2000;
                }
                for (int i = 0; i < 5; i++) {
                    long t = start * i;
                    if (t > currentWindow) {
                        break;
                    }
                    LocalVideoInfo info = new LocalVideoInfo();
                    info.type = 3;
                    info.time = t;
                    timeList.add(info);
                }
            }
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1,
                        currentPosition, total));
            }
        }

        @Override
        public void onVideoSizeChanged2(int currentPosition, int total) {

        }

        @Override
        public void onError2(int arg1, int arg2) {
            // Posting through JobWorker.submitOnUiThread runs the toast and the activity switch on
            // the UI thread whatever thread reports the error.
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                @Override
                public void onComplete(Object o) {
                    ToastUtils.showToast(LocalVideoPreviewActivity.this, StringUtilsLite.getString(R.string.videocontrol_play_error, new Object[0]));
                    openLowQualityPage();
                }
            });
        }

        @Override
        public void onRenderStart() {

        }

        @Override
        public void onPrepared2() {

        }

        @Override
        public void onBufferingStart2() {

        }

        // Reports the full progress value, then plays the same path again, so preview playback
        // loops until the screen stops the player.
        @Override
        public void onCompletion2() {
            playerReady = false;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1, maxProgress,
                        0));
            }
            if (playView != null) {
                playView.play(videoPath);
            }
        }

        @Override
        public void onSeekComplete2() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 开启屏幕常亮标志
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initViews();
        // The receiver is registered even when initViews has already called finish, which keeps it
        // paired with the unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PUBLISH_SUCCESS_ACTION);
        filter.addAction(PUBLISH_FAILED_ACTION);
        registerReceiver(publishResultReceiver, filter);
    }

    /**
     * Any early return or swallowed exception before the player is found leaves playView null,
     * which is why onStart, onStop and onDestroy check it before use.
     */
    private void initViews() {
        setContentView(R.layout.activity_localvideo_preview);
        videoEditView = (VideoEditView) findViewById(R.id.video_edit_layout);
        try {
            Intent intent = getIntent();
            if (intent == null) {
                ToastUtils.showToast(this, "intent == null");
                finish();
                return;
            }
            // This local shadows the field; the tag check further down uses the raw extra, so an
            // empty extra yields no tags even if the field holds an earlier value.
            String label = intent.getStringExtra("label");
            if (!TextUtils.isEmpty(label)) {
                this.label = label;
            }
            String labelAppend = intent.getStringExtra("label_append");
            if (!TextUtils.isEmpty(labelAppend)) {
                this.labelAppend = labelAppend;
            }
            source = intent.getStringExtra(EXTRA_SOURCE);
            mode = intent.getIntExtra("mode", MODE_PREVIEW);
            // For these modes the edit view is hidden and auto-save turned off, so goToNextStep
            // skips the local save and passes an empty save path; a separate save button is shown
            // instead.
            if (VideoUploadData.isPengpengVideo(mode)) {
                videoEditView.setAutoSave(false);
                videoEditView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(label)) {
                List<String> tags = Utils.splitLabels(label);
                if (tags.size() > 0) {
                    videoEditView.setHasTag(true);
                    videoEditView.setTags(tags);
                }
            }
            videoPath = intent.getStringExtra("path");
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtils.showToast(LocalVideoPreviewActivity.this, StringUtilsLite.getString(R.string.videocontrol_video_save_fail, new Object[0]));
                openLowQualityPage();
                return;
            }

            File videoFile = new File(videoPath);
            // A path that exists but names a directory is treated the same as a missing file.
            if (!videoFile.exists() || !videoFile.isFile()) {
                ToastUtils.showToast(LocalVideoPreviewActivity.this, StringUtilsLite.getString(R.string.videocontrol_video_save_fail, new Object[0]));
                openLowQualityPage();
                return;
            }

            // For example, "/x/a.mp4" becomes "/x/a.jpg". Without ".mp4" in the path, ".jpg" is
            // appended, as LocalVideoManager names the thumbnail.
            coverPath = videoPath.replace(".mp4", ".jpg");
            if (coverPath.equals(videoPath)) {
                coverPath = videoPath + ".jpg";
            }
            if (!new File(coverPath).exists()) {
                // The cover frame is extracted off the UI thread (nothing reads a compressed copy,
                // so none is made). coverReady is false only while that thread runs.
                new Thread("LocalVideoPreviewActivity-first") {
                    @Override
                    public void run() {
                        coverReady = false;
                        // Writes the extracted frame to coverPath, where goToNextStep and the
                        // player cover read it.
                        BralefenPlayView.generateThumbnailWithFlags(videoPath, coverPath, 0, 0, 0);
                        coverReady = true;
                    }
                }.start();
            } else {
                new Thread("LocalVideoPreviewActivity-second") {
                    @Override
                    public void run() {
                        coverReady = false;
                        coverReady = true;
                    }
                }.start();
            }
            // May return null; onProgress then creates an empty list when the rebuild fires.
            timeList = intent.getParcelableArrayListExtra("timelist");
            autoTime = intent.getBooleanExtra("autotime", false);
            if (intent.hasExtra("isFrontCamera")) {
                isFrontCamera = intent.getBooleanExtra("isFrontCamera", isFrontCamera);
            }
            if (intent.hasExtra("DEFULT_OPEN_TYPE")) {
                defaultOpenType = intent.getIntExtra("DEFULT_OPEN_TYPE", 0);
            }
            if(intent.hasExtra("from")){
                try{
                    // A non-numeric "from" value is logged and leaves fromSource at its default of
                    // 2.
                    fromSource = Integer.parseInt(intent.getStringExtra("from"));
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
            if(intent.hasExtra("festival_theme")){
                festivalTheme = intent.getStringExtra("festival_theme");
            }
        }catch (Exception e){

        }

        playView = (BralefenPlayView) findViewById(R.id.play_view);

        // Width greater than height selects scale mode 0; portrait and square videos use mode 1.
        if (LocalVideoManager.getVideoWidth() > LocalVideoManager.getVideoHeight()) {
            playView.setScaleMode(0);
        } else {
            playView.setScaleMode(1);
        }
        // When the thumbnail thread has not created the file yet, decodeFileBitmap catches the
        // FileNotFoundException and returns null.
        playView.setCoverBitmap(decodeFileBitmap(coverPath));

        publishButton = (TextView) findViewById(R.id.btn_fabu_video);
        publishButton.setOnClickListener(this);
        View saveButton = findViewById(R.id.btn_save_video);
        // In these modes the save button is shown and the main button reads as upload; otherwise
        // only the publish button is shown.
        if (VideoUploadData.isPengpengVideo(mode)) {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(this);
            publishButton.setText(StringUtilsLite.getString(R.string.videocontrol_upload, new Object[0]));
        } else {
            saveButton.setVisibility(View.GONE);
            publishButton.setText(StringUtilsLite.getString(R.string.videocontrol_publish, new Object[0]));
        }
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        playView.play(videoPath);
        playView.setOnPlayStateListener(playStateListener);
        // Set after play has been called and the listener attached; onCompletion2 clears it.
        playerReady = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only a player that onStop paused, so a first start does not call resume on a
        // player that is already playing.
        if (playView != null) {
            if (playView.isPaused()) {
                playView.resume();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playView != null) {
            playView.pause();
        }
    }

    /**
     * Returns null when the file cannot be opened or BitmapFactory cannot decode it; the stream is
     * closed in finally on every path that opened it.
     */
    public static Bitmap decodeFileBitmap(String path) {
        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        try {
            fileInputStream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (publishResultReceiver != null) {
            unregisterReceiver(publishResultReceiver);
        }
        if (playView != null) {
            // The cover is cleared before the player stops so the view no longer holds the decoded
            // bitmap.
            playView.setCoverBitmap(null);
            playView.stop();
        }
    }

    /**
     * Back asks for confirmation instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        showAbandonDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_fabu_video) {// 发布
            onPublishClicked();
        } else if (id == R.id.btn_save_video) {// 保存到本地
            saveVideoLocally();
        } else if (id == R.id.btn_back) {
            showAbandonDialog();
            EventAgentWrapper.onEvent(this, "short_video_save_clicked");
        } else if (id == R.id.btn_close) {
            closePreview();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DISMISS_LOADING) {
            hideLoadingDialog();
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        if (playView != null) {
            playView.seekTo(seekProgress);
        }
        seekingActive = false;
        handler.sendEmptyMessageDelayed(3, 3000);
    }

    private void closePreview() {
        EventAgentWrapper.onEvent(this, "local_record_video_preview_click_close");
        finish();
    }

    /**
     * Confirming only finishes the activity; the recorded file and cover stay on disk. Cancelling
     * keeps the preview open.
     */
    public void showAbandonDialog() {
        final CustomDialogNew dialog = new com.bralefen.dialog.CustomDialogNew(LocalVideoPreviewActivity.this);
        dialog.setContent(StringUtilsLite.getString(R.string.videocontrol_recording_abandon, new Object[0]));
        dialog.setCancelText(StringUtilsLite.getString(R.string.videocontrol_no, new Object[0]));
        dialog.setOkText(StringUtilsLite.getString(R.string.videocontrol_yes, new Object[0]));
        dialog.setDismissListener(new com.bralefen.dialog.CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void Trigger(Object o) {

            }
        });
        dialog.show();
    }

    /**
     * Finishes after starting LocalVideoLowActivity, so this preview is not left behind it on the
     * back stack.
     */
    private void openLowQualityPage() {
        EventAgentWrapper.onEvent(this, "local_record_video_preview_click_delete");
        Intent intent = new Intent(LocalVideoPreviewActivity.this, com.bralefen.effvideo.LocalVideoLowActivity.class);
        intent.putExtra("isFrontCamera", isFrontCamera);
        intent.putExtra("label", label);
        startActivity(intent);
        finish();
    }

    /**
     * Set on a publish tap and cleared one second later; a second tap within that second is
     * ignored.
     */
    boolean publishClickLocked = false;

    private void resetClickLock() {
        // Posted on the publish button's queue, so the reset runs on the UI thread one second
        // after the tap.
        publishButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                publishClickLocked = false;
            }
        }, 1000);
    }

    private void onPublishClicked() {
        if (publishClickLocked) return;
        publishClickLocked = true;
        resetClickLock();
        goToNextStep();
    }

    /**
     * With auto-save on, the watermarked copy is only started here, so savePath names a file that
     * may not exist yet; it is built the same way as in saveVideoLocally. Duration:
     * getVideoDuration returns tenths of a second, so 15300 ms becomes 153 and then 15 seconds
     * after the division by 10.
     */
    private void goToNextStep() {
        String savePath = "";
        if (videoEditView.getAutoSave()) {
            saveVideoLocally();
            savePath = FileUtilsLite.getVideoSaveDir() + File.separator + new File(videoPath).getName();
        }

        String coverPath = this.coverPath;
        EventAgentWrapper.onEvent(this, "local_record_video_preview_donext");

        JumpHelper.launchVideoUpload(this,VideoUploadData.create(mode).setPlugin(1).setFrom(fromSource).setSource(source)
                        .setVideo(videoPath).setCover(coverPath)
                        .setDuration(getVideoDuration(videoPath)/10).setTitle(videoEditView.getTitleText()).setLabels(videoEditView.getTags())
                        .setWidth(LocalVideoManager
                                .getVideoWidth()).setHeight(LocalVideoManager.getVideoHeight())
                        .setAutoSave(true).setSavePath(savePath).setVideoShape(0).setFestival_theme(festivalTheme),
                false);
    }

    /**
     * Returns the duration in tenths of a second, 15300 ms giving 153. An empty path or metadata
     * that is missing or not a number gives 20.
     */
    public static long getVideoDuration(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 20;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(filePath);
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // A failure while releasing the retriever is ignored; the duration string has already been
        // read.
        try {
            mmr.release();
        } catch (Exception e) {
        }
        long dur = 0;
        try {
        dur = Long.valueOf(duration);
        } catch (Exception e) {
            return 20;
        }
        return dur / 100;
    }

    /**
     * The target is the save directory plus the video's file name. If that file already exists
     * only the saved toast is shown. Success clears savingLocal on the UI thread after the toast;
     * failure clears it with no message.
     */
    private void saveVideoLocally() {
        if (savingLocal) {
            return;
        }
        savingLocal = true;
        final String savePath = FileUtilsLite.getVideoSaveDir() + File.separator + new File(videoPath).getName();
        File saveFile = new File(savePath);
        if (saveFile.exists()) {
            ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.video_saved_to_local_toast);
            savingLocal = false;
            return;
        }

        VideoWaterMarkManager.getInstance().addWatermark(videoPath, savePath, LocalVideoManager.getVideoWidth(),
                LocalVideoManager.getVideoHeight(), 0, new VideoWaterMarkManager.VideoWaterMarkListener() {
                    @Override
                    public void onSuccess(String filePath) {
                        // The media scan runs before the UI-thread toast, on whatever thread the
                        // watermark manager reports success from.
                        FileUtilsLite.scanFile(savePath);
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object o) {
                                ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.video_saved_to_local_toast);
                                savingLocal = false;
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        savingLocal = false;
                    }

                    @Override
                    public void onProgress(int p, int total) {

                    }
                });
    }

    /**
     * The dialog is built once and reused on later failures; hideLoadingDialog only dismisses it
     * while it is showing.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(LocalVideoPreviewActivity.this);
            loadingDialog.setMessage(StringUtilsLite.getString(R.string.videocontrol_upload_fail, new Object[0]));
            loadingDialog.setIcon(R.drawable.camera_close);
        }
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private BroadcastReceiver publishResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // On success the screen finishes and a local broadcast with the JUMPFINISH action goes
            // out through LocalBroadcastManager.
            if (TextUtils.equals(action, PUBLISH_SUCCESS_ACTION)) {
                LocalVideoPreviewActivity.this.finish();
                Intent intentBroadcat = new Intent();
                intentBroadcat.setAction("com.bralefen.effvideo.JUMPFINISH");
                LocalBroadcastManager.getInstance(LocalVideoPreviewActivity.this).sendBroadcast(intentBroadcat);
            } else if (TextUtils.equals(action, PUBLISH_FAILED_ACTION)) {
                showLoadingDialog();
                // The failure dialog is dismissed by handleMessage three seconds after it appears.
                handler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, 3000);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("preview_log", "onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode);
        if (requestCode == 999) {
            LogUtils.info(LOG_TAG, "rjv683 Share Video to Weixin resultCode = " + resultCode);
        }
    if (data != null) {
        LogUtils.verbose("GNM673", "onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode +", data:" + data.getStringExtra("hj_data"));

    }
    // If the result intent has no tag list, setTags receives null.
    if (requestCode == REQUEST_SELECT_TAGS && resultCode == RESULT_TAGS_SELECTED && data != null) {
        ArrayList<String> tags = data.getStringArrayListExtra(EXTRA_LISTS_TAG);
        if (videoEditView != null) {
            videoEditView.setTags(tags);
        }
    }
    }

    /**
     * Starts an explicit component in the com.bralefen package. The result arrives in the given
     * activity's onActivityResult with REQUEST_SELECT_TAGS.
     */
    public static void startTagSelection(Activity context, ArrayList<String> tags) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.bralefen", "com.bralefen.screenrecorder.SelectVideoTagActivity"));
        intent.putExtra(EXTRA_REQUEST_MODULE, MODULE_TAGS_BRALEFEN_VIDEO);
        // The current tags travel under EXTRA_LISTS_TAG, the same key onActivityResult reads the
        // chosen list back from.
        intent.putExtra(EXTRA_LISTS_TAG, tags);
        context.startActivityForResult(intent, REQUEST_SELECT_TAGS);
    }
    /**
     * Default used unless the "from" extra parses as an integer; it is passed to setFrom when
     * publishing.
     */
    int fromSource = 2;
}
