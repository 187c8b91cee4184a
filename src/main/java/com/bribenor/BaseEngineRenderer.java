/*
 * Shares one MTOgreRender as a process-wide singleton that callers acquire and release by an
 * integer id. It passes the render's callbacks on to registered listeners and creates and destroys
 * render windows and layers on it. getInstance builds and initialises the render on the first
 * call, and releaseInstance tears it down once the last id is released. Window, pause/resume and
 * layer lifecycle calls take mRenderLock, while the listener list has its own lock.
 * createPNGGeneratorLayer sets up one offscreen window and layer whose listener steps through a
 * timed list of LayerCommands, and destroyPNGGeneratorLayer frees them; release also calls
 * destroyPNGGeneratorLayer.
 */
package com.bribenor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;

import com.welsatix.ogre.MTOgreARPacketLayer;
import com.welsatix.ogre.MTOgreCartoonLayer;
import com.welsatix.ogre.MTOgreDoodleLayer;
import com.welsatix.ogre.MTOgreEntityLayer;
import com.welsatix.ogre.MTOgreGestureLayer;
import com.welsatix.ogre.MTOgreGiftCubeMapLayer;
import com.welsatix.ogre.MTOgreGiftSkeletalAnimeLayer;
import com.welsatix.ogre.MTOgreGiftVoxLayer;
import com.welsatix.ogre.MTOgreIBBallLayer;
import com.welsatix.ogre.MTOgreInteractionLayer;
import com.welsatix.ogre.MTOgrePhysicLayer;
import com.welsatix.ogre.MTOgreRadarPacketLayer;
import com.welsatix.ogre.MTOgreRender;
import com.welsatix.ogre.MTOgreRenderWindow;
import com.welsatix.ogre.MTOgreXtraLayer;
import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.ogre.base.MTOgreDefaultInfo;
import com.welsatix.utils.MTSize;
import com.welsatix.view.MTSurfaceTextureEx;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.MTMotionInfo;

public class BaseEngineRenderer {

    private static final String TAG = "BaseRender.BaseEngineRenderer";
    /**
     * Null when no instance exists, including after a failed init.
     */
    private static BaseEngineRenderer mInstance = null;

    /**
     * Ids of the callers holding the instance, stored as strings. Because this is a set, acquiring
     * twice with the same id counts once, and a single releaseInstance with that id removes it.
     */
    private Set<String> mWindowsSet = new HashSet<String>();

    /**
     * Creates and initialises the instance on the first call and records id. If init fails, the
     * half-built instance is released, null is returned and id is not recorded, so the next call
     * tries again. Once an instance exists, application and adapterMgr are ignored and only id is
     * added.
     */
    public static synchronized BaseEngineRenderer getInstance(int id, Context application, boolean adapterMgr) {
        if (mInstance == null) {
            mInstance = new BaseEngineRenderer();
            if (mInstance.init(application, adapterMgr) < 0) {
                mInstance.release();
                mInstance = null;
            } else {
                mInstance.mWindowsSet.add(String.valueOf(id));
            }
        } else {
            mInstance.mWindowsSet.add(String.valueOf(id));
        }
        return mInstance;
    }

    /**
     * Releases the render only when this removal leaves no ids. For example, with ids 1 and 2
     * acquired, releasing 1 keeps the instance and releasing 2 frees it. An id that was never
     * added does nothing, and so does a call with no instance.
     */
    public static synchronized void releaseInstance(int id) {
        if (mInstance != null) {
            if (mInstance.mWindowsSet.remove(String.valueOf(id))) {
                if (mInstance.mWindowsSet.isEmpty()) {
                    mInstance.release();
                    mInstance = null;
                }
            }
        }
    }

    private BaseEngineRenderer() {
    }

    /**
     * One step of a PNG generator sequence. The first four fields go to the cartoon layer's
     * command call, and commandDuration is how long the step runs, in seconds, before the next one
     * is sent.
     */
    public static class LayerCommand {
        /**
         * Same as the five-argument form, but with an empty m_root.
         */
        public LayerCommand(String roleName, int commandId, String commandJson, float commandDuration) {
            this.roleName = roleName;
            this.commandId = commandId;
            m_root = "";
            this.commandJson = commandJson;
            this.commandDuration = commandDuration;
        }

