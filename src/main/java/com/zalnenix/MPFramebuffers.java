/*
 * Keeps a pool of GLES2 framebuffers for MediaPipe. Each one renders into its own RGBA texture and
 * exposes two AppTextureFrame handles, front and back, on that texture. setSize must come before
 * acquireFramebuffer, which appends a framebuffer stamped with the given timestamp to the end of
 * the list. The last entry is the current target and the entry before it supplies the previous
 * texture and timestamp. The GL calls need a current context on the calling thread.
 */
package com.zalnenix;

import android.opengl.GLES20;

import com.google.mediapipe.framework.AppTextureFrame;
import com.google.mediapipe.framework.GlSyncToken;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseGLUtils;

import java.util.ArrayList;

public class MPFramebuffers {
    private static final String LOG_TAG = "MediaPipe.MPFramebuffers";
    /**
     * Number of newest entries that acquireFramebuffer never recycles; with 1, only the most
     * recent framebuffer is excluded from reuse.
     */
    private final int poolSize = 1;
    private int width = 0;
    private int height = 0;
    private final ArrayList<MPFramebuffer> framebuffers = new ArrayList<>();

    /**
     * destroy blocks until each frame is released, so this can wait on consumers; zeroing the size
     * makes acquireFramebuffer return 0 until setSize is called again.
     */
    protected void releaseAll() {
        for (MPFramebuffer framebuffer : framebuffers) framebuffer.destroy();
        framebuffers.clear();
        width = height = 0;
    }

    protected void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the new GL framebuffer name, or 0 while no positive size is set. Example: with list
     * [A, B], only A is examined; if both its frames are free and its size matches, the list
     * becomes [B, A]. Otherwise a new entry gives [A, B, C], so the list grows while older frames
     * stay in use.
     */
    protected int acquireFramebuffer(long timestamp) {
        MPFramebuffer framebuffer = null;
        if (width > 0 && height > 0) {
            /* The newest framebuffers are kept; only an older one whose frames are free is reused */
            for (int i = 0; i < framebuffers.size() - poolSize; ++i) {
                final MPFramebuffer candidate = framebuffers.get(i);
                if (!candidate.frontFrame.getInUse() && !candidate.backFrame.getInUse()) {
                    framebuffer = framebuffers.remove(i);
                    break;
                }
            }

            // A recycled entry from before a setSize change is deleted and rebuilt, not resized;
            // its frames were just seen as free, so destroy does not block here.
            if (framebuffer != null && (framebuffer.width != width || framebuffer.height != height)) {
                framebuffer.destroy();
                framebuffer = null;
            }

            if (framebuffer == null) framebuffer = new MPFramebuffer();

            // Both handles carry the timestamp so consumers of either frame see the time of the
            // content drawn into this framebuffer.
            framebuffer.timestamp = timestamp;
            framebuffer.frontFrame.setTimestamp(timestamp);
            framebuffer.backFrame.setTimestamp(timestamp);
            framebuffers.add(framebuffer);
        }

        return framebuffer != null ? framebuffer.framebufferIds[0] : 0;
    }

    /**
     * The second-to-last entry is the framebuffer acquired just before the current one; 0 means
     * fewer than two exist.
     */
    protected int getPreviousTextureId() {
        final int count = framebuffers.size();
        return count >= 2 ? framebuffers.get(count - 2).textureIds[0] : 0;
    }

    protected long getPreviousTimestamp() {
        final int count = framebuffers.size();
        return count >= 2 ? framebuffers.get(count - 2).timestamp : 0;
    }

    /**
     * Hands out the newest front frame only when no older front frame is still in use, otherwise
     * null, also null on an empty list. The assignment inside the condition keeps the state of the
     * busy frame when the loop stops.
     */
    protected AppTextureFrame getFrontFrame() {
        boolean inUse = false;
        final int count = framebuffers.size();
        for (int i = 0, end = count - 1; i < end; ++i)
            if (inUse = framebuffers.get(i).frontFrame.getInUse()) break;

        return !inUse && count > 0 ? framebuffers.get(count - 1).frontFrame : null;
    }

    /**
     * Same rule as getFrontFrame, applied to back frames independently, so a busy front frame does
     * not block the back frame.
     */
    protected AppTextureFrame getBackFrame() {
        boolean inUse = false;
        final int count = framebuffers.size();
        for (int i = 0, end = count - 1; i < end; ++i)
            if (inUse = framebuffers.get(i).backFrame.getInUse()) break;

        return !inUse && count > 0 ? framebuffers.get(count - 1).backFrame : null;
    }

