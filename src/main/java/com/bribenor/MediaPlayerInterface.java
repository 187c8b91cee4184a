/*
 * Wraps an Android MediaPlayer behind the player interface used by the video surface code, and
 * relays the player's prepared, completion, error and video-size callbacks to one listener. Every
 * control method acts only when called on the thread that constructed the object. From any other
 * thread it silently does nothing, and setDataSource and setSurface then return false. Player
 * exceptions are caught and printed rather than thrown, so callers learn of failures only through
 * return values or the error callback. After release the player is gone and later control calls
 * have no effect.
 */
package com.bribenor;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

public class MediaPlayerInterface implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        Video2BaseSurface.PlayerInterface {

    /**
     * The constructing thread, compared against the current thread in every control method.
     */
    private final Thread mWordThread;

    private MediaPlayer mPlayer;
    private Video2BaseSurface.PlayerListener mListener;

    /** 由 SurfaceTexture 创建的 Surface，需要主动 release */
    private Surface mSurface;

    public MediaPlayerInterface() {
        mWordThread = Thread.currentThread();
        mPlayer = new MediaPlayer();
    }

    /**
     * Frees the player, drops the listener and releases the owned Surface; it must run on the
     * constructing thread, otherwise nothing is freed.
     */
    public void release() {
        if (Thread.currentThread() == mWordThread) {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }

            mListener = null;

            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
        }
    }

    @Override
    public void setListener(Video2BaseSurface.PlayerListener l) {
        if (Thread.currentThread() == mWordThread) {
            mListener = l;

            // Callbacks are registered only while a listener exists and are cleared when it is set
            // to null; after release only the listener field is stored.
            if (mPlayer != null) {
                if (mListener != null) {
                    mPlayer.setOnPreparedListener(this);
                    mPlayer.setOnCompletionListener(this);
                    mPlayer.setOnErrorListener(this);
                    mPlayer.setOnVideoSizeChangedListener(this);
                } else {
                    mPlayer.setOnPreparedListener(null);
                    mPlayer.setOnCompletionListener(null);
                    mPlayer.setOnErrorListener(null);
                    mPlayer.setOnVideoSizeChangedListener(null);
                }
            }
        }
    }

    @Override
    public void reset() {
        if (Thread.currentThread() == mWordThread && mPlayer != null) {
            // Unlike release, this keeps the player object, returning it to its idle state so a
            // new data source can be set.
            mPlayer.reset();
        }
    }

    @Override
    public boolean setDataSource(String path) {
        if (Thread.currentThread() == mWordThread && mPlayer != null) {
            try {
                // Returns true only when the player accepted the path; any of the four caught
                // exceptions yields false.
                mPlayer.setDataSource(path);
                return true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void setLooping(boolean looping) {
        if (Thread.currentThread() == mWordThread && mPlayer != null) {
            mPlayer.setLooping(looping);
        }
    }

    @Override
    public void prepareAsync() {
        if (Thread.currentThread() == mWordThread && mPlayer != null) {
            try {
                // Returns at once; the result comes later through onPrepared, which forwards to
                // the listener.
                mPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean setSurface(SurfaceTexture surfaceTexture) {
        if (Thread.currentThread() != mWordThread) {
            return false;
        }

        // The previous Surface is released before a new one replaces it, since this class owns
        // each Surface it creates.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (surfaceTexture != null) {
            // A null SurfaceTexture leaves mSurface null, so the player is given no output
            // surface.
            mSurface = new Surface(surfaceTexture);
        }

        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }

        return true;
    }

    @Override
    public void start() {
        if (Thread.currentThread() == mWordThread && mPlayer != null) {
            try {
                mPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pause() {
        if (Thread.currentThread() == mWordThread && mPlayer != null) {
            try {
                mPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        if (Thread.currentThread() == mWordThread && mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void restart() {
        // Same call as start(); MediaPlayer.start resumes a paused player from its current
        // position.
        if (Thread.currentThread() == mWordThread && mPlayer != null) {
            try {
                mPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mListener != null) {
            mListener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mListener != null) {
            mListener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mListener != null) {
            // The listener's answer goes back to MediaPlayer; false, or no listener, lets
            // MediaPlayer go on to call onCompletion.
            return mListener.onError(what, extra);
        } else {
            return false;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        if (mListener != null) {
            mListener.onVideoSizeChanged(width, height);
        }
    }
}
