/*
 * Records microphone audio to an AAC file in an MPEG-4 container under the app's "tmpaudio/"
 * folder, one recording at a time. startRecording ends any running recording, builds a fresh
 * MediaRecorder, prepares the output file and starts, returning the path or null. stopRecording
 * finishes and returns that same path. If other music is playing when a recording starts,
 * transient audio focus is taken and then given back when the recorder is released.
 */
package com.pelmevio.shengjian.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.FileUtilsLite;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class MineRecordManager {
    private MediaRecorder recorder = null;
    private boolean musicFocusRequested = false;
    private String outputPath = null;
    private AtomicBoolean recording = new AtomicBoolean(false);

    public String startRecording(String suffix) {
        // Starting while already recording finishes the earlier file first, and its path is not
        // returned to anyone.
        if (recording.get()) {
            stopRecording();
            releaseRecorder();
        }

        try {
            this.recorder = new MediaRecorder();
            requestMusicFocus();
            prepareOutputFile(suffix);

            // MediaRecorder needs these setters in this order (source, then format, then encoder
            // and output file) before prepare; a different order throws.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // Records at 44.1 kHz and 64 kbps.
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioEncodingBitRate(64000);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();

            recording.set(true);
            return outputPath;
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            outputPath = null;
            recording.set(false);
        }
        return null;
    }

    /**
     * Returns null when nothing is recording, or when stop throws, as MediaRecorder.stop does if
     * no valid audio was captured; in both cases the recorder is released.
     */
    public String stopRecording() {
        try {
            if (recording.get()) {
                recorder.stop();
                releaseRecorder();
                recording.set(false);

                return outputPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            recording.set(false);
        }

        return null;
    }

    private void prepareOutputFile(String suffix) {
        String cachePath = FileUtilsLite.getAppDirPath() + "tmpaudio/";
        File f = new File(cachePath);
        if (f.exists() && !f.isDirectory()) {
            FileUtils.deleteFile(f);
        }
        if (!f.exists()) {
            f.mkdirs();
        }

        // The suffix is appended directly to the folder, so it is the whole file name: "a.m4a"
        // gives ".../tmpaudio/a.m4a", in the same folder the player uses for its cache.
        outputPath = cachePath + suffix;

        f = new File(outputPath);
        // An old file with the same name is removed and an empty one is created; a creation
        // failure is only logged.
        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void requestMusicFocus() {
        AudioManager am = (AudioManager) AppEnvLite.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Takes focus only when music is active; the flag ensures that focus is abandoned only
        // after it was taken here.
        if (am.isMusicActive()) {
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            musicFocusRequested = true;
        }
    }

    private void abandonMusicFocus() {
        AudioManager am = (AudioManager) AppEnvLite.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (musicFocusRequested) {
            am.abandonAudioFocus(null);
            musicFocusRequested = false;
        }
    }

    private void releaseRecorder() {
        try {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Focus is returned even if release threw.
        abandonMusicFocus();
    }

}