        public LayerCommand(String roleName, int commandId, String m_root, String commandJson, float commandDuration) {
            this.roleName = roleName;
            this.commandId = commandId;
            this.m_root = m_root;
            this.commandJson = commandJson;
            this.commandDuration = commandDuration;
        }

        public String roleName;
        public int commandId;
        public String m_root;
        public String commandJson;
        public float commandDuration;
    }

    /**
     * Guards mOgreBaseListenerQueue between addListener, removeListener and the dispatch installed
     * in init.
     */
    final private Object mListenerLock = new Object();
    private ArrayList<MTOgreBaseListener> mOgreBaseListenerQueue = new ArrayList<>();

    /**
     * A null listener is ignored. Removing before adding keeps each listener in the list once and
     * moves one that is already present to the end, so onRequireMessage asks it last.
     */
    public void addListener(MTOgreBaseListener state) {
        synchronized (mListenerLock) {
            if (state == null) {
                return;
            }
            mOgreBaseListenerQueue.remove(state);
            mOgreBaseListenerQueue.add(state);
        }
    }

    public void removeListener(MTOgreBaseListener state) {
        synchronized (mListenerLock) {
            if (state == null) {
                return;
            }
            mOgreBaseListenerQueue.remove(state);
        }
    }

    public MTOgreRender getOgreRender() {
        return mOgreRender;
    }

    /**
     * Returns -1 with no side effects when the context is null or a render already exists. It also
     * returns -1, with mOgreRender cleared, when initRender fails; getInstance then calls release.
     */
    private int init(Context application, boolean adapterMgr) {
        // 初始化并且运行renderer
        if (application == null || mOgreRender != null) {
            LogDebug.e(TAG, "init() error! (context == null || mOgreRender != null)");
            return -1;
        }

        mOgreRender = new MTOgreRender(application);
        if (mOgreRender.initRender(adapterMgr) != 0) {
            mOgreRender = null;
            return -1;
        }

        // Installs one dispatcher on the render that forwards every notification to all registered
        // listeners and asks them in list order for a message.
        mOgreRender.setOgreRenderListener(new MTOgreBaseListener() {
            @Override
            public int onNotify(int type, int para, String desc) {
                synchronized (mListenerLock) {
                    // This iterates a copy while holding mListenerLock. A listener that adds or
                    // removes listeners from inside this callback changes the list only from the
                    // next notification on.
                    for (MTOgreBaseListener listener : new ArrayList<>(mOgreBaseListenerQueue)) {
                        if (listener != null) {
                            listener.onNotify(type, para, desc);
                        }
                    }
                    return 0;
                }
            }

            @Override
            public String onRequireMessage(String what, int subWhat) {
                String strRet = "";
                synchronized (mListenerLock) {
                    // Walks the live list in order and keeps the first answer that is neither null
                    // nor empty. If no answer qualifies, the result is whatever the last non-null
                    // listener returned, possibly null or empty, or an empty string when there are
                    // no listeners.
                    for (MTOgreBaseListener listener : mOgreBaseListenerQueue) {
                        if (listener == null) {
                            continue;
                        }
                        strRet = listener.onRequireMessage(what, subWhat);
                        if (strRet == null || strRet.isEmpty()) {
                            continue;
                        }
                        break;
                    }
                }
                return strRet;
            }
        });

        //初始化后创建单纹理窗口并一并销毁
        SurfaceTexture dummyTexture = new SurfaceTexture(0);
        MTSurfaceTextureEx mtDumScreenTexture = new MTSurfaceTextureEx(dummyTexture);
        mtDumScreenTexture.setDefaultBufferSize(1, 1);
        // Runs the render once on a throwaway 1x1 window. The window is then destroyed before the
        // surface wrapper and its texture are released, the reverse of their creation order.
        MTOgreRenderWindow dummyWindow = mOgreRender.runSyncRender("", mtDumScreenTexture);
        mOgreRender.destroyRenderWindow(dummyWindow);
        mtDumScreenTexture.release();
        dummyTexture.release();

        return 0;
    }

    /**
     * Destroys the PNG generator first, because destroyPNGGeneratorLayer frees its window through
     * destroyRenderWindow, which does nothing once mOgreRender is null. The render is then
     * stopped, its listener detached and the render released, and the listener list is emptied.
     */
    private void release() {
        destroyPNGGeneratorLayer();
        if (mOgreRender != null) {
            mOgreRender.stopRender();
            mOgreRender.setOgreRenderListener(null);
            mOgreRender.release();
            mOgreRender = null;
        }
        mOgreBaseListenerQueue.clear();
    }