    /**
     * Releases every front frame, whether or not it was handed out, which lets older entries be
     * recycled by acquireFramebuffer.
     */
    protected void releaseFrontFrames() {
        for (MPFramebuffer framebuffer : framebuffers) framebuffer.frontFrame.release();
    }

    protected void releaseBackFrames() {
        for (MPFramebuffer framebuffer : framebuffers) framebuffer.backFrame.release();
    }

    /**
     * Copies the outer width and height when constructed, so a later setSize leaves existing
     * entries unchanged; acquireFramebuffer compares against these copies.
     */
    private class MPFramebuffer {
        long timestamp;
        int width = MPFramebuffers.this.width;
        int height = MPFramebuffers.this.height;
        int[] textureIds = new int[1];
        int[] framebufferIds;
        AppTextureFrame frontFrame;
        AppTextureFrame backFrame;

        MPFramebuffer() {
            /* Create a new texture */
            GLES20.glGenTextures(1, textureIds, 0);
            BaseGLUtils.checkGLError("glGenTextures()");

            /* Generate a new framebuffer */
            framebufferIds = new int[1];
            GLES20.glGenFramebuffers(1, framebufferIds, 0);
            BaseGLUtils.checkGLError("glGenFramebuffers()");
            // The current binding is saved so the constructor can leave the caller's framebuffer
            // bound after attaching the texture.
            int[] tmpFBO = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, tmpFBO, 0);

            /* Bind a texture */
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            BaseGLUtils.checkGLError("glActiveTexture()");
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            BaseGLUtils.checkGLError("glBindTexture()");

            /* Define a standard filtering mode */
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            BaseGLUtils.checkGLError("glTexParameteri()");
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            BaseGLUtils.checkGLError("glTexParameteri()");
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            BaseGLUtils.checkGLError("glTexParameteri()");
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            BaseGLUtils.checkGLError("glTexParameteri()");

            /* Allocate the texture storage */
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                    width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    null);
            BaseGLUtils.checkGLError("glTexImage2D()");

            /* Bind the framebuffer */
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
            BaseGLUtils.checkGLError("glBindFramebuffer()");

            /* Attach the texture to the framebuffer */
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textureIds[0], 0);
            BaseGLUtils.checkGLError("glFramebufferTexture2D()");

            /* Check the FBO status */
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            BaseGLUtils.checkGLError("glCheckFramebufferStatus()");

            if(status != GLES20.GL_FRAMEBUFFER_COMPLETE)
                throw new RuntimeException("glCheckFramebufferStatus, status: " + status);

            /* Restore the previously bound framebuffer */
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, tmpFBO[0]);
            BaseGLUtils.checkGLError("glBindFramebuffer(0)");

            // Both handles wrap the same texture name, so they are two separately tracked views of
            // one image.
            frontFrame = new AppTextureFrame(textureIds[0], width, height);
            backFrame = new AppTextureFrame(textureIds[0], width, height);
        }

        /**
         * Waits for each handle's release before deleting GL objects, so no consumer reads a
         * deleted texture. On interruption the flag is restored and an unchecked exception is
         * thrown before any GL object is deleted.
         */
        void destroy() {
            try {
                if (frontFrame != null) {
                    frontFrame.waitUntilReleased();
                    frontFrame = null;
                }

                if (backFrame != null) {
                    backFrame.waitUntilReleased();
                    backFrame = null;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }

            if (framebufferIds != null) {
                GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
                BaseGLUtils.checkGLError("glDeleteFramebuffers()");
                framebufferIds = null;
            }

            if (textureIds != null) {
                GLES20.glDeleteTextures(1, textureIds, 0);
                BaseGLUtils.checkGLError("glDeleteTextures()");
                textureIds = null;
            }

            width = height = 0;
        }
    }

    /**
     * Subclass of AppTextureFrame that logs the timestamp and in-use state after marking the frame
     * in use or releasing it with a sync token.
     */
    private static class MyTextureFrame extends AppTextureFrame {
        public MyTextureFrame(int name, int width, int height) { super(name, width, height); }

        public void markInUse() {
            super.setInUse();
            LogDebug.d(LOG_TAG, "[MyTextureFrame setInUse() TS:" + getTimestamp() + ", " + getInUse() + "]");
        }

        public void releaseFrame(GlSyncToken syncToken) {
            super.release(syncToken);
            LogDebug.d(LOG_TAG, "[MyTextureFrame released() TS:" + getTimestamp() + ", " + getInUse() + "]");
        }
    }
}
