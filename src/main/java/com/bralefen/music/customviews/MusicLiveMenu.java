/*
 * Shows a draggable overlay for singing in a live room: it fetches a song's accompaniment and
 * encrypted lyrics, or uses cached copies, then starts playback and animates two alternating lyric
 * lines in step with the player. startSong decides whether to download; the download callbacks
 * come back through MSG_REPLAY to startSong, and once both files exist loadLyrics parses the
 * lyrics on a worker and posts MSG_START_PLAY. The handler then starts the player and the lyrics
 * clock. attachPlayer must run first so that a player exists. The player's callbacks drive
 * progress, the lyrics resync, the end of the song and the saving of the recorded MV. The field
 * state decides which parts are visible, and setState is where that happens.
 */
package com.bralefen.music.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.dialog.ktv.AutoSaveKTVDialog;
import com.bralefen.dialog.ktv.SaveKTVDialog;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.bean.mvdb.MVDBBean;
import com.bralefen.kmusic.bean.play.KMusicBean;
import com.bralefen.kmusic.helper.KMusicDownloadManager;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.music.chooseasong.bean.CloseMusicFragmentBean;
import com.bralefen.music.helper.MusicDBHandler;
import com.bralefen.music.helper.MusicFileController;
import com.bralefen.music.lyrics.LyricsDecryAES;
import com.bralefen.music.lyrics.TwoColorCharacter;
import com.bralefen.music.lyrics.karaoke.Karaoke;
import com.bralefen.music.lyrics.karaoke.KaraokeLine;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.HorizonalProgressView;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.widgets.MyDragListener2;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 直播唱歌时的浮层菜单
 */
public class MusicLiveMenu extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler, KMusicDownloadManager.MusicDownloadListener, KMusicPlayer.MusicPlayStateListener, MyDragListener2.OnDragTouchCallback {
    /**
     * Inflating with attachToRoot set to true returns the root passed in, so this is the menu view
     * itself with the layout's children added to it.
     */
    private View rootView = null;
    /**
     * Lets the whole overlay be dragged inside the screen area minus the status bar; its start and
     * end callbacks show the controls and later hide them again.
     */
    private MyDragListener2 dragListener;

    private Context context = null;
    private View bgView;

    /**
     * Parsed lyrics for the current song. It is cleared before each parse, and stays null when
     * decryption yields nothing.
     */
    private Karaoke karaoke;
    /**
     * Set only when the lyrics animation starts, so a lyric report is possible only after the
     * first line has been shown.
     */
    List<KaraokeLine> karaokeLines = null;
    /**
     * A 0-to-1 animator used only as a clock: its current play time, in ms, is read as the lyrics
     * time and is resynced from player progress.
     */
    private ValueAnimator lyricsAnimator;

    /**
     * Weak handler that serializes show/hide, start, replay, pause and resume work onto its
     * looper.
     */
    private WeakHandler handler;
    private static final int MSG_SHOW_MENU = 200;
    private static final int MSG_HIDE_MENU = 201;
    /**
     * Controls hide this many ms after a drag ends, but only while playing.
     */
    private static final int HIDE_MENU_DELAY_MS = 5000;
    private MusicLiveMenuListener listener = null;
    /**
     * Sent with the start and end requests to the server and stored in saved MV records.
     */
    private String liveId;

    /**
     * 一个字一个字地显示的动画
     */
    private TwoColorCharacter lyricsLineOne = null;
    /**
     * The two views take turns: lines with an even index go in lyricsLineOne and lines with an odd
     * index go in lyricsLineTwo.
     */
    private TwoColorCharacter lyricsLineTwo = null;
    private View lyricsLayout, controlLayout, playTopView, downloadingLayout, downloadingFailedLayout, playEndLayout;
    /**
     * Index of the line being sung. Its parity picks the view that holds it, and the other view is
     * preloaded with the next line.
     */
    private int currentLineIndex = 0;
    private ImageView recordingImg;
    private View recordingTxt;
    private AnimationDrawable recordingAnim;

    /**
     * Obtained from the hosting context in attachPlayer; it stays null if the context offers no
     * player.
     */
    private KMusicPlayer player;
    private KMusicBean currentSong;

    /**
     * Messages that run playback work on the handler: start, restart after download, and delayed
     * pause and resume.
     */
    private static final int MSG_START_PLAY = 300;
    private static final int MSG_REPLAY = 400;
    private static final int MSG_PAUSE = 500;
    private static final int MSG_RESUME = 600;

    /**
     * 不同状态时，进行不同的UI上的更新
     */
    private MenuState state = MenuState.IDLE;

    /**
     * 歌曲的播放进度，以及实际播放的进度
     */
    private int playPosMs, durationMs, lyricsDurationMs;
    /**
     * Formatted total length; it is recomputed only when a new positive duration arrives.
     */
    private String fullTimeStr;

    private HorizonalProgressView playProgress;
    private AnimationDrawable playAnim;
    private TextView playTimeText;
    private MusicLyricsDotView lyricsDotView;
    private View effectView, againView, endView, reportView;
    /**
     * Limits the lyric report to once per song; startSong resets it.
     */
    private boolean hasReported = false;

    /**
     * 点击按钮的监听器
     */
    public interface MusicLiveMenuListener {
        /**
         * 点击了特效按钮，弹出特效面板
         */
        void onEffectClick(View v);

        /**
         * 点击了“切歌”按钮
         */
        void onQuickChoose();

        /**
         * 长歌，需要seek
         */
        void onLongSong();
    }

    /**
     * 各种唱歌状态
     */
    enum MenuState {
        /**
         * GOON is never kept: setState(GOON) switches state back to PLAYING at once.
         */
        IDLE, DOWNLOADING, DOWNLOAD_FAILED,
        PLAYING, END, PAUSE, GOON
    }