    /**
     * Java monitors are reentrant, so createPNGGeneratorLayer can call createRenderWindow and
     * destroyPNGGeneratorLayer while already holding this lock.
     */
    final private Object mRenderLock = new Object();
    private MTOgreRender mOgreRender = null;

    /**
     * Returns null when there is no render. The wrappers below likewise return -1 or do nothing in
     * that case.
     */
    public MTOgreRenderWindow createRenderWindow(MTSurfaceTextureEx surface) {
        synchronized (mRenderLock) {
            if (mOgreRender != null) {
                return mOgreRender.createRenderWindow(surface);
            } else {
                return null;
            }
        }
    }

    public void destroyRenderWindow(MTOgreRenderWindow window) {
        synchronized (mRenderLock) {
            if (mOgreRender != null) {
                mOgreRender.destroyRenderWindow(window);
            }
        }
    }

    public int enableRenderWindow(MTSurfaceTextureEx surface) {
        synchronized (mRenderLock) {
            if (mOgreRender != null) {
                return mOgreRender.enableRenderWindow(surface);
            } else {
                return -1;
            }
        }
    }

    public int disableRenderWindow(MTSurfaceTextureEx surface) {
        synchronized (mRenderLock) {
            if (mOgreRender != null) {
                return mOgreRender.disableRenderWindow(surface);
            } else {
                return -1;
            }
        }
    }

    public int resumeRender() {
        synchronized (mRenderLock) {
            if (mOgreRender != null) {
                return mOgreRender.resumeRender();
            } else {
                return -1;
            }
        }
    }

    public int pauseRender() {
        synchronized (mRenderLock) {
            if (mOgreRender != null) {
                return mOgreRender.pauseRender();
            } else {
                return -1;
            }
        }
    }

    public void setStatListen(MTOgreRender.MTOgreRenderStatListen l) {
        synchronized (mRenderLock) {
            if (mOgreRender != null) {
                mOgreRender.setStatListen(l);
            }
        }
    }

    /**
     * Maps a layer type string to a new layer bound to the render; for example, LAYER_CARTOON
     * gives an MTOgreCartoonLayer. layerType must not be null, because equals is called on it. An
     * unknown type is logged and gives null. The layer is not initialised yet, and this method
     * runs without mRenderLock.
     */
    public MTOgreBaseLayer newOgreBaseLayer(String layerType) {
        MTOgreBaseLayer layer = null;

        if (mOgreRender == null) {
            LogDebug.e(TAG, "newOgreBaseLayer() error! (mOgreRender == null)");
            return null;
        }

        if (layerType.equals("LAYER_ARPACKET")) {
            layer = new MTOgreARPacketLayer(mOgreRender);
        } else if (layerType.equals("LAYER_DOODLE")) {
            layer = new MTOgreDoodleLayer(mOgreRender);
        } else if (layerType.equals("LAYER_ENTITY")) {
            layer = new MTOgreEntityLayer(mOgreRender);
        } else if (layerType.equals("LAYER_GESTURE")) {
            layer = new MTOgreGestureLayer(mOgreRender);
        } else if (layerType.equals("LAYER_PHYSIC")) {
            layer = new MTOgrePhysicLayer(mOgreRender);
        } else if (layerType.equals("LAYER_RADARPACKET")) {
            layer = new MTOgreRadarPacketLayer(mOgreRender);
        } else if (layerType.equals("LAYER_INTERACTION")) {
            layer = new MTOgreInteractionLayer(mOgreRender);
        } else if (layerType.equals("LAYER_GIFT_SKELETAL_ANIME")) {
            layer = new MTOgreGiftSkeletalAnimeLayer(mOgreRender);
        } else if (layerType.equals("LAYER_GIFT_CUBEMAP")) {
            layer = new MTOgreGiftCubeMapLayer(mOgreRender);
        } else if (layerType.equals("LAYER_GIFT_VOX")) {
            layer = new MTOgreGiftVoxLayer(mOgreRender);
        } else if (layerType.equals("LAYER_CARTOON")) {
            layer = new MTOgreCartoonLayer(mOgreRender);
        } else if (layerType.equals("LAYER_GIFT_IBBALL")) {
            layer = new MTOgreIBBallLayer(mOgreRender);
        } else if (layerType.equals("LAYER_GIFT_XTRA")) {
            layer = new MTOgreXtraLayer(mOgreRender);
        } else {
            LogDebug.e(TAG, "newOgreBaseLayer() error! layerStyle = " + layerType);
        }
        return layer;
    }

