/*
 * Plays one audio clip at a time from a local path or an http(s) URL. Remote clips are downloaded
 * to a ".tmp" file, renamed to a cache file named by the URL's MD5, and played from there, so a
 * later play of the same URL reuses the file. One MediaPlayer is created lazily, reset for each
 * clip and prepared asynchronously, and onPrepared starts it. The status field tracks the player's
 * state and gates each control call. Audio focus is requested before each prepare and given up on
 * stop or release; listener callbacks are posted to the UI thread.
 */
package com.pelmevio.shengjian.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.text.TextUtils;

import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;

import java.io.File;

public class MineAudioPlayer implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    public enum Status {
        IDLE, INITIALIZED, STARTED, PAUSED, STOPPED, COMPLETED
    }

    /**
     * Created on first preparePlayer and set back to null by release.
     */
    private MediaPlayer mediaPlayer = null;
    private String localPath = null;
    private String currentUrl = null;
    /**
     * Set when a download begins and cleared by stop. The download callback plays only while this
     * is still true, so a stop during a download cancels the pending playback.
     */
    private boolean downloading = false;
    private OnMediaPlayListener listener = null;
    private AudioManager audioManager = (AudioManager) AppEnv.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    private boolean pausedByFocusLoss = false;
    private Status status = Status.IDLE;

    /**
     * A null or empty URL is ignored and leaves current playback untouched.
     */
    public void play(String audioUrl) {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }

        currentUrl = audioUrl;

        if (audioUrl.toLowerCase().startsWith("http")) {
            localPath = getCachePath(audioUrl);

            final File cacheFile = new File(localPath);
            // A cache hit plays at once with no network request.
            if (cacheFile.exists() && cacheFile.isFile()) {
                preparePlayer();
            }
            else {
                downloading = true;
                // Clears anything left at the cache path before the download starts.
                FileUtils.deleteFile(cacheFile);

                HttpListener downLoadListener = new HttpListener() {
                    @Override public void onResponse(Object object) {
                        handleDownloadedFile((File) object);
                    }

                    @Override public void onFailure(HttpError error) {
                        notifyPlayFailed();
                    }

                    // Moves the downloaded temp file to the cache path, then plays it if still wanted.
                    public void handleDownloadedFile(final File file) {
                        if (file == null || !file.exists()) {
                            return;
                        }

                        // The rename runs on a background thread; preparePlayer is posted back to
                        // the UI thread.
                        new Thread() {
                            public void run() {
                                boolean isOK = file.renameTo(cacheFile);
                                if (isOK) {
                                    Runnable job = new Runnable() {
                                        public void run() {
                                            // Plays only if this download is still the one wanted.
                                            // For example, after play(A) starts a download, a
                                            // play(B) moves localPath to B's file, so A's file is
                                            // cached on arrival but not played.
                                            if (downloading && cacheFile.equals(new File(localPath))) {
                                                preparePlayer();
                                            }
                                        }
                                    };
                                    ThreadHelper.runOnUiThread(job);
                                }
                                else {
                                    // On a failed rename, both files are removed so the next play
                                    // of this URL downloads again.
                                    FileUtils.deleteFile(file);
                                    FileUtils.deleteFile(cacheFile);

                                    notifyPlayFailed();
                                }
                            }
                        }.start();
                    }
                };

                DownloadFileRequest request = new DownloadFileRequest(audioUrl, downLoadListener) {
                    @Override public File getFile() {
                        // Downloads into "<cache path>.tmp", so a partial download never sits at
                        // the path that the exists() check treats as a cache hit.
                        return new File(cacheFile.getPath() + ".tmp");
                    }

                    @Override public void onDownloadProgress(long bytesWritten, long totalSize, boolean failed) {
                    }
                };
                HttpClient.enqueue(request, false);
            }
        }
        else {
            localPath = audioUrl;
            preparePlayer();
        }
    }

    /**
     * Requests focus, builds the player once with this object as every listener, then resets it.
     * MediaPlayer accepts setDataSource only in its Idle state, and reset returns a player reused
     * from any earlier clip to that state.
     */
    private void preparePlayer() {
        requestAudioFocus();

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setWakeMode(AppEnv.getAppContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        mediaPlayer.reset();

        status = Status.IDLE;

        try {
            mediaPlayer.setDataSource(localPath);
            // prepareAsync returns at once; onPrepared later calls start, which moves the status
            // from INITIALIZED to STARTED.
            mediaPlayer.prepareAsync();

            status = Status.INITIALIZED;
        } catch (Exception ex) {
            ex.printStackTrace();

            // A bad path or data source reports failure to the listener and leaves the status at
            // IDLE.
            notifyPlayFailed();
        }
    }

    /**
     * Acts only from PAUSED or INITIALIZED; a call in any other state, including COMPLETED, is
     * ignored.
     */
    public void start() {
        if ((status == Status.PAUSED) || (status == Status.INITIALIZED)) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }

            status = Status.STARTED;
        }
    }

    public void pause() {
        if (status == Status.STARTED) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }

            status = Status.PAUSED;
        }
    }

    /**
     * Clears downloading first so a pending download will not start playback, and clears
     * currentUrl in every case, even when nothing was playing.
     */
    public void stop() {
        downloading = false;
        if ((status == Status.STARTED) || (status == Status.PAUSED) || (status == Status.COMPLETED)) {
            mediaPlayer.stop();

            abandonAudioFocus();

            status = Status.STOPPED;
        }
        else if (status == Status.INITIALIZED) {
            mediaPlayer.reset();

            abandonAudioFocus();

            status = Status.STOPPED;
        }
        currentUrl = null;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }


    /**
     * After release, the next preparePlayer builds a new player, and getStatus reports STOPPED
     * until then.
     */
    public void release() {
        status = Status.IDLE;

        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.release();
        mediaPlayer = null;

        abandonAudioFocus();

    }

    /**
     * The position is in milliseconds, as MediaPlayer.seekTo takes it.
     */
    public void seekTo(int position) {
        if ((status == Status.STARTED) || (status == Status.PAUSED) || (status == Status.COMPLETED)) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Returns 0 outside STARTED and PAUSED, including after completion.
     */
    public int getCurrentPosition() {
        if ((status == Status.STARTED) || (status == Status.PAUSED)) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if ((status == Status.STARTED) || (status == Status.PAUSED)) {
            return mediaPlayer.getDuration();
        }

        return 0;
    }

    /**
     * Reports STOPPED whenever no player exists, whatever the status field holds.
     */
    public Status getStatus() {
        if (mediaPlayer != null) {
            return status;
        }

        return Status.STOPPED;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }


    /**
     * Asks for lasting focus on the music stream; preparePlayer goes ahead whatever the result.
     */
    public boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }


    /**
     * Maps focus changes to playback: a duckable loss halves the volume, a lasting loss stops, a
     * transient loss pauses, and a regain resumes only a focus-caused pause and restores full
     * volume.
     */
    @Override public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mediaPlayer.setVolume(0.5f, 0.5f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                stop();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Set only when playing, so that only a pause caused by focus loss is resumed when
                // focus returns.
                if (status == Status.STARTED) {
                    pausedByFocusLoss = true;
                }
                pause();
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByFocusLoss) {
                    start();
                }

                // Undoes the halved volume set by a duckable loss.
                mediaPlayer.setVolume(1.0f, 1.0f);
                pausedByFocusLoss = false;
                break;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * COMPLETED still lets seekTo and stop act on the player, but start will not restart from it.
     */
    @Override public void onCompletion(MediaPlayer player) {
        status = Status.COMPLETED;

        Runnable job = new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    listener.onPlayCompleted();
                }
            }
        };
        ThreadHelper.runOnUiThread(job);
    }

    /**
     * Posted to the UI thread because failures are also reported from the download callback and
     * the rename thread.
     */
    private void notifyPlayFailed() {
        Runnable job = new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    listener.onPlayFailed();
                }
            }
        };
        ThreadHelper.runOnUiThread(job);
    }

    @Override public boolean onError(final MediaPlayer player, final int what, final int extra) {
        notifyPlayFailed();

        // Returning false makes MediaPlayer call onCompletion as well, so the listener receives
        // onPlayFailed followed by onPlayCompleted.
        return false;
    }

    @Override public void onPrepared(MediaPlayer player) {
        start();

        Runnable job = new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    listener.onPlayStarted();
                }
            }
        };
        ThreadHelper.runOnUiThread(job);
    }

    public void setListener(OnMediaPlayListener listener) {
        this.listener = listener;
    }

    public interface OnMediaPlayListener {
        void onPlayStarted();

        void onPlayCompleted();

        void onPlayFailed();
    }

    /**
     * Builds the cache path as the app directory, plus "tmpaudio/", plus the URL's MD5, plus
     * ".m4a", so the same URL always maps to the same file. A plain file sitting where the folder
     * should be is deleted before the folder is created.
     */
    public String getCachePath(String url) {
        String cachePath = FileUtilsLite.getAppDirPath() + "tmpaudio/";
        File f = new File(cachePath);
        if (f.exists() && !f.isDirectory()) {
            FileUtils.deleteFile(f);
        }
        if (!f.exists()) {
            f.mkdirs();
        }

        return cachePath + MD5Util.md5String(url) + ".m4a";
    }
}
