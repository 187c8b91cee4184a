package com.welsatix.glesutils;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.hw.gles.EglCore;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An EGL context of its own, current on the calling thread over a pbuffer surface, and a pool of
 * GL textures kept per group: a texture that a group no longer uses is handed out again.
 */
public class MTGLESManager {
    private static final String TAG = "MTGLESManager";

    private EglCore mEglCore;
    private EGLSurface mOffscreenSurface;
    private final HashMap<Integer, List<Integer>> mUnusedTextures = new HashMap<>();
    private final HashMap<Integer, List<Integer>> mUsedTextures = new HashMap<>();

    /** sharedContext: an EGLContext to share textures with, or null. 0, or -1 without a context. */
    public int createEglContext(Object sharedContext, MTSize size) {
        release();
        mEglCore = new EglCore(sharedContext instanceof EGLContext ? (EGLContext) sharedContext : null, 0);
        mOffscreenSurface = mEglCore.createOffscreenSurface(Math.max(1, size.mWidth), Math.max(1, size.mHeight));
        int ret = mEglCore.makeCurrent(mOffscreenSurface);
        if (ret != 0) {
            MTLog.e(TAG, "createEglContext: make current failed");
        }
        return ret;
    }

    public EglCore getEglCore() {
        return mEglCore;
    }

    /** Prepares groupNum texture groups. */
    public void initTextures(int groupNum) {
        for (int i = 0; i < groupNum; i++) {
            group(mUnusedTextures, i);
            group(mUsedTextures, i);
        }
    }

    private static List<Integer> group(HashMap<Integer, List<Integer>> map, int index) {
        List<Integer> list = map.get(index);
        if (list == null) {
            list = new ArrayList<>();
            map.put(index, list);
        }
        return list;
    }

    /** A texture of the group that is free again (now in use), or -1 when there is none. */
    public int getUnusedTexture(int index) {
        List<Integer> unused = group(mUnusedTextures, index);
        if (unused.isEmpty()) {
            return -1;
        }
        int id = unused.remove(unused.size() - 1);
        group(mUsedTextures, index).add(id);
        return id;
    }

    /** Registers a new texture of the group, in use. */
    public void addTexture(int index, int textureID) {
        group(mUsedTextures, index).add(textureID);
    }

    /** Gives a texture of the group back to the pool. */
    public void unusedTexture(int index, int textureID) {
        if (group(mUsedTextures, index).remove(Integer.valueOf(textureID))) {
            group(mUnusedTextures, index).add(textureID);
        }
    }

    /** Deletes every texture of every group. */
    public void clearTextures() {
        deleteAll(mUsedTextures);
        deleteAll(mUnusedTextures);
    }

    private static void deleteAll(HashMap<Integer, List<Integer>> map) {
        for (List<Integer> list : map.values()) {
            int[] ids = new int[list.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = list.get(i);
            }
            if (ids.length > 0) {
                GLES20.glDeleteTextures(ids.length, ids, 0);
            }
            list.clear();
        }
    }

    public void release() {
        if (mEglCore != null) {
            clearTextures();
            mEglCore.releaseSurface(mOffscreenSurface);
            mOffscreenSurface = null;
            mEglCore.release();
            mEglCore = null;
        }
    }
}