    /**
     * listener may be null, since only layer, config and window are checked. If init returns
     * non-zero, the layer is stopped and released here, so the caller must not use or destroy it
     * again.
     */
    public int initOgreBaseLayer(MTOgreBaseLayer layer, String config, MTOgreRenderWindow window, MTOgreBaseListener listener) {
        if (layer == null || config == null || window == null) {
            LogDebug.e(TAG, "initOgreBaseLayer() error! (layer == null || config == null || window == null)");
            return -1;
        }
        synchronized (mRenderLock) {
            if (layer.init(config, window, listener) != 0) {
                layer.stop();
                layer.release();
                return -1;
            }
            return 0;
        }

    }

    /**
     * Returns null for an unknown type and also for an init failure; in the second case the layer
     * has already been released.
     */
    public MTOgreBaseLayer createOgreBaseLayer(String layerType, String config, MTOgreRenderWindow window, MTOgreBaseListener listener) {
        MTOgreBaseLayer baseLayer = newOgreBaseLayer(layerType);
        if (baseLayer == null) {
            return null;
        }
        if (this.initOgreBaseLayer(baseLayer, config, window, listener) < 0) {
            return null;
        }
        return baseLayer;
    }

    /**
     * Stops the layer before releasing it, under mRenderLock, so this cannot interleave with other
     * render calls that take the lock.
     */
    public void destroyOgreBaseLayer(MTOgreBaseLayer layer) {
        if (layer != null) {
            synchronized (mRenderLock) {
                layer.stop();
                layer.release();
            }
        }
    }

    /**
     * State of the single PNG generator. createPNGGeneratorLayer sets these fields and
     * destroyPNGGeneratorLayer clears them together.
     */
    private MTOgreBaseLayer mPNGGeneratorLayer;
    private MTSurfaceTextureEx mPNGGeneratorSurface;
    private SurfaceTexture mPNGGeneratorSurfaceTexture;
    private MTOgreRenderWindow mPNGGeneratorWindow;
    /**
     * Seconds added to the running command's elapsed time for each counted type-8 notification,
     * read from the config.
     */
    private float mFrameGap;

    /**
     * Checks the arguments and the config before touching any state: json must deserialise and
     * carry a thumbnail entry whose path and prefix are not empty. Returns -1 if a generator
     * already exists, so only one runs at a time. width and height size the offscreen surface it
     * renders to.
     */
    public int createPNGGeneratorLayer(String layerType, String json, final ArrayList<LayerCommand> commands,
                                       int width, int height, final MTOgreBaseListener listener) {
        if (layerType == null || json == null || width <= 0 || height <= 0 || listener == null) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! (layerStyle == null || config == null || width <= 0 || height <= 0 || listener == null)");
            return -1;
        }

        LogDebug.i(TAG, "createPNGGeneratorLayer, config: " + json);