    /**
     * Tags for where singing started, passed to the stats event; the default is the sing button.
     */
    public static final String PLAY_FROM_SING_BTN = "singbtn";
    public static final String PLAY_FROM_QUICK_CHOOSE = "quicklychoose";
    public static final String PLAY_FROM_BARRAGE = "barrage";
    private String playFrom = PLAY_FROM_SING_BTN;

    /**
     * Lead time for the countdown. A first line earlier than this delays playback, so the singer
     * always gets 4000 ms before the first lyric.
     */
    private static final int LYRICS_LEAD_MS = 4000;
    private static final int COUNTDOWN_COUNT = 4;
    /**
     * A first lyric later than 18000 ms counts as a long intro that may be skipped.
     */
    private static final int LYRICS_SEEK_THRESHOLD_MS = 18000;
    /**
     * At least 30000 ms must have been sung before the end button offers the save dialog.
     */
    private static final int MIN_SAVE_DURATION_MS = 30000;
    /**
     * Free space, in MB, that must be exceeded before an MV is recorded.
     */
    private static final int MIN_FREE_STORAGE_MB = 200;

    /**
     * Views are built before the handler; the handler is created last, and no handler message can
     * be sent before a constructor returns.
     */
    public MusicLiveMenu(Context context) {
        super(context);
        this.context = context;
        initViews();
        handler = new WeakHandler(this);
    }

