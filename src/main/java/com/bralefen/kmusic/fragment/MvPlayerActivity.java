/*
 * Plays one locally stored MV video passed in by intent, with a seek bar, play/pause, delete and
 * share controls. onCreate calls initView, which checks the bean and the file, starts a background
 * thread that prepares a cover image, wires the views and starts playback. Player callbacks do not
 * touch views directly; they post message 1 (duration in arg1, position in arg2) through the
 * WeakHandler, and handleMessage updates the seek bar and time labels. The seek bar listener keeps
 * the seeking flag and seekPosition, which are used on release and on replay. share waits on the
 * volatile thumbnailReady flag written by the cover thread before handing the MV to the upload
 * screen.
 */
package com.bralefen.kmusic.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.fair.fairseekbar.DiscreteSeekBar;
import com.bralefen.kmusic.bean.mvdb.MVDBBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.music.chooseasong.bean.CloseMusicFragmentBean;
import com.bralefen.music.helper.MusicDBHandler;
import com.bralefen.music.helper.MusicFileController;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.screenrecorder.BundleData;
import com.bralefen.screenrecorder.VideoUploadShareActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.TopBarView;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MvPlayerActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler,
        DiscreteSeekBar.OnProgressChangeListener {
    private static final String TAG = "MvPlayerActivity";

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    private static final int MSG_UNUSED_3 = 3;
    /**
     * Message codes handled in handleMessage; the progress update uses the literal code 1 rather
     * than a constant here.
     */
    private static final int MSG_SHOW_CONTROLS = 4;
    private static final int MSG_HIDE_CONTROLS = 5;
    private static final int MSG_UPDATE_SEEK_TIME = 6;

    private static final int HIDE_DELAY_MS = 3000;

    private ImageView firstFrameView;
    private BralefenPlayView playView = null;
    private DiscreteSeekBar seekBar;
    private TextViewWithFont timeText = null;
    private TextViewWithFont totalTimeText = null;
    private ImageView playButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private TopBarView topBar = null;
    private RelativeLayout bottomLayout = null;
    private Animation bottomPushUpIn;
    private Animation bottomPushOut;

    /**
     * Receives the progress, control-visibility and seek-label messages and delivers them to
     * handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * When true, the next progress callback with a duration over 1500 builds the frame-time list
     * in videoInfoList and clears the flag, so the list is built at most once per raise.
     */
    private boolean thumbnailPending = false;

    private MVDBBean mvBean = null;
    private String videoPath = null;
    private String thumbnailPath = null;
    private String coverImage = null;

    /**
     * Seek bar maximum and total-time label, taken from the player's duration. It starts at 100,
     * so the first duration report that differs replaces it. formatTime also reads it to decide
     * how minutes are shown.
     */
    private int maxProgress = 100;
    private int playPositionUnused = 0;
    /**
     * Last value reported by the seek bar, whether from a drag or from setProgress during
     * playback. It is sent to seekTo when a drag ends and is the start point when playback is
     * restarted after completion.
     */
    private int seekPosition = 0;

    /**
     * started means a play call is live and is cleared on completion; paused records a user pause,
     * so onStart resumes only playback the user did not pause.
     */
    private boolean started = false;
    private boolean paused = false;
    private boolean seeking = false;
    private boolean flagUnused = false;
    /**
     * Written by the cover-image thread and read by share on another thread; volatile makes the
     * writes visible across the two.
     */
    private volatile boolean thumbnailReady = true;
    private boolean controlsVisible = false;
    private boolean autoPlayEnabled = true;

    private String musicName = StringUtils.getString(R.string.music_bralefen_mv);

    private ArrayList<LocalVideoInfo> videoInfoList;

    private BralefenPlayView.OnPlayStateListener playStateListener = new BralefenPlayView.OnPlayStateListener() {

        @Override
        public void onProgress(int position, int duration) {
            // Frames are spaced at least 2000 apart and end 1500 before the end. For example,
            // duration 10000 gives length 8500 and step 2125, so the times are 0, 2125, 4250, 6375
            // and 8500. Duration 5000 gives length 3500; the step is raised to 2000, so only 0 and
            // 2000 fit.
            if (thumbnailPending && duration > 1500) {
                thumbnailPending = false;
                if (videoInfoList == null) {
                    videoInfoList = new ArrayList<LocalVideoInfo>();
                }
                long length = duration - 1500;
                try {
                    // Walks backwards so removing an entry does not shift the indices still to be
                    // visited; entries later than the new length are dropped before new ones are
                    // added.
                    for (int i = videoInfoList.size() - 1; i >= 0; i--) {
                        if (videoInfoList.get(i).time > length) {
                            videoInfoList.remove(i);
                        }
                    }
                } catch (Exception e) {
                }
                long step = length / 4;
                if (step < 2000) {
                    step = 2000;
                }
                for (int i = 0; i < 5; i++) {
                    long tm = i * step;
                    if (tm > length) {
                        break;
                    }
                    LocalVideoInfo info = new LocalVideoInfo();
                    info.type = 3;
                    info.time = tm;
                    videoInfoList.add(info);
                }
            }
            if (handler != null) {
                // arg1 carries the duration and arg2 the position; handleMessage reads them in
                // that order.
                Message msg = handler.obtainMessage(1, duration, position);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError2(int what, int extra) {
        }

        @Override
        public void onCompletion2() {
            // Clearing started makes the next play tap call play(videoPath, seekPosition) instead
            // of resume.
            started = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.btn_mv_play);
                    }
                }
            });
            if (handler != null) {
                // Reports position 0 at the current maximum, which rewinds the seek bar and,
                // through handleMessage, resets seekPosition to 0, so a replay starts from the
                // beginning.
                Message msg = handler.obtainMessage(1, maxProgress, 0);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onVideoSizeChanged2(int what, int extra) {
        }

        @Override
        public void onPrepared2() {

        }

        @Override
        public void onRenderStart() {

        }

        @Override
        public void onSeekComplete2() {

        }

        @Override
        public void onBufferingStart2() {

        }

        @Override
        public void onBufferingStop2() {

        }
    };

    /**
     * The bean travels as a parcelable extra under the key "MVDBBean", which initView reads back.
     * Any exception from startActivity is swallowed, so a failed launch does nothing.
     */
    public static void launch(Context context, MVDBBean mvBean) {
        try {
            Intent intent = new Intent(context, MvPlayerActivity.class);
            intent.putExtra("MVDBBean", mvBean);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added to the window before super.onCreate and before the
        // content view is set, so it covers the whole playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (started && !paused) {
            if (playView != null && playView.isPaused()) {
                playView.resume();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (started && playView != null) {
            playView.pause();
        }
    }

    /**
     * Each failed check shows a toast, calls finish and returns before any view is looked up, so
     * in those cases the view fields stay null; onDestroy checks playView for that reason.
     */
    private void initView() {
        setContentView(R.layout.activity_mv_palyer);
        try {
            Intent intent = getIntent();
            if (intent == null) {
                ToastUtils.showToast(this, "intent == null");
                finish();
                return;
            }
            MVDBBean mv = intent.getParcelableExtra("MVDBBean");
            mvBean = mv;
            if (mvBean == null) {
                ToastUtils.showToast(this, StringUtils.getString(R.string.music_arge_error_cant_play));
                finish();
                return;
            }
            musicName = mvBean.musicName;
            videoPath = mvBean.sdCardPath;
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtils.showToast(this, StringUtils.getString(R.string.music_url_wrong_mv_cant_play));
                finish();
                return;
            }
            File f = new File(videoPath);
            if (!f.exists() || !f.isFile()) {
                ToastUtils.showToast(this,
                        StringUtils.getString(R.string.music_file_not_exist));
                finish();
                return;
            }
            // Every ".mp4" in the path is replaced, so /a/b.mp4 becomes /a/b.jpg, the frame image
            // kept next to the video.
            thumbnailPath = videoPath.replace(".mp4", ".jpg");
            thumbnailReady = false;
            // With no frame image on disk, the worker first generates one from the video and then
            // compresses it; otherwise it only compresses the existing image. Both set coverImage
            // and then raise thumbnailReady.
            if (!new File(thumbnailPath).exists()) {
                new Thread("MvPlayerActivity-first") {
                    public void run() {
                        // The ready flag is lowered before the thread starts. share() waits on it
                        // before reading coverImage.
                        thumbnailReady = false;
                        BralefenPlayView.generateThumbnailWithFlags(videoPath, thumbnailPath, 0, 0, 0);
                        // The share image: the frame shrunk into the app's 1080x1440 upload limits (as PictureCreateManager).
                        coverImage = BitmapUtils.compressToFile(thumbnailPath, 1, 1080, 1440, 50);
                        thumbnailReady = true;
                    }
                }.start();
            } else {
                new Thread("MvPlayerActivity-second") {
                    public void run() {
                        thumbnailReady = false;
                        coverImage = BitmapUtils.compressToFile(thumbnailPath, 1, 1080, 1440, 50);
                        thumbnailReady = true;
                    }
                }.start();
            }
        } catch (Exception e) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.music_arge_error));
            finish();
            return;
        }

        firstFrameView = (ImageView) findViewById(R.id.video_first_frame);
        // The frame image may still be being generated by the worker; if it is not on disk yet,
        // decodeBitmapFromFile returns null and no first frame is shown.
        firstFrameView.setImageBitmap(decodeBitmapFromFile(thumbnailPath));

        bottomLayout = (RelativeLayout) findViewById(R.id.rel_bottom);
        playView = (BralefenPlayView) findViewById(R.id.play_view);
        // Tapping the video toggles the top bar and bottom controls.
        playView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });

        seekBar = (DiscreteSeekBar) findViewById(R.id.seekbar);
        seekBar.setOnProgressChangeListener(this);
        seekBar.setScrubberColor(0xffffcc00);
        seekBar.setThumbColor(0xffffcc00, 0xffffcc00);

        shareButton = (ImageView) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        deleteButton = (ImageView) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        timeText = (TextViewWithFont) findViewById(R.id.text_time);
        timeText.setText("00:00");
        totalTimeText = (TextViewWithFont) findViewById(R.id.text_total_time);
        totalTimeText.setText("00:00");

        // Playback starts right away, the listener is attached, and the button shows the pause
        // icon to match the started state.
        playView.play(videoPath);
        playView.setOnPlayStateListener(playStateListener);
        started = true;
        playButton.setImageResource(R.drawable.btn_mv_pause);
        initTopBar();
    }

    private void showControls() {
        // A pending hide is cancelled first, so each show restarts the 5000 ms auto-hide timer
        // instead of stacking several hides.
        handler.removeMessages(MSG_HIDE_CONTROLS);
        if (bottomPushUpIn == null) {
            bottomPushUpIn = AnimationUtils.loadAnimation(this, R.anim.bottom_push_up_in);
        }
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }
        if (bottomLayout != null) {
            // controlsVisible is changed only when the bottom layout exists, so the tap toggle
            // follows the bottom controls.
            controlsVisible = true;
            bottomLayout.clearAnimation();
            bottomLayout.startAnimation(bottomPushUpIn);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
    }

    /**
     * Unlike showControls, this schedules nothing; the views become INVISIBLE, so they keep their
     * layout space.
     */
    private void hideControls() {
        if (bottomPushOut == null) {
            bottomPushOut = AnimationUtils.loadAnimation(this, R.anim.bottom_push_up_out);
        }
        if (topBar != null) {
            topBar.setVisibility(View.INVISIBLE);
        }
        if (bottomLayout != null) {
            controlsVisible = false;
            bottomLayout.clearAnimation();
            bottomLayout.startAnimation(bottomPushOut);
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initTopBar() {
        topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(musicName);
    }

    /**
     * Returns null when the file is missing or cannot be decoded. The stream is closed in the
     * finally block whether or not decoding succeeded.
     */
    public static Bitmap decodeBitmapFromFile(String filename) {
        FileInputStream inputStream = null;
        Bitmap bmp = null;
        try {
            inputStream = new FileInputStream(filename);
            bmp = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bmp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playView != null) {
            // Stops the player so it does not outlive the activity.
            playView.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_play:
            togglePlayPause();
            break;
        case R.id.btn_delete:
            showDeleteDialog();
            break;
        case R.id.btn_share:
            share();
            break;
        default:
            break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // The maximum and total label are reset only when the duration changes, not on every
            // tick.
            if (msg.arg1 != maxProgress) {
                maxProgress = msg.arg1;
                seekBar.setMax(maxProgress);
                totalTimeText.setText(formatTime(maxProgress));
            }
            // A position of 0 means a rewind or completion, so the stored seek position is reset
            // too.
            if (msg.arg2 == 0) {
                seekPosition = 0;
            }
            // While the user drags, playback updates do not move the thumb away from the finger.
            if (!seeking) {
                seekBar.setProgress(msg.arg2);
            }
            timeText.setText(formatTime(msg.arg2));
            break;
        case MSG_SHOW_CONTROLS:
            showControls();
            break;
        case MSG_HIDE_CONTROLS:
            hideControls();
            break;
        case MSG_UPDATE_SEEK_TIME:
            timeText.setText(formatTime(seekPosition));
            break;
        default:
            break;
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Called for programmatic setProgress as well as drags, so seekPosition follows playback.
        // A label update is posted only during a drag.
        seekPosition = value;
        if (seeking) {
            handler.sendEmptyMessage(MSG_UPDATE_SEEK_TIME);
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Seeks to the last dragged value when the finger lifts, then lets playback updates drive
        // the bar again.
        if (playView != null) {
            playView.seekTo(seekPosition);
        }
        seeking = false;
    }

    /**
     * Confirming dismisses the dialog and finishes the activity; cancelling only dismisses it.
     */
    public void showAbandonDialog() {
        final CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent(StringUtils.getString(R.string.music_abandon));
        dialog.setCancelText(StringUtils.getString(R.string.music_no));
        dialog.setConfirmText(StringUtils.getString(R.string.music_yes));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void Trigger(Object result) {

            }

            @Override
            public void onCLickOk() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Minutes wrap at 60 and are not zero-padded, and seconds always have two digits. For example,
     * 75000 gives 1:15 and 5000 gives 0:05. A minute value of 10 or more is written only when
     * maxProgress is at least 600000.
     */
    private String formatTime(int time) {
        StringBuffer buffer = new StringBuffer("");
        int s = time / 1000;
        int min = (s / 60) % 60;
        if (min == 0) {
            buffer.append("0");
        } else if (min < 10) {
            buffer.append(min);
        } else if (maxProgress >= 10 * 60 * 1000) {
            buffer.append(min);
        }
        buffer.append(":");
        int sl = s % 60;
        if (sl > 9) {
            buffer.append(sl);
        } else {
            buffer.append("0" + sl);
        }
        return buffer.toString();
    }

    private void togglePlayPause() {
        if (playView == null) {
            return;
        }
        // There are three cases: a live, paused player resumes; a live, playing one pauses; and
        // after completion a new play starts at seekPosition. The icon follows each case.
        if (started) {
            if (paused) {
                paused = false;
                playView.resume();
                playButton.setImageResource(R.drawable.btn_mv_pause);
            } else {
                paused = true;
                playView.pause();
                playButton.setImageResource(R.drawable.btn_mv_play);
            }
        } else {
            playView.play(videoPath, seekPosition);
            playButton.setImageResource(R.drawable.btn_mv_pause);
            started = true;
        }
    }

    private void showDeleteDialog() {
        final CustomBottomDialog dialog = new CustomBottomDialog(this);
        dialog.setTitleText(StringUtils.getString(R.string.music_delete_tips));
        dialog.setNegativeText(StringUtils.getString(R.string.music_cancel));
        dialog.setPositiveText(StringUtils.getString(R.string.music_delete));
        dialog.show();
        dialog.setDismissListener(new CustomBottomDialog.DismissListener() {

            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onDismissed(Object result) {

            }

            @Override
            public void onConfirm() {
                if (playView != null) {
                    playView.stop();
                }
                try {
                    if (mvBean != null) {
                        MusicDBHandler.getInstance().deleteByWhere(MVDBBean.class, WhereBuilder.b("id", "=", mvBean.id));
                        MusicFileController.deleteFile(mvBean.sdCardPath);
                        MusicFileController.deleteFile(mvBean.mvIconPath);
                        EventBusManager.getInstance().getEventBus().post(new CloseMusicFragmentBean(2));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    /**
     * Set on the first share tap so repeated taps do nothing; share ends by finishing the
     * activity.
     */
    private boolean shareInProgress = false;

    private void share() {
        if (shareInProgress) {
            return;
        }
        shareInProgress = true;
        String localPath = thumbnailPath;
        // wait up to about one second for the cover image thread
        for (int i = 0; i < 100; i++) {
            if (!thumbnailReady) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(coverImage)) {
            localPath = coverImage;
        }
        ArrayList<LocalVideoInfo> list = new ArrayList<LocalVideoInfo>();
        // Builds eight preview times spaced at one ninth of the MV length. For example, a length
        // of 90000 gives step 10000 and times 0 to 70000. A length below 9 gives step 0 and an
        // empty list.
        if (mvBean.mvLength > 0) {
            int step = (int) (mvBean.mvLength / 9);
            if (step > 0) {
                for (int i = 0; i < 8; i++) {
                    LocalVideoInfo info = new LocalVideoInfo();
                    info.type = 50;
                    info.time = i * step;
                    list.add(info);
                }
            }
        }
        // As UploadVideoHelper reads them: height carries the width, bitrate the height, previewPath the uid, audioPath the user name.
        BundleData data = BundleData.createModeThree().setName(mvBean.sdCardPath).setContent(StringUtils.getString(R.string.music_sing_for_u, mvBean.musicName)).setMusicPath(mvBean.musicName).setWatermark(mvBean.musicId).setOutputPath(mvBean.liveid).setTag(mvBean.mvIconPath).setVideos(list).setMuted(true).setHeight(LocalVideoManager.getVideoWidth()).setWidth((int) (mvBean.mvLength / 1000)).setBitrate(LocalVideoManager.getVideoHeight()).setPreviewPath(UserUtils.getUserId()).setAudioPath(UserUtils.getUserName()).setOrientation(2);
        // The upload screen takes over and this player closes; onDestroy then stops playback.
        VideoUploadShareActivity.start(this, data);
        finish();
    }

    private void exportToAlbum() {
        // Copies the video into the album directory under its own file name and then notifies the
        // media scanner of the copy. The work runs on the Fresco loader's executor, not on the
        // calling thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String name = FileUtils.getAlbumDir() + File.separator + new File(videoPath).getName();
                FileUtils.copyFile(videoPath, name);
                Utils.notifyMediaScanner(BaseApplication.getContext(), name);
            }
        };
        FrescoImageLoader.getInstance().executor.execute(runnable);
    }

}