        MTOgreDefaultInfo ogreInfo = MTOgreDefaultInfo.deserialInfo(json);
        if (ogreInfo == null) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! invalid config!");
            return -1;
        }

        MTOgreDefaultInfo.MTThumbnailSeq thumbnail = ogreInfo.getThumbnail();
        if (thumbnail == null) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! the config doesn't contain \"thumbnail\"!");
            return -1;
        }

        if ("".equals(thumbnail.getThumbnailPath())) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! the config doesn't contain \"thumbnailPath\"!");
            return -1;
        }

        if ("".equals(thumbnail.getThumbnailPrefix())) {
            LogDebug.e(TAG, "createPNGGeneratorLayer() error! the config doesn't contain \"thumbnailPrefix\"!");
            return -1;
        }

        synchronized (mRenderLock) {
            if (mOgreRender == null || mPNGGeneratorLayer != null) {
                LogDebug.e(TAG, "createPNGGeneratorLayer() error! (mOgreRender == null || mPNGGeneratorLayer != null)");
                return -1;
            }

            mFrameGap = ogreInfo.getFrameGap();

            // The surface texture, surface and window are created only when absent. Every failure
            // path below calls destroyPNGGeneratorLayer, which frees whatever was already made.
            if (mPNGGeneratorSurfaceTexture == null) {
                mPNGGeneratorSurfaceTexture = new SurfaceTexture(0);
            }
            if (mPNGGeneratorSurface == null) {
                mPNGGeneratorSurface = new MTSurfaceTextureEx(mPNGGeneratorSurfaceTexture);
            }
            // The buffer is resized on every call, even when the surface already exists.
            mPNGGeneratorSurface.setDefaultBufferSize(width, height);
            if (mPNGGeneratorWindow == null) {
                mPNGGeneratorWindow = createRenderWindow(mPNGGeneratorSurface);
                if (mPNGGeneratorWindow == null) {
                    LogDebug.e(TAG, "createPNGGeneratorLayer() error! createRenderWindow() error!");
                    destroyPNGGeneratorLayer();
                    return -1;
                }
            }
            mPNGGeneratorLayer = newOgreBaseLayer(layerType);
            if (mPNGGeneratorLayer == null) {
                LogDebug.e(TAG, "createPNGGeneratorLayer() error! newOgreBaseLayer() error!");
                destroyPNGGeneratorLayer();
                return -1;
            }
            // The listener given to the layer runs the command list as a state machine that starts
            // in STATE_STOPED. Type 16531 or 16579 sends a command. While running, type 8 with a
            // non-zero param is forwarded to the caller and advances the elapsed time. When a
            // command is done, 16584 reports its id and json and the next command is sent. When
            // none remains, the caller gets 16580.
            if (initOgreBaseLayer(mPNGGeneratorLayer, json, mPNGGeneratorWindow, new MTOgreBaseListener() {
                static final int STATE_ACTION = 0;
                static final int STATE_IDLE = 1;
                static final int STATE_STOPED = 2;
                // Holds the caller's list itself, not a copy, so later changes to that list affect
                // which commands are sent.
                ArrayList<LayerCommand> mCommands = commands;
                MTOgreBaseListener mlistener = listener;
                int mIndex = 0;
                LayerCommand mCommand;
                int mState = STATE_STOPED;
                private float mCurrentCommandDuration = 0;

                // Sends the command at mIndex and advances mIndex. Returns -1 with nothing sent
                // when the list is null or exhausted.
                private int setCommand() {
                    if (mCommands == null) {
                        return -1;
                    }

                    if (mIndex >= mCommands.size()) {
                        return -1;
                    }

                    mCommand = mCommands.get(mIndex);
                    // The sequence stops at the first null command or one with a duration of 0 or
                    // less, and at once on a layer other than the cartoon layer, which takes no
                    // commands. Later commands are never sent.
                    if (mCommand == null || mCommand.commandDuration <= 0
                            || !(mPNGGeneratorLayer instanceof MTOgreCartoonLayer)) {
                        return -1;
                    }
                    ((MTOgreCartoonLayer) mPNGGeneratorLayer).command(mCommand.roleName, mCommand.commandId,
                            mCommand.m_root, mCommand.commandJson);

                    // With a frame gap of 0, the frame count below never grows, so only this timer
                    // ends a command. The duration is in seconds, so 1.5 gives 1500 ms. The timer
                    // thread sets mState unless the sequence has stopped or moved on to another
                    // command, and the next frame notification acts on it.
                    if (mFrameGap == 0) {
                        final LayerCommand command = mCommand;
                        final Timer timer = new Timer();
                        timer.schedule
                                (
                                        new TimerTask() {
                                            @Override
                                            public void run() {
                                                onCommandTimeout(command);
                                                timer.cancel();
                                            }
                                        },
                                        (long) (mCommand.commandDuration * 1000)
                                );
                    }

                    // mIndex moves only after a command is sent, so a failed call leaves it on the
                    // same entry.
                    mIndex++;
                    return 0;
                }

                // Shares the listener's monitor with onNotify, so the timer thread cannot change
                // mState in the middle of a notification.
                private synchronized void onCommandTimeout(LayerCommand command) {
                    if (mState == STATE_ACTION && mCommand == command) {
                        mState = STATE_IDLE;
                    }
                }

                // Synchronized on the listener, so notifications and timeouts are handled one at a
                // time. The nested onNotify(16580) calls re-enter the same monitor.
                @Override
                public synchronized int onNotify(int type, int param, String arg) {
                    LogDebug.i(TAG, "PNGGeneratorLayer::onNotify(id: " + type + ", value: " + param + ", desc: " + arg + ")");
                    switch (type) {
                        case 4096:
                            mlistener.onNotify(4096, param, arg);
                            break;
                        case 8:
                            // For example, with a frame gap of 0.5 and a duration of 1.5, the
                            // counter reads 0.5, then 1.0, then 1.5 on the third counted event.
                            // That sets STATE_IDLE and resets the counter, and the IDLE check
                            // below runs on the same event.
                            if (mState != STATE_STOPED && param != 0) {
                                mlistener.onNotify(type, param, arg);
                                mCurrentCommandDuration += mFrameGap;
                                if (mCurrentCommandDuration >= mCommand.commandDuration) {
                                    mState = STATE_IDLE;
                                    mCurrentCommandDuration = 0;
                                }
                            }

                            // Also reached after a timeout has set STATE_IDLE, even when param is
                            // 0. The finished command is reported before setCommand replaces
                            // mCommand. mState is set to STATE_ACTION first so that the newly sent
                            // command starts counting.
                            if (mState == STATE_IDLE) {
                                mlistener.onNotify(16584, mCommand.commandId, mCommand.commandJson);
                                mState = STATE_ACTION;
                                if (setCommand() < 0) { //... and send next command
                                    onNotify(16580, 0, "NULL");
                                }
                            }
                            break;

                        // Sends the command at mIndex. Because mIndex is never reset, a repeat of
                        // these types continues the list rather than starting over. With an empty
                        // list the sequence stops at once through the 16580 branch.
                        case 16531:
                        case 16579:
                            mState = STATE_ACTION;
                            if (setCommand() < 0) { //... and send next command
                                onNotify(16580, 0, "NULL");
                            }
                            break;
                        // Both types end the sequence, and the caller receives 16580 with this
                        // call's param and arg. Once stopped, type-8 events are neither forwarded
                        // nor counted.
                        case 16580:
                        case 16532:
                            mState = STATE_STOPED;
                            mlistener.onNotify(16580, param, arg);
                            break;
                        default:
                            break;
                    }
                    return 0;
                }

                // Message requests go straight to the caller's listener.
                @Override
                public String onRequireMessage(String what, int subWhat) {
                    return mlistener.onRequireMessage(what, subWhat);
                }
            }) < 0) {
                // initOgreBaseLayer already stopped and released the layer on failure. Clearing
                // the field first means destroyPNGGeneratorLayer frees only the window and the
                // surfaces.
                mPNGGeneratorLayer = null;
                LogDebug.e(TAG, "createPNGGeneratorLayer() error! initOgreBaseLayer() error!");
                destroyPNGGeneratorLayer();
                return -1;
            }
        }

        return 0;
    }

    /**
     * Frees the layer, window, surface and texture in that order, each only if set, and nulls
     * every field, so a second call finds nothing to free.
     */
    public void destroyPNGGeneratorLayer() {
        synchronized (mRenderLock) {
            if (mPNGGeneratorLayer != null) {
                destroyOgreBaseLayer(mPNGGeneratorLayer);
                mPNGGeneratorLayer = null;
            }
            if (mPNGGeneratorWindow != null) {
                destroyRenderWindow(mPNGGeneratorWindow);
                mPNGGeneratorWindow = null;
            }
            if (mPNGGeneratorSurface != null) {
                mPNGGeneratorSurface.release();
                mPNGGeneratorSurface = null;
            }
            if (mPNGGeneratorSurfaceTexture != null) {
                mPNGGeneratorSurfaceTexture.release();
                mPNGGeneratorSurfaceTexture = null;
            }
        }
    }

    /**
     * Returns false when there is no render, otherwise the render's own result. Unlike the window
     * calls, this does not take mRenderLock.
     */
    public boolean onTouchEvent(final MotionEvent event, MTMotionInfo motionInfo, MTSize sufaceSize, MTSize pixelSize) {
        if (mOgreRender == null) {
            return false;
        }
        return mOgreRender.onTouchEvent(event, motionInfo, sufaceSize, pixelSize);
    }
}