    public MusicLiveMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        handler = new WeakHandler(this);
    }

    public MusicLiveMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        handler = new WeakHandler(this);
    }

    /**
     * Whether the current run records an MV. It is recomputed before each start and forced to
     * false when a pause takes effect.
     */
    private boolean mvRecordEnabled = true;

    /**
     * Combines the user preference with the free-space check, then shows or hides the recording
     * badge to match.
     */
    private void updateMvRecordingState() {
        // 如果设置里关掉了 MV 录制, 则直接使用 false
        mvRecordEnabled = PreferenceManager.isAutoRecordMv();
        if (mvRecordEnabled)
            // 存储空间不足时不录制 MV
            checkStorageSpace();
        if (mvRecordEnabled) {
            recordingImg.setVisibility(View.VISIBLE);
            recordingTxt.setVisibility(View.VISIBLE);
        } else {
            recordingImg.setVisibility(View.GONE);
            recordingTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only once: an attached player makes later calls do nothing. The lyric width is the
     * layout width minus a border on each side, so the layout must already be measured for the
     * width to be meaningful.
     */
    public void attachPlayer() {
        if (this.player != null)
            return;
        resetProgress();
        if (lyricsLayout != null
                && lyricsLineOne != null
                && lyricsLineTwo != null) {
            int totalWidth = (lyricsLayout.getWidth() - context.getResources().
                    getDimensionPixelOffset(R.dimen.music_layout_border) * 2);
            // 总宽度与歌词区域一样
            lyricsLineOne.setTotalWidth(totalWidth);
            lyricsLineTwo.setTotalWidth(totalWidth);
            lyricsLineOne.reset();
            lyricsLineTwo.reset();
        }
        updateMvRecordingState();
        // Only a context that implements MusicPlayerDelegate supplies a player. The menu registers
        // itself for play-state callbacks, so progress, completion and audio events arrive here.
        if (context instanceof MusicPlayerDelegate) {
            this.player = ((MusicPlayerDelegate) context).getMusicPlayer();
            if (this.player != null)
                this.player.setStateListener(this);
        }
    }

    /**
     * Turns recording off, with a toast, when free storage is at or below 200 MB. Example: exactly
     * 200 MB still disables it.
     */
    private void checkStorageSpace() {
        mvRecordEnabled = (GlobalFunctions.getAvailableStorageMb(context) > MIN_FREE_STORAGE_MB);
        if (!mvRecordEnabled)
            ToastUtils.showToast(context, StringUtils.getString(R.string.music_phone_storage_insufficient));
    }

    /**
     * Finds every child view once and wires the click and drag handlers; later code assumes these
     * fields are non-null.
     */
    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.music_live_menu, this, true);
        rootView.setClickable(true);
        dragListener = new MyDragListener2(this);
        dragListener.setOnDragTouchCallback(this);
        dragListener.setDragArea(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight(context));
        dragListener.setEdgeAttach(false);
        rootView.setOnTouchListener(dragListener);
        bgView = rootView.findViewById(R.id.music_live_bgview);
        recordingImg = (ImageView) rootView.findViewById(R.id.mv_recording_img);
        recordingTxt = rootView.findViewById(R.id.mv_recording_txt);
        // The layout must give these images AnimationDrawable drawables, or the casts throw.
        recordingAnim = (AnimationDrawable) recordingImg.getDrawable();

        playTimeText = (TextView) rootView.findViewById(R.id.music_play_time);
        playProgress = (HorizonalProgressView) rootView.findViewById(R.id.music_play_progress);
        lyricsDotView = (MusicLyricsDotView) rootView.findViewById(R.id.music_lyrics_dotview);
        playProgress.setRoundRect(true);
        // ARGB colors: a translucent white track behind an opaque progress bar.
        playProgress.setBackColor(0x4CFFFFFF);
        playProgress.setColor(0xFFFA3A70);
        playTimeText.setText("0:00/0:00");
        lyricsDotView.setCount(COUNTDOWN_COUNT);

        playAnim = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.music_play_anim_iv)).getDrawable();

        effectView = rootView.findViewById(R.id.music_menu_effect);
        againView = rootView.findViewById(R.id.music_menu_again);
        endView = rootView.findViewById(R.id.music_menu_end);
        reportView = rootView.findViewById(R.id.music_menu_report);

        lyricsLineOne = (TwoColorCharacter) rootView.findViewById(R.id.geci_one);
        lyricsLineTwo = (TwoColorCharacter) rootView.findViewById(R.id.geci_two);

        playTopView = rootView.findViewById(R.id.music_play_top);
        lyricsLayout = rootView.findViewById(R.id.music_lyrics_layout);
        controlLayout = rootView.findViewById(R.id.music_menu_control_layout);
        downloadingLayout = rootView.findViewById(R.id.music_downloading_layout);
        downloadingFailedLayout = rootView.findViewById(R.id.music_downloading_failed_layout);
        downloadProgress = (CircleProgress) rootView.findViewById(R.id.music_menu_download_progress);
        playEndLayout = rootView.findViewById(R.id.music_play_end);
        rootView.findViewById(R.id.music_play_end_tv).setOnClickListener(this);

        effectView.setOnClickListener(this);
        againView.setOnClickListener(this);
        endView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        downloadingFailedLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every button is ignored, including those that only open dialogs.
        if (listener == null) return;
        switch (v.getId()) {
            case R.id.music_menu_effect:
                listener.onEffectClick(v);
                break;
            case R.id.music_menu_again:
                showSingAgainDialog();
                break;

            case R.id.music_menu_end:
                // While playing, the save dialog needs recording on and at least 30 s sung.
                // Example: 29999 ms gives the finish dialog instead.
                if (state == MenuState.PLAYING) {
                    if (mvRecordEnabled && playPosMs >= MIN_SAVE_DURATION_MS)
                        showSaveDialog(v);
                    else
                        showFinishDialog();
                } else if (state == MenuState.END) {
                    setState(MenuState.IDLE);
                    if (mvRecordEnabled)
                        showAutoSaveDialog(v);
                } else if (state == MenuState.DOWNLOADING) {
                    setState(MenuState.IDLE);
                } else {
                    showFinishDialog();
                }
                break;
            // The thank-you toast always shows. The server report needs loaded lines, a song id
            // and no earlier report, and it sends the position and line count as strings.
            case R.id.music_menu_report:
                // 仅限于提示，并不一定能真正上报成功哈
                ToastUtils.showToast(context, StringUtils.getString(R.string.music_thank_feedback));
                if (karaokeLines != null
                        && !hasReported
                        && !TextUtils.isEmpty(currentMusicId)) {
                    hasReported = true;
                    KMusicManager.getInstance().reportLyric(
                            currentMusicId, liveId, playPosMs + "", karaokeLines.size() + "");
                }
                break;
            // Tapping the failed layout retries the whole start, including the cache check and the
            // download.
            case R.id.music_downloading_failed_layout:
                if (currentSong != null)
                    playSong(currentSong);
                break;
            // Asks the host to open quick song choice and tags the next stats event with that
            // source.
            case R.id.music_play_end_tv:
                if (listener != null) {
                    listener.onQuickChoose();
                    setPlayFrom(PLAY_FROM_QUICK_CHOOSE);
                }
                break;
            default:
                break;
        }
    }

    public void setMusicLiveClickListener(MusicLiveMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the position, caches the formatted duration, and sets the bar as a percent. Example:
     * 65000 of 200000 ms gives (int)(6500000/200000f) = 32.
     */
    private void updateProgress(int posMs, int durationMs) {
        this.playPosMs = posMs;
        if (this.durationMs != durationMs && durationMs > 0) {
            this.durationMs = durationMs;
            this.fullTimeStr = TimeUtils.formatDuration(this.durationMs / 1000);
        }
        if (this.playTimeText != null) {
            LivingLog.e("selnetor_kmusic", "mFullTimeStr = " + fullTimeStr);
            this.playTimeText.setText(TimeUtils.formatDuration(posMs / 1000)
                    + "/" + this.fullTimeStr);
        }
        // Uses the duration passed in, not the cached field; a zero or negative duration leaves
        // the bar unchanged.
        if (durationMs > 0 && this.playProgress != null)
            this.playProgress.setProgress((int) (posMs * 100F / durationMs));
    }

    /**
     * 取消歌词动画
     */
    public void cancelLyricsAnimation() {
        if (lyricsAnimator != null && lyricsAnimator.isRunning()) {
            lyricsAnimator.cancel();
            lyricsAnimator = null;
        }
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * dataBean must be non-null; true only while this same song is downloading.
     */
    public boolean isDownloadingSong(KMusicBean dataBean) {
        return (dataBean.isSameSong(currentSong)
                && state == MenuState.DOWNLOADING);
    }

    /**
     * 唱某首歌
     *
     * @param dataBean 歌曲
     */
    public void playSong(KMusicBean dataBean) {
        startSong(dataBean, false);
    }

    /**
     * 唱某首歌
     *
     * @param dataBean 歌曲
     * @param repeat   停止当前歌曲时传给播放器的标记
     */
    public void startSong(KMusicBean dataBean, boolean repeat) {
        // A null song is ignored and leaves the current state untouched.
        if (dataBean == null)
            return;
        // 如果正在播放歌曲  直接切换
        if ((state == MenuState.PLAYING) && player != null) {
            this.player.setLooping(repeat);
            this.player.stop();
        }

        resetProgress();
        if (lyricsLineOne != null && lyricsLineTwo != null) {
            lyricsLineOne.reset();
            lyricsLineTwo.reset();
        }
        // Cleared so that the countdown can show again for the new song.
        this.isSeeking = false;

        this.currentSong = dataBean;
        if (lyricsAnimator != null && lyricsAnimator.isRunning()) {
            lyricsAnimator.cancel();
            lyricsAnimator = null;
        }
        currentMusicId = currentSong.musicid;
        // A new song may be reported again.
        hasReported = false;
        String currentMusicCategoryId = "";
        String tempMusicId = currentSong.musicid;
        if (tempMusicId.contains("_"))
            currentMusicCategoryId = tempMusicId.split("_")[0];

        // Cache paths are derived from the remote URLs. Both files must exist to skip the
        // download.
        String musicPath = MusicFileController.getCachePath(dataBean.accompaniment);
        String lyricsPath = MusicFileController.getCachePath(dataBean.lyrics);
        // 暂时先把 localPath 设置给它哈
        currentSong.musicLocalPath = musicPath;
        currentSong.lyricsLocalPath = lyricsPath;
        File musicFile = new File(musicPath);
        File lyricsFile = new File(lyricsPath);
        if (musicFile != null && musicFile.exists()
                && lyricsFile != null && lyricsFile.exists()) {
            // 如果本地有缓存,就不下载了
            setState(MenuState.PLAYING);
            loadLyrics(musicPath, lyricsPath);
        } else {
            // Download callbacks come back to this listener. On success MSG_REPLAY calls playSong
            // again, which then finds both cached files.
            setState(MenuState.DOWNLOADING);
            KMusicDownloadManager.getInstance().downloadMusicWithListener(dataBean, this);
        }

    }

    /**
     * 播放之前，提前加载歌词，跟音乐path通过playSong一起传进来
     *
     * @param lyricsPath：歌词的本地路径
     */
    private void loadLyrics(final String musicPath, final String lyricsPath) {
        // The width is computed on the calling thread, before the background parse, so the worker
        // never reads a view.
        int totalWidth = lyricsLayout.getWidth() - context.getResources()
                .getDimensionPixelOffset(R.dimen.music_layout_border) * 2;
        lyricsDurationMs = 0;
        // Cleared at once so that an animation started before parsing ends sees no stale lyrics.
        karaoke = null;
        JobWorker.submit(new JobWorker.Task() {
            @Override
            public Karaoke doInBackground() {
                return parseLyrics();
            }

            @Override
            public void onComplete(Object result) {
                applyKaraoke((Karaoke) result);
            }

            public Karaoke parseLyrics() {
                String lyricsDec = LyricsDecryAES.decrypt(lyricsPath);
                // Decrypts the file, splits it on newlines and lays the lines out for the width.
                // Empty output gives null, and the song then plays without lyrics.
                return TextUtils.isEmpty(lyricsDec) ? null : Karaoke.parse(Arrays.asList(lyricsDec.split("\\n")), totalWidth);
            }

            public void applyKaraoke(Karaoke karaokeLyrics) {
                karaoke = karaokeLyrics;
                if (karaoke != null) {
                    int firstLineStart = karaoke.getStartTime();
                    // Example: a first line at 1500 ms delays the start by 2500 ms, and the
                    // countdown begins now. A first line at 10000 ms starts at once, and the
                    // animator shows the countdown later.
                    if (firstLineStart < LYRICS_LEAD_MS) {
                        handler.sendEmptyMessageDelayed(MusicLiveMenu.MSG_START_PLAY, LYRICS_LEAD_MS - firstLineStart);
                        lyricsDotView.setCount(COUNTDOWN_COUNT);
                        lyricsDotView.start();
                    } else {
                        // Example: a first line at 25000 ms records 25000 as the seek target and
                        // tells the host, which can call seekToLyricsStart. Without a listener the
                        // target stays 0.
                        if (firstLineStart > LYRICS_SEEK_THRESHOLD_MS) {
                            if (listener != null) {
                                // 长歌，需要选择从何处开始唱
                                lyricsDurationMs = firstLineStart;
                                listener.onLongSong();
                            }
                        }
                        lyricsDotView.setCount(COUNTDOWN_COUNT);
                        handler.sendEmptyMessage(MusicLiveMenu.MSG_START_PLAY);
                    }
                } else {
                    lyricsDotView.setCount(COUNTDOWN_COUNT);
                    handler.sendEmptyMessage(MusicLiveMenu.MSG_START_PLAY);
                }
                // The start report is sent whether or not lyrics were parsed.
                requestStartPlay(currentMusicId, liveId);
            }
        });
    }

    /**
     * Loads the first two lines into the views, hands them to the player when recording, then
     * starts the clock that colors the words.
     */
    private void startLyricsAnimation() {
        if (karaoke == null) {
            // Without lyrics, any running animator is stopped and nothing is drawn.
            if (lyricsAnimator != null && lyricsAnimator.isRunning())
                lyricsAnimator.cancel();
            return;
        }
        karaokeLines = karaoke.lines;
        if (karaokeLines != null && karaokeLines.size() > 0) {
            lyricsLineOne.setBoundary(0);
            lyricsLineOne.setPart(0);
            lyricsLineOne.setTxtlist(karaokeLines.get(0).words);
            lyricsLineOne.setTxt(karaokeLines.get(0).text);
            lyricsLineOne.requestLayout();

            if (karaokeLines.size() > 1) {
                lyricsLineTwo.setBoundary(0);
                lyricsLineTwo.setPart(0);
                lyricsLineTwo.setTxtlist(karaokeLines.get(1).words);
                lyricsLineTwo.setTxt(karaokeLines.get(1).text);
                lyricsLineTwo.requestLayout();

                // The player gets both visible lines so the recording can carry them; this is
                // repeated on every line change.
                if (mvRecordEnabled && this.player != null) {
                    LivingLog.e("wzt-music", "first geci, left:" + lyricsLineOne.getText() + ", right:" + lyricsLineTwo.getText());
                    this.player.setLyrics(lyricsLineOne.getText(), lyricsLineTwo.getText());
                }
            }

            if (lyricsAnimator != null && lyricsAnimator.isRunning())
                lyricsAnimator.cancel();
            lyricsAnimator = ValueAnimator.ofInt(0, 1);
            // The clock runs until the last lyric ends; onProgress keeps it close to the player's
            // time.
            int duration = karaoke.getEndTime();
            lyricsAnimator.setDuration(duration);
            final int startTime = karaoke.getStartTime();
            lyricsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Makes the countdown fire at most once per animator.
                boolean _continue = false;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        long time = animation.getCurrentPlayTime();

                        // 歌词开始前显示倒计时
                        if (!isSeeking && !_continue) {
                            // Only intros of at least 4000 ms get the countdown here; shorter ones
                            // started it in applyKaraoke. Example: start 10000 fires once time
                            // passes 6000.
                            if (startTime >= LYRICS_LEAD_MS) {
                                if (time + LYRICS_LEAD_MS > startTime) {
                                    if (lyricsDotView != null) {
                                        lyricsDotView.setCount(COUNTDOWN_COUNT);
                                        lyricsDotView.start();
                                    }
                                    _continue = true;
                                }
                            }
                        }

                        int index = karaoke.getLineIndexAt(time);
                        // -1 means that no line covers this time, so the views are left as they
                        // are.
                        if (index == -1)
                            return;
                        if (currentLineIndex != index) {
                            currentLineIndex = index;
                            if (index < karaokeLines.size() - 1) {
                                KaraokeLine line = karaokeLines.get(index + 1);
                                TwoColorCharacter geci = currentLineIndex % 2 == 0 ? lyricsLineTwo : lyricsLineOne;
                                geci.setBoundary(0);
                                geci.setPart(0);
                                geci.setTxtlist(line.words);
                                geci.setTxt(line.text);
                                geci.requestLayout();
                                if (mvRecordEnabled && MusicLiveMenu.this.player != null)
                                    MusicLiveMenu.this.player.setLyrics(lyricsLineOne.getText(), lyricsLineTwo.getText());
                            }
                        } else {
                            // Within a line, the character boundary and the fraction of the
                            // current character decide how much of the line is drawn as sung.
                            KaraokeLine line = karaokeLines.get(index);
                            TwoColorCharacter geci = currentLineIndex % 2 == 0 ? lyricsLineOne : lyricsLineTwo;

                            int boundary = line.getCharIndexAt(time);
                            float part = line.getCharProgress(time, boundary);
                            geci.setBoundary(boundary);
                            geci.setPart(part);
                            geci.setTxtlist(line.words);
                            geci.setTxt(line.text);
                            geci.invalidate();
                        }
                    } catch (Exception e) {
                        // Errors are logged per frame so that a single failure does not stop the
                        // clock.
                        Log.e("wzt-music", "lyrics update failed", e);
                    }
                }
            });
            lyricsAnimator.start();
        } else {
            if (lyricsAnimator != null && lyricsAnimator.isRunning()) {
                lyricsAnimator.cancel();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the handler's thread, so these steps are ordered with the drag and pause
        // requests.
        switch (msg.what) {
            case MSG_SHOW_MENU:
                bgView.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_MENU:
                bgView.setVisibility(View.INVISIBLE);
                controlLayout.setVisibility(View.INVISIBLE);
                break;
            case MSG_START_PLAY:
                // 在歌曲播放之前再次检查一下 MV 录制的状态
                updateMvRecordingState();
                if (this.player != null && currentSong != null) {
                    // The recording target is named from the song id. It is registered only after
                    // play succeeds and recording is on, so onAudioEvent can find the song.
                    String mvSaved = DiskUtils.getMvFilePath(currentSong.musicid + "current_mv.mp4");
                    if (this.player.play(currentSong)) {
                        if (mvRecordEnabled) {
                            this.player.setMusicPath(mvSaved);
                            synchronized (mvPathToBean) {
                                mvPathToBean.put(mvSaved, currentSong);
                            }
                        }
                    }
                }
                // Starts even when the player is missing or play returned false, so the lyrics
                // still scroll.
                startLyricsAnimation();
                break;
            case MSG_REPLAY:
                // A replay that arrives after a download is skipped while paused.
                if (!isPaused)
                    playSong(currentSong);
                break;
            case MSG_PAUSE:
                // Only playing or downloading can pause. Recording stays off until the next start
                // rechecks it.
                if (state == MenuState.PLAYING
                        || state == MenuState.DOWNLOADING) {
                    setState(MenuState.PAUSE);
                    mvRecordEnabled = false;
                }
                break;
            case MSG_RESUME:
                // Resume has an effect only from PAUSE.
                if (state == MenuState.PAUSE) {
                    setState(MenuState.GOON);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDragStart() {
        // Dragging reveals the background and controls if they were hidden.
        if (bgView.getVisibility() != VISIBLE)
            handler.sendEmptyMessage(MSG_SHOW_MENU);
    }

    @Override
    public void onDragEnd() {
        // Pending show and hide messages are removed first, so only one hide timer runs, 5000 ms
        // after the latest drag.
        if (state == MenuState.PLAYING && bgView.getVisibility() == VISIBLE) {
            handler.removeMessages(MSG_HIDE_MENU);
            handler.removeMessages(MSG_SHOW_MENU);
            handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, HIDE_MENU_DELAY_MS);
        }
    }

    /**
     * Same rule as cancelLyricsAnimation: only a running animator is cancelled and dropped.
     */
    public void releaseLyricsAnimation() {
        if (lyricsAnimator != null && lyricsAnimator.isRunning()) {
            lyricsAnimator.cancel();
            lyricsAnimator = null;
        }
    }

    private void showFinishDialog() {
        CustomBottomDialog dialog = new CustomBottomDialog(context);
        dialog.setTitleText(StringUtils.getString(R.string.music_finish_sing));
        dialog.setSubtitleText(StringUtils.getString(R.string.music_comfirm_finish_sing));
        dialog.setDismissListener(new CustomBottomDialog.DismissListener() {
            @Override
            public void onConfirm() {
                // Confirming the dialog ends the song through stopSinging; cancel and dismiss do
                // nothing.
                stopSinging();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismissed(Object value) {

            }
        });
        dialog.show();
    }

    private void showSaveDialog(final View v) {
        SaveKTVDialog dialog = new SaveKTVDialog(context);
        dialog.setSaveKTVListener(new SaveKTVDialog.SaveKTVListener() {
            @Override
            public void onSave() {
                if (MusicLiveMenu.this.player != null) {
                    MusicLiveMenu.this.player.setLooping(true);
                    MusicLiveMenu.this.player.stop();
                    resetProgress();
                    setState(MenuState.IDLE);
                    reportSingStats();
                }
            }

            @Override
            public void onDelete() {
                if (MusicLiveMenu.this.player != null) {
                    MusicLiveMenu.this.player.setLooping(false);
                    MusicLiveMenu.this.player.stop();
                    resetProgress();
                    setState(MenuState.IDLE);
                    reportSingStats();
                }
            }
        });
        dialog.show();
    }

    private void showAutoSaveDialog(final View v) {
        AutoSaveKTVDialog dialog = new AutoSaveKTVDialog(context);
        // The auto-save callback takes no action; the dialog is only shown.
        dialog.setAutoSaveListener(new AutoSaveKTVDialog.AutoSaveListener() {
            @Override
            public void onAutoSave() {
            }
        });
        dialog.show();
    }


    private void showSingAgainDialog() {
        CustomBottomDialog dialog = new CustomBottomDialog(context);
        dialog.setTitleText(StringUtils.getString(R.string.music_sing_again));
        dialog.setSubtitleText(StringUtils.getString(R.string.music_comfirm_sing_again));
        dialog.setDismissListener(new CustomBottomDialog.DismissListener() {
            @Override
            public void onConfirm() {
                // The PLAYING and END branches do the same work: the looping flag is set to false
                // only when recording, then the song is stopped and restarted.
                if (state == MenuState.PLAYING) {
                    if (MusicLiveMenu.this.player != null) {
                        if (mvRecordEnabled)
                            MusicLiveMenu.this.player.setLooping(false);

                        MusicLiveMenu.this.player.stop();
                        resetProgress();
                        playSong(currentSong);
                        // Runs after the restart, so the reported position is still the earlier
                        // run's last position; neither resetProgress nor startSong clears
                        // playPosMs.
                        reportSingStats();
                    }
                } else if (state == MenuState.END) {
                    if (MusicLiveMenu.this.player != null) {
                        if (mvRecordEnabled)
                            MusicLiveMenu.this.player.setLooping(false);

                        MusicLiveMenu.this.player.stop();
                        resetProgress();
                        playSong(currentSong);
                        reportSingStats();
                    }
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismissed(Object value) {

            }
        });
        dialog.show();
    }

    /**
     * 重置播放进度和时间显示
     */
    private void resetProgress() {
        // Resets only the bar and the time text; playPosMs and durationMs keep their values.
        if (playProgress != null) {
            playProgress.setProgress(0);
        }
        if (playTimeText != null) {
            playTimeText.setText("0:00/0:00");
        }
    }

    public boolean isIdle() {
        return state == MenuState.IDLE;
    }

    public boolean isPlaying() {
        return state == MenuState.PLAYING;
    }

    /**
     * Stops the countdown from starting after a jump to the first lyric; startSong clears it.
     */
    private boolean isSeeking = false;

    /**
     * 直接跳到歌词刚开始的地方
     */
    public void seekToLyricsStart() {
        // Seeks only when more than 2000 ms remain before the lyrics. Example: target 25000 from
        // 10000 seeks, but from 24000 it does not. A target of 0 never seeks.
        if (playPosMs < lyricsDurationMs - 2000) {
            if (player != null) {
                isSeeking = true;
                player.seekTo(lyricsDurationMs);
                if (lyricsDotView != null)
                    lyricsDotView.stop();
            }
        }
    }

    /**
     * 停止唱歌
     */
    public void stopSinging() {
        // The player is stopped and stats are sent only while playing; the song is cleared and the
        // menu goes IDLE in every case.
        if (state == MenuState.PLAYING
                && player != null) {
            this.player.setLooping(false);
            this.player.stop();
            resetProgress();
            reportSingStats();
        }
        currentSong = null;
        setState(MenuState.IDLE);
    }

    /**
     * 更新当前状态，并且负责相应的ui上的变化
     */
    public void setState(MenuState state) {
        // Sets each group's visibility in a single place for every state the menu can show.
        this.state = state;
        switch (this.state) {
            case IDLE:
                // IDLE hides the whole menu and clears the song id, so getCurrentMusicId returns
                // an empty string.
                this.setVisibility(View.INVISIBLE);
                downloadingFailedLayout.setVisibility(View.INVISIBLE);
                if (playAnim != null)
                    playAnim.stop();
                if (lyricsAnimator != null && lyricsAnimator.isRunning()) {
                    lyricsAnimator.cancel();
                    lyricsAnimator = null;
                }
                this.currentMusicId = "";
                break;
            case PLAYING:
                this.setVisibility(View.VISIBLE);
                playTopView.setVisibility(View.VISIBLE);
                lyricsLayout.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                effectView.setVisibility(View.VISIBLE);
                againView.setVisibility(View.VISIBLE);
                reportView.setVisibility(View.VISIBLE);

                downloadingLayout.setVisibility(View.INVISIBLE);
                downloadingFailedLayout.setVisibility(View.INVISIBLE);
                playEndLayout.setVisibility(View.INVISIBLE);

                if (playAnim != null)
                    playAnim.start();
                // The recording animation runs only when this run records.
                if (mvRecordEnabled && recordingAnim != null)
                    recordingAnim.start();
                break;
            case DOWNLOADING:
                this.setVisibility(View.VISIBLE);
                playTopView.setVisibility(View.INVISIBLE);
                lyricsLayout.setVisibility(View.INVISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                effectView.setVisibility(View.INVISIBLE);
                againView.setVisibility(View.INVISIBLE);
                reportView.setVisibility(View.INVISIBLE);
                playEndLayout.setVisibility(View.INVISIBLE);

                downloadingFailedLayout.setVisibility(View.INVISIBLE);
                downloadingLayout.setVisibility(View.VISIBLE);
                // 每次下载前先初始化百分比
                this.downloadProgress.setProgress(0);
                break;
            case DOWNLOAD_FAILED:
                this.setVisibility(View.VISIBLE);

                playTopView.setVisibility(View.INVISIBLE);
                lyricsLayout.setVisibility(View.INVISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                effectView.setVisibility(View.INVISIBLE);
                againView.setVisibility(View.INVISIBLE);
                reportView.setVisibility(View.INVISIBLE);

                downloadingLayout.setVisibility(View.INVISIBLE);
                playEndLayout.setVisibility(View.INVISIBLE);

                downloadingFailedLayout.setVisibility(View.VISIBLE);
                break;
            case END:
                this.setVisibility(View.VISIBLE);
                // The background is forced visible so the end actions can be seen even if a drag
                // timer had hidden it.
                bgView.setVisibility(View.VISIBLE);
                if (playAnim != null)
                    playAnim.stop();
                if (mvRecordEnabled && recordingAnim != null)
                    recordingAnim.stop();

                playTopView.setVisibility(View.INVISIBLE);
                lyricsLayout.setVisibility(View.INVISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                effectView.setVisibility(View.INVISIBLE);
                againView.setVisibility(View.INVISIBLE);
                reportView.setVisibility(View.INVISIBLE);
                downloadingLayout.setVisibility(View.INVISIBLE);
                downloadingFailedLayout.setVisibility(View.INVISIBLE);
                playEndLayout.setVisibility(View.VISIBLE);
                // Cleared here, which is why onPlayComplete copies the id before entering END.
                currentMusicId = "";
                break;
            case PAUSE:
                if (lyricsAnimator != null && lyricsAnimator.isRunning()) {
                    // The clock position is saved before cancel. The animator object is kept, so
                    // GOON can restart it from that point.
                    pausedPlayTimeMs = lyricsAnimator.getCurrentPlayTime();
                    lyricsAnimator.cancel();
                }

                if (playAnim != null)
                    playAnim.stop();
                if (mvRecordEnabled && recordingAnim != null)
                    recordingAnim.stop();
                break;
            case GOON:
                // 恢复后回到 PLAYING 状态
                this.state = MenuState.PLAYING;
                if (lyricsAnimator != null && !lyricsAnimator.isRunning()) {
                    lyricsAnimator.setCurrentPlayTime(pausedPlayTimeMs);
                    lyricsAnimator.start();
                }
                if (playAnim != null)
                    playAnim.start();
                // The badge follows mvRecordEnabled, which a pause has set to false, so it is
                // normally hidden after a resume.
                if (mvRecordEnabled) {
                    recordingImg.setVisibility(VISIBLE);
                    recordingTxt.setVisibility(VISIBLE);
                    if (recordingAnim != null)
                        recordingAnim.start();
                }
                else {
                    recordingImg.setVisibility(GONE);
                    recordingTxt.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clock time, in ms, saved by PAUSE and restored by GOON.
     */
    private long pausedPlayTimeMs; // 上一次暂停时歌词动画的进度

    /**
     * Goes idle directly without running setState, so the failed-download layout keeps its
     * visibility; the recording animation is stopped here as well.
     */
    public void setIdle() {
        this.state = MenuState.IDLE;
        setVisibility(View.INVISIBLE);
        if (playAnim != null)
            playAnim.stop();
        if (mvRecordEnabled && recordingAnim != null)
            recordingAnim.stop();
        if (lyricsAnimator != null && lyricsAnimator.isRunning()) {
            lyricsAnimator.cancel();
            lyricsAnimator = null;
        }
        currentMusicId = "";
    }

    private boolean isPaused = false;

    public void pauseSinging() {
        // The flag takes effect at once and blocks a replay; the state change follows 500 ms later
        // on the handler. A resume within that window runs after the pause, in order.
        isPaused = true;
        if (handler != null)
            handler.sendEmptyMessageDelayed(MSG_PAUSE, 500);
    }

    public void resumeSinging() {
        isPaused = false;
        if (handler != null)
            handler.sendEmptyMessageDelayed(MSG_RESUME, 500);
    }

    /**
     * Empty string when idle or ended; otherwise the id of the song being sung.
     */
    private String currentMusicId = "";

    private CircleProgress downloadProgress;
    /**
     * Maps a recording path to its song. Access is synchronized because handleMessage writes it
     * and an IO worker reads it.
     */
    private HashMap<String, KMusicBean> mvPathToBean = new HashMap<>();

    @Override
    public void onDownloadProgress(final KMusicBean dataBean, final long total, final long current) {
        // Progress is ignored once idle or for another song, and a total of zero or less would
        // divide by zero.
        if (state == MenuState.IDLE || downloadProgress == null)
            return;
        if (total <= 0 || dataBean == null || !dataBean.isSameSong(currentSong))
            return;
        MusicLiveMenu.this.post(new Runnable() {
            @Override
            public void run() {
                // The ring takes a fraction. Example: 1000000 of 4000000 bytes gives 0.25.
                MusicLiveMenu.this.downloadProgress.setProgress(current * 1.0f / total);
            }
        });
    }

    @Override
    public void onDownloadSuccess(final KMusicBean dataBean) {
        if (state == MenuState.IDLE
                || handler == null)
            return;

        if (dataBean == null || !dataBean.isSameSong(currentSong))
            return;
        // A pending replay is removed so that at most one restart is queued.
        handler.removeMessages(MSG_REPLAY);
        handler.sendEmptyMessage(MSG_REPLAY);
    }

    @Override
    public void onDownloadFailed(final KMusicBean dataBean) {
        if (state == MenuState.IDLE
                || dataBean == null || !dataBean.isSameSong(currentSong))
            return;
        // Posted to the view's thread because setState changes visibility.
        MusicLiveMenu.this.post(new Runnable() {
            @Override
            public void run() {
                setState(MenuState.DOWNLOAD_FAILED);
            }
        });
    }

    @Override
    public void onPlayError(KMusicBean dataBean) {
    }

    @Override
    public void onPlayComplete(KMusicBean dataBean) {
        // Posted to the view's thread because it changes views and state.
        MusicLiveMenu.this.post(new Runnable() {
            @Override
            public void run() {
                Log.e("chenxi", "stop----------------------");
                MusicLiveMenu.this.cancelLyricsAnimation();
                // Copied before END clears currentMusicId, so the end request still carries the
                // song id.
                final String endedMusicId = currentMusicId;
                setState(MenuState.END);
                if (MusicLiveMenu.this.player != null) {
                    // The looping flag is set to true only when recording, before the player is
                    // stopped.
                    if (mvRecordEnabled)
                        MusicLiveMenu.this.player.setLooping(true);
                    MusicLiveMenu.this.player.stop();
                }
                requestKtvRecord(endedMusicId, liveId);
                reportSingStats();
            }
        });
    }

    @Override
    public void onAudioEvent(final String path, String toast, long ts) {
        if (!TextUtils.isEmpty(path)) {
            JobWorker.submit_IO(new JobWorker.Task<Object>() {
                @Override
                public Object doInBackground() {
                    KMusicBean bean;
                    synchronized (mvPathToBean) {
                        bean = mvPathToBean.get(path);
                    }
                    // Unknown paths, for example recordings started while recording was off, are
                    // skipped.
                    if (TextUtils.isEmpty(path) || bean == null) {
                        return null;
                    }
                    String dirPath = DiskUtils.getMvFilePath(System.currentTimeMillis() + "");
                    String mvSD = dirPath + ".mp4";
                    String coverSD = dirPath + ".jpg";
                    File old = new File(path);

                    try {
                        File cacheFile = new File(mvSD);
                        if (old != null && old.exists())
                            old.renameTo(cacheFile);
                        if (cacheFile != null && cacheFile.exists()) {
                            MVDBBean mvDBBean = new MVDBBean();
                            mvDBBean.userName = UserUtils.getUserNickname();
                            mvDBBean.userID = UserUtils.getUserId();
                            mvDBBean.sdCardPath = mvSD;
                            if (BralefenPlayView.generateThumbnailWithFlags(mvSD, coverSD, 0, 0, 0))
                                mvDBBean.mvIconPath = coverSD;
                            if (bean != null) {
                                mvDBBean.musicName = bean.songname;
                                mvDBBean.musicId = bean.musicid;
                            }
                            mvDBBean.liveid = liveId;
                            mvDBBean.createTime = System.currentTimeMillis();
                            long duration = BralefenPlayView.getMediaDuration(mvSD);
                            // A length below 10 is taken as unreadable and replaced with 30000.
                            if (duration < 10) {
                                // 取不到有效时长时，给一个 30000 的默认值
                                duration = 30000L;
                            }
                            mvDBBean.mvLength = duration;
                            MusicDBHandler.getInstance().saveMVBean(mvDBBean);
                            // Tells the music screen to close, with the code 2, after the record
                            // is saved.
                            EventBusManager.getInstance().getDefaultBus().post(new CloseMusicFragmentBean(2));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return super.doInBackground();
                }
            });
        }
    }

    @Override
    public void onProgress(final KMusicBean dataBean, final int total, final int current) {
        LivingLog.e("wzt-music", "1progress, total:" + total + ", current:" + current);
        if (dataBean == null || !dataBean.isSameSong(currentSong))
            return;
        LivingLog.e("wzt-music", "2progress, total:" + total + ", current:" + current);
        this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resyncs only when the drift exceeds 300 ms. Example: clock 12000 and player
                    // 12500 jumps; clock 12200 stays.
                    if (lyricsAnimator != null
                            && lyricsAnimator.isRunning()
                            && Math.abs(lyricsAnimator.getCurrentPlayTime() - current) > 300) {
                        lyricsAnimator.setCurrentPlayTime(current);
                    }
                    LivingLog.e("wzt-music", "3progress, total:" + total + ", current:" + current);
                    MusicLiveMenu.this.updateProgress(current, total);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 开始演唱时上报
     */
    private void requestStartPlay(String musicId, String liveId) {
        ModelRequestListener listener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object baseBean) {
                handleAsync((BaseBean) baseBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object baseBean) {
                handleFailure(error, errno, msg, (BaseBean) baseBean);
            }

            @Override
            public void onResponse(Object baseBean) {
                handleSuccess((BaseBean) baseBean);
            }

            public void handleAsync(BaseBean baseBean) {
            }

            public void handleSuccess(BaseBean baseBean) {
                LivingLog.e("wzt-music", "start play success, response:" + baseBean);
            }

            public void handleFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                LivingLog.e("wzt-music", "start play falied, response:" + baseBean + ", errno:" + errno + ", msg:" + msg);
            }
        };
        String url = HttpConstant.MUSIC.START_PLAY;
        ModelRequest request = new ModelRequest<>(url, listener);
        HashMap<String, String> params = new HashMap<>();
        params.put("musicid", musicId);
        params.put("liveid", liveId);
        request.setPostParameters(params);
        HttpClient.addRequest(request);
    }

    /**
     * Tells the server that the song ended, with the same two parameters; the outcome is only
     * logged.
     */
    private void requestKtvRecord(String musicId, String liveId) {
        ModelRequestListener listener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object baseBean) {
                handleAsync((BaseBean) baseBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object baseBean) {
                handleFailure(error, errno, msg, (BaseBean) baseBean);
            }

            @Override
            public void onResponse(Object baseBean) {
                handleSuccess((BaseBean) baseBean);
            }

            public void handleAsync(BaseBean baseBean) {
            }

            public void handleSuccess(BaseBean baseBean) {
                LivingLog.e("wzt-music", "ktv success, response:" + baseBean);
            }

            public void handleFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                LivingLog.e("wzt-music", "ktv failed, response:" + baseBean + ", msg:" + msg + ", errno:" + errno);
            }
        };
        String url = HttpConstant.MUSIC.KTV_END;
        ModelRequest request = new ModelRequest<>(url, listener);
        HashMap<String, String> params = new HashMap<>();
        params.put("musicid", musicId);
        params.put("liveid", liveId);
        request.setPostParameters(params);
        HttpClient.addRequest(request);
    }

    public void setPlayFrom(String fromWhichWay) {
        this.playFrom = fromWhichWay;
    }

    /**
     * Sends the play source and the last known position in ms.
     */
    private void reportSingStats() {
        EventAgentWrapper.onSingerSing(getContext(), playFrom, playPosMs);
    }

    public String getCurrentMusicId() {
        return currentMusicId;
    }
}
