package com.bralefen.detail.refactor.livefeature.share;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import java.util.Locale;

/**
 * Watches the media store while a room is open: when the user takes a screenshot, hands the
 * screenshot's path to the listener, which offers to share it.
 */
public class ScreenShotListenManager {

    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap", "截屏"};

    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED};

    /** A screenshot older than this when it shows up is not the one just taken. */
    private static final long MAX_AGE_SECONDS = 10;

    private static ScreenShotListenManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ContentObserver internalObserver;
    private ContentObserver externalObserver;
    private OnScreenShotListener listener;
    private String lastPath;

    public interface OnScreenShotListener {
        void onSendText(String path);
    }

    public static synchronized ScreenShotListenManager getInstance() {
        if (instance == null) {
            instance = new ScreenShotListenManager();
        }
        return instance;
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        if (internalObserver != null) {
            return;
        }
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        AppEnvLite.getContext().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);
        AppEnvLite.getContext().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);
    }

    public void stopListen() {
        if (internalObserver != null) {
            AppEnvLite.getContext().getContentResolver().unregisterContentObserver(internalObserver);
            internalObserver = null;
        }
        if (externalObserver != null) {
            AppEnvLite.getContext().getContentResolver().unregisterContentObserver(externalObserver);
            externalObserver = null;
        }
    }

    /** Stops watching and forgets the listener and the last screenshot. */
    public void reset() {
        stopListen();
        listener = null;
        lastPath = null;
    }

    private void handleMediaChange(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = AppEnvLite.getContext().getContentResolver().query(uri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            if (isScreenShot(path, dateAdded) && listener != null) {
                lastPath = path;
                listener.onSendText(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean isScreenShot(String path, long dateAdded) {
        if (TextUtils.isEmpty(path) || path.equals(lastPath)
                || System.currentTimeMillis() / 1000 - dateAdded > MAX_AGE_SECONDS) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaObserver extends ContentObserver {
        private final Uri uri;

        MediaObserver(Uri uri) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaChange(uri);
        }
    }
}
