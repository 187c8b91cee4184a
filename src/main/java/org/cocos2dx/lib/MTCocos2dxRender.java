/*
 * Drives a Cocos2d-x renderer on the handler thread inherited from MTThreadHandler. Public calls
 * wrap their work in Runnables passed to runSyncTask or queueEvent, and the private handle*
 * methods do the EGL and renderer work. initRender must come first: it sets the area, handler and
 * isSync, then schedules handleInitRender, which creates the EGL context, the Cocos2dxRenderer and
 * a periodic MTExecutor. In non-sync mode the executor posts MSG_TYPE_7 messages, which
 * onHandleMessage turns into handleDrawFrame calls over the window surfaces; in sync mode the
 * caller drives frames through drawFrame. runState and gameState are shared between callers and
 * the render thread, and renderer callbacks come back through the inner MTCocos2dxRenderListenerEx
 * to the weakly held listener and the observer list.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.welsatix.face.MTFaceInfo;
import com.welsatix.glesutils.MTGLESManager;
import com.hw.gles.WindowSurface;
import com.welsatix.thread.MTExecutor;
import com.welsatix.thread.MTThreadHandler;
import com.welsatix.utils.MTArea;
import com.welsatix.utils.MTAreaF;
import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTRunState;
import com.welsatix.utils.MTSize;
import com.welsatix.utils.MTStringUtils;
import com.welsatix.utils.MTSystemInfo;
import com.welsatix.utils.MTUtils;
import com.welsatix.view.MTSurfaceTextureEx;
import com.nativecore.utils.LogDebug;
import com.utils.base.SScaleProc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Subclasses MTThreadHandler for its handler thread and registers itself as that class's
 * HandleMessageListener, so the draw messages posted by the executor arrive in onHandleMessage.
 */
@SuppressLint("NewApi")
public class MTCocos2dxRender extends MTThreadHandler implements MTThreadHandler.HandleMessageListener {
    public static final Object LOCK = new Object();
    private static final String TAG = "MTCocos2dxRender";

    /**
     * Of these constants only MSG_TYPE_7 is posted or matched in this class: executor tasks send
     * it, and onHandleMessage draws a frame for it; any other what value is only logged.
     */
    private static final int MSG_TYPE_0 = 0;
    private static final int MSG_TYPE_1 = 1;
    private static final int MSG_TYPE_2 = 2;
    private static final int MSG_TYPE_3 = 3;
    private static final int MSG_TYPE_4 = 4;
    private static final int MSG_TYPE_5 = 5;
    private static final int MSG_TYPE_6 = 6;
    private static final int MSG_TYPE_7 = 7;
    private static final int MSG_TYPE_8 = 8;

    /**
     * Held weakly so the render does not keep the Context alive; initRender returns -16 if the
     * Context has already been cleared.
     */
    private WeakReference<Context> contextRef;
    /**
     * A non-null value means handleInitRender has already run, so a second init returns -20;
     * handleStopRender releases it last, after the surfaces created from its EGL core.
     */
    private MTGLESManager glesManager;
    private Cocos2dxRenderer renderer;
    /**
     * Copied from area in initRender; onTouchEvent falls back to it as the render size when the
     * listener is gone.
     */
    private MTSize size;
    /**
     * Its width and height size the EGL context, every SurfaceTexture buffer and the physical side
     * of touch mapping; setSurfaceSize overwrites it on the render thread.
     */
    private MTArea area;
    /**
     * Moves NONE to INIT in initRender, to CREATED once the executor starts, to RUNNING in
     * runGames or resumeRender, to PAUSE in pauseRender, and to STOP at the end of
     * handleStopRender.
     */
    private int runState = MTRunState.NONE;
    /**
     * Game state, written on the render thread: CREATED at init, RUNNING on resume or when the
     * renderer reports msgId 3, PAUSE on pause, STOP on stop.
     */
    private int gameState = MTRunState.NONE;
    private Object renderLock = new Object();
    /**
     * Chooses runSyncTask or queueEvent for run and resume, and whether the executor timer drives
     * frames (false) or the caller does through drawFrame (true).
     */
    private boolean isSync = false;
    private boolean started = false;

    /**
     * Hand-off slot: handleCreateSurfaceTexture stores the new texture here, and
     * createInputSurface takes it and clears it, so each created texture is returned at most once.
     */
    private MTSurfaceTextureEx inputSurfaceTexture;
    /**
     * Every live input texture; buildTextureList reports them to the renderer, and
     * handleStopRender releases them all.
     */
    private ArrayList<MTSurfaceTextureEx> inputSurfaceTextures = new ArrayList<MTSurfaceTextureEx>();
    private  MTExecutor executor;
    /**
     * Volatile because executor tasks and the touch path read it from threads other than the one
     * that writes it in initRender.
     */
    private volatile Handler handler;

    /**
     * Counts successful handleRunGames calls; it is only logged.
     */
    private int gamesIndex = 0;
    /**
     * Running count of surfaces drawn; modulo the surface count it gives the index passed to
     * renderer.drawFrame. It is reset to 0 on each run and resume.
     */
    private int eglWindowSurfaceIndex = 0;
    private Object surface;
    /**
     * Mode passed to SScaleProc.s_sceen_img_scale in computeMapXY; setScaleMode changes it.
     */
    private int scaleMode = 2;
    /**
     * One WindowSurface per output texture, or null when no games hold surfaces; handleDrawFrame
     * returns -21 while it is null.
     */
    private ArrayList<WindowSurface> windowSurfaces;
    /**
     * Given to the renderer as its listener; it relays renderer callbacks to listenerRef and
     * listeners.
     */
    private MTCocos2dxRenderListenerEx listenerEx = new MTCocos2dxRenderListenerEx();
    /**
     * Primary listener, held weakly and null until setRenderListener; only it receives
     * notifyError, and only its drawFrame result is returned to the renderer.
     */
    private WeakReference<MTCocos2dxRenderListener> listenerRef = null;
    /**
     * Extra observers, held strongly and guarded by synchronizing on the list itself;
     * handleStopGames empties it.
     */
    private ArrayList<MTCocos2dxRenderListener> listeners = new ArrayList<>();
    /**
     * Both are filled by loadConfig and setGameList and reset by handleStopGames.
     */
    private int layerCount = 0;
    private ArrayList<MTCocos2dxLayerInfo> layerInfos = new ArrayList<>();
    private String gameListJson;

    // frame period in nanoseconds
    private static long animationInterval = 33333333L;

    /**
     * Only records the Context; the handler thread, EGL and the renderer wait for initRender.
     */
    public MTCocos2dxRender(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Defers to MTThreadHandler only; the renderer and EGL resources are torn down by stopRender,
     * not here.
     */
    @Override
    public void release() {
        super.release();
    }

    /**
     * Returns -19 for null; any other object is stored and 0 is returned, because both type
     * branches are empty.
     */
    public int setSurface(Object obj) {
        if(obj == null) return -19;

        surface = obj;

        if(surface instanceof SurfaceTexture) {
        } else if (surface instanceof Surface) {
        }
        return 0;
    }

    public MTArea getArea() {
        return area;
    }

    /**
     * Returns begin()'s error if the handler thread does not start, and -16 without a handler or
     * Context. Otherwise it returns 0 even when handleInitRender later fails, since that failure
     * only reaches notifyError.
     */
    public int initRender(final MTArea area, boolean isSync, int gameScaleMode) {
        Context context = contextRef.get();
        MTLog.i(TAG, "initRender entry, isSync:" + isSync + ", version:1.0.5.015");

        // begin must succeed before getHandler below can supply the handler that every later task
        // and message uses.
        int ret = super.begin();
        if(ret != 0) return ret;

        // area must be non-null because its size is read at once and again on the render thread.
        this.area = area;
        this.size = this.area.getSize();
        this.isSync = isSync;
        this.handler = getHandler();

        if(handler == null || context == null) {
            return -16;
        }

        //Note: register the handleMessage callback.
        super.setHandleMessageListener(this);

        long now = System.currentTimeMillis();

        Cocos2dxHelper.init(context);
        started = true;
        // INIT is set before the init task is handed over; handleInitRender then moves it to
        // CREATED only on success.
        runState = MTRunState.INIT;

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = handleInitRender();
                if (ret != 0) notifyError(ret, "init cocos render failed");
            }
        });

        MTLog.i(TAG, "initRender end, time:" + (System.currentTimeMillis() - now));
        return 0;
    }

    /*
        release all open resources
     */
    public int stopRender() {
        // A stop after handleStopRender has finished returns -21, but a second call before the
        // render thread sets STOP still goes through.
        MTLog.i(TAG, "stopRender entry, m_RunState:" + runState);

        // A second stop returns -21; runState becomes STOP in handleStopRender.
        if(MTRunState.isStop(runState)) {
            return -21;
        }

        // The helper's stop and destroy run on the caller's thread, before the render-thread
        // teardown task is handed over.
        Cocos2dxHelper.onStop();
        Cocos2dxHelper.onDestroy();

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                handleStopRender();
            }
        });

        MTLog.i(TAG, "stopRender end");
        return 0;
    }

    /**
     * Default pause releases the EGL window surfaces, so the next resume must pass textures to
     * build new ones.
     */
    public int pauseRender() {
        return pauseRender(true);
    }

    /**
     * With destroySurfaces false, windowSurfaces is kept for a later resumeRender(list, false),
     * which then creates no new EGL surfaces.
     */
    public int pauseRender(final boolean destroySurfaces) {
        MTLog.i(TAG, "pauseRender entry");
        // runState moves to PAUSE at once, before the render thread has paused the games.
        runState = MTRunState.PAUSE;

        // The helper is paused on the caller's thread; the games pause on the render thread inside
        // the task.
        Cocos2dxHelper.onPause();

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = handlePauseGames(destroySurfaces);
                if (ret != 0) notifyError(ret, "init pause games failed");
            }
        });
        return 0;
    }

    /**
     * Wraps the single texture in a list and resumes with new EGL surfaces.
     */
    public int resumeRender(MTSurfaceTextureEx surfaceTex) {
        ArrayList<MTSurfaceTextureEx> surfaceTextures = new ArrayList<>();
        surfaceTextures.add(surfaceTex);
        return resumeRender(surfaceTextures, true);
    }

    public int resumeRender(ArrayList<MTSurfaceTextureEx> surfaceTextures) {
        return resumeRender(surfaceTextures, true);
    }

    /**
     * resume true builds new window surfaces from surfaceTextures; false reuses the current ones.
     * The list must be non-null in both cases, or -19 is returned.
     */
    public int resumeRender(final ArrayList<MTSurfaceTextureEx> surfaceTextures, final boolean resume) {
        MTLog.i(TAG, "resumeRender entry");

        if(surfaceTextures == null) {
            MTLog.e(TAG, "resumeRender invalid surfacetexture");
            return -19;
        }

        Cocos2dxHelper.onResume();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                int ret = handleResumeGames(surfaceTextures, resume);
                if (ret != 0) notifyError(ret, "init resume games failed");
            }
        };

        // Sync mode runs the task through runSyncTask; otherwise the task is queued. Either way
        // runState below is set to RUNNING, whatever the task's result.
        if (isSync) {
            runSyncTask(task);
        } else {
            queueEvent(task);
        }

        runState = MTRunState.RUNNING;

        return 0;
    }

    /**
     * Wraps the single output texture in a list.
     */
    public int runGames(final String startupScript, final MTSurfaceTextureEx surfaceTexture) {
        ArrayList<MTSurfaceTextureEx> surfaceTextures = new ArrayList<>();
        surfaceTextures.add(surfaceTexture);

        return runGames(startupScript, surfaceTextures);
    }

    /**
     * Rejects an invalid script or a null list with -19 before any work is handed over;
     * handleRunGames checks the script again and also needs a renderer.
     */
    public int runGames(final String startupScript, final ArrayList<MTSurfaceTextureEx> surfaceTextures) {
        if(!MTUtils.isValidString(startupScript) || surfaceTextures == null) {
            MTLog.e(TAG, "runGames invalid surfacetexture or startupScirpt");
            return -19;
        }

        MTLog.i(TAG, "runGames entry, startupScript:" + startupScript);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                int ret = handleRunGames(startupScript, surfaceTextures);
                if (ret != 0) notifyError(ret, "init run games failed");
            }
        };

        if (isSync) {
            runSyncTask(task);
        } else {
            queueEvent(task);
        }

        // In queued mode runState may read RUNNING before handleRunGames runs; isRunning still
        // reports false until gameState is RUNNING too.
        runState = MTRunState.RUNNING;

        return 0;
    }

    /*
        停止游戏执行，释放游戏资源，但继续运行核心模块
     */
    public int stopGames() {
        MTLog.i(TAG, "stopGames entry");

        // Always goes through runSyncTask, whatever isSync is; the EGL context, executor and
        // renderer stay alive for a later runGames.
        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = handleStopGames();
                if (ret != 0) notifyError(ret, "init stop games failed");
            }
        });

        MTLog.i(TAG, "stopGames end");

        return 0;
    }

    /**
     * Frame entry for sync mode; pts is passed through to renderer.drawFrame. Returns 0 even when
     * the draw is refused, because a refusal only reaches notifyError.
     */
    public int drawFrame(final long pts) {
        MTLog.i(TAG, "drawFrame time:" + pts);

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = handleDrawFrame(pts);
                if (ret != 0) notifyError(ret, "drawFrame games failed");
            }
        });

        return 0;
    }

    /**
     * Always queued. handleDoRunScript returns -19 unless gameState is RUNNING when the task runs,
     * so a script sent before the games start fails through notifyError.
     */
    public int doRunScript(final String runScript) {
        if(!MTUtils.isValidString(runScript)) {
            MTLog.e(TAG, "doRunScript invalid runScript");
            return -19;
        }

        MTLog.i(TAG, "doRunScript entry, runScript:" + runScript);

        queueEvent(new Runnable() {
            @Override
            public void run() {
                int ret = handleDoRunScript(runScript);
                if (ret != 0) notifyError(ret, "init stop games failed");
            }
        });

        return 0;
    }

    /**
     * Returns null unless runState passes isInit. The result is read from inputSurfaceTexture
     * after runSyncTask returns, so it is non-null only if the create task has finished by then.
     */
    public final MTSurfaceTextureEx createInputSurface() {
        MTLog.i(TAG, "createInputSurface entry");

        if(!MTRunState.isInit(runState)) return null;

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = handleCreateSurfaceTexture();
                if (ret != 0) notifyError(ret, "onHandleCreateSurfaceTexture failed");
            }
        });

        MTSurfaceTextureEx surface;

        // Clearing the slot stops a later call whose create task failed from returning this
        // texture a second time.
        if (inputSurfaceTexture != null) {
            surface = inputSurfaceTexture;
            inputSurfaceTexture = null;
        } else {
            surface = null;
        }

        return surface;
    }

    /**
     * Returns -21 unless runState passes isInit; otherwise the texture is removed and released on
     * the render thread, and 0 is returned.
     */
    public int destroyInputSurfaceTexture(final MTSurfaceTextureEx texture) {
        MTLog.i(TAG, "destroyInputSurfaceTexture entry");

        if(!MTRunState.isInit(runState)) return -21;

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = handleDestroySurfaceTexture(texture);
                if (ret != 0) notifyError(ret, "onHandleDestroySurfaceTexture failed");
            }
        });

        return 0;
    }

    /**
     * Both states must be RUNNING; runState alone turns RUNNING before queued run or resume tasks
     * have run.
     */
    public boolean isRunning() {
        return MTRunState.isRunning(runState) && MTRunState.isRunning(gameState);
    }

    /**
     * Paused only if the games are paused and the renderer still has a render context.
     */
    public boolean isPaused(){
        return MTRunState.isPause(gameState) && renderer != null && renderer.getRenderContext() != null;
    }

    /**
     * Converts seconds to nanoseconds, so 0.05 gives 50,000,000. The value is read when the
     * executor period is set in handleRunGames and handleResumeGames, so it applies from the next
     * run or resume.
     */
    public static void setAnimationInterval(float interval) {
        animationInterval = (long) (interval * 1000000000);
        MTLog.i(TAG, "setAnimationInterval:" + animationInterval);
    }

    /**
     * Sensor values are queued so Cocos2dxCore receives them on the render thread, in order with
     * other events.
     */
    public void queueAccelerometer(final float x, final float y, final float z,
                                   final long timestamp) {

        MTLog.i(TAG, "queueAccelerometer entry");

        queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxCore.onSensorChanged(x, y, z, timestamp);
            }
        });
    }

    public Cocos2dxRenderer getRenderer() {
        return renderer;
    }

    /**
     * area changes only when a renderer exists; the new size then applies to later EGL surface
     * buffers and touch mapping.
     */
    public void setSurfaceSize(final int width, final int height) {
        runSyncTask(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    area.setSize(width, height);
                    renderer.onSurfaceChanged(width, height);
                }

                MTLog.i(TAG, "onHandleSurfaceChange, width:" + width + " height " + height);
            }
        });
    }

    /**
     * Builds, in order, the EGL context sized to area, a renderer wired to listenerEx, and the
     * executor; returns -20 if already built, otherwise the executor's init result.
     */
    private int handleInitRender() {
        if(glesManager != null) {
            return -20;
        }

        MTLog.i(TAG, "onHandleInitRender entry");

        glesManager = new MTGLESManager();
        glesManager.createEglContext(null, this.area.getSize());

        renderer = new Cocos2dxRenderer();
        renderer.setScreenSize(area.getWidth(), area.getHeight());
        renderer.setRenderListener(listenerEx);
        renderer.onResume();

        executor = new MTExecutor(3, 1);
        int ret = executor.init();

        // Render and game states move to CREATED only when the executor starts. On failure the renderer
        // and EGL context stay allocated, and the error goes to notifyError.
        if (ret != 0) {
            MTLog.e(TAG, "new MTExecutor err:" + ret);
        } else {
            runState = MTRunState.CREATED;
            gameState = MTRunState.CREATED;
        }

        return ret;
    }

    /**
     * Teardown order: stop the games, which cancels timer tasks, drops handler messages and
     * destroys window surfaces, then the executor, renderer and input textures, and the EGL
     * manager last, after everything created from its core.
     */
    private int handleStopRender() {
        int index;

        MTLog.i(TAG, "onHandleStopRender entry");
        handleStopGames();

        if(executor != null) {
            executor.release();
            executor = null;
        }

        if(renderer != null) {
            renderer.destroy();
            renderer = null;
            listenerEx = null;
        }

        // Each input texture is released before the list is dropped.
        if(inputSurfaceTextures != null) {
            MTSurfaceTextureEx surface = null;

            for(index = 0; index < inputSurfaceTextures.size(); ++index) {
                surface = inputSurfaceTextures.get(index);
                if(surface != null) {
                    surface.release();
                }
            }

            inputSurfaceTextures.clear();
            inputSurfaceTextures = null;
        }

        if(windowSurfaces != null) {
            destroyEglSurfaces(windowSurfaces);
            windowSurfaces = null;
        }

        if(glesManager != null) {
            glesManager.release();
            glesManager = null;
        }

        // STOP is set only here, once teardown has finished on the render thread; stopRender
        // checks this value to refuse a second stop.
        runState = MTRunState.STOP;
        MTLog.i(TAG, "onHandleStopRender end");

        return 0;
    }

    //创建一个EGLSurface
    private WindowSurface createEglSurface(SurfaceTexture surfaceTexture) {
        // Returns null for a null texture. Otherwise it sizes the texture's buffer to area, wraps
        // it in a Surface and an EGL WindowSurface on the shared EGL core, and makes that surface
        // current.
        if(surfaceTexture == null) {
            MTLog.e(TAG, "creatEglSurface aready surface texture");
            return null;
        }

        MTLog.i(TAG, "creatEglSurface entry");
        surfaceTexture.setDefaultBufferSize(area.getWidth(), area.getHeight());

        Surface sur = new Surface(surfaceTexture);
        WindowSurface windowSurface = new WindowSurface(glesManager.getEglCore(), sur,true);

        // Making each new surface current leaves the last one created current when
        // createEglSurfaces returns.
        windowSurface.makeCurrent();

        return windowSurface;
    }

    //创建多个EGLSurface
    private ArrayList<WindowSurface> createEglSurfaces(ArrayList<MTSurfaceTextureEx> surfaceTextures) {
        // Builds surfaces in list order, so index i matches surfaceTextures[i]; any entry that
        // fails makes the whole call return null.
        if(surfaceTextures == null) return null;

        ArrayList<WindowSurface> windowSurfaces = new ArrayList<>();

        for(int index = 0; index < surfaceTextures.size(); ++index) {
            WindowSurface windowSurface = createEglSurface(surfaceTextures.get(index).getSurfaceTexture());

            if(windowSurface == null) {
                MTLog.e(TAG, "creatEglSurfaceList create surface failed");
                return null;
            }

            windowSurfaces.add(windowSurface);
        }

        return windowSurfaces;
    }

    //release surfaces
    private int destroyEglSurface(WindowSurface windowSurface) {
        // Null surfaces are skipped; always returns 0.
        if(windowSurface != null) {
            MTLog.i(TAG, "destroyEglSurface entry");
            windowSurface.release();
        }

        return 0;
    }

    //release surfaces
    private int destroyEglSurfaces(ArrayList<WindowSurface> windowSurfaces) {
        // The given list is emptied after release; callers also drop their own field reference.
        if(windowSurfaces != null) {
            WindowSurface windowSurface;
            for(int index = 0; index < windowSurfaces.size(); ++index) {
                windowSurface = windowSurfaces.get(index);
                if(windowSurface != null) {
                    destroyEglSurface(windowSurface);
                }
            }

            windowSurfaces.clear();
        }

        return 0;
    }

    /**
     * If surfaces already exist, the running games are stopped first. That also clears the
     * observers, layer infos and gameListJson, so a second runGames starts from empty listeners
     * and layers.
     */
    private int handleRunGames(final String startupScript, ArrayList<MTSurfaceTextureEx> surfaceTextures) {
        if (!MTUtils.isValidString(startupScript) || renderer == null) return -19;

        int ret = 0;

        MTLog.i(TAG, "onHandleRunGames entry");

        if (windowSurfaces != null) {
            handleStopGames();
        }

        // A null result (no list or a failed surface) gives -16, and renderer.runGames is not
        // called.
        windowSurfaces = createEglSurfaces(surfaceTextures);
        if (windowSurfaces == null) {
            ret = -16;
            MTLog.e(TAG, "creatEglSurface err:" + ret);
        } else {

            ret = renderer.runGames(startupScript);
            if (ret != 0) {
                MTLog.e(TAG, "handleRunGames err:" + ret);
            } else {
                // The timer task drops any pending draw message before sending a new one, so at
                // most one MSG_TYPE_7 waits in the queue and slow frames skip ticks instead of
                // stacking up.
                if (!isSync) {
                    // The static period is read now, so a later setAnimationInterval applies only
                    // from the next run or resume.
                    executor.setTaskPeriod(animationInterval);
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.removeMessages(MSG_TYPE_7);
                                handler.sendMessage(handler.obtainMessage(MSG_TYPE_7));
                            }
                        }
                    });
                }

                eglWindowSurfaceIndex = 0;

                gamesIndex++;
            }
        }

        MTLog.i(TAG, "onHandleRunGames end, mGamesIndex:" + gamesIndex);

        return ret;
    }

    /*
        停止游戏执行，释放游戏资源，但继续运行核心模块
     */
    private int handleStopGames() {
        // Cancels the frame sources first (timer tasks, then every pending handler message and
        // callback) so no draw reaches the renderer after it stops games or after the surfaces are
        // gone.
        MTLog.i(TAG, "onHandleStopGames entry");
        gameState = MTRunState.STOP;

        if(executor != null) {
            executor.unScheduleAllTask();
        }

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if(renderer != null) {
            renderer.stopGames();
        }

        if(windowSurfaces != null) {
            destroyEglSurfaces(windowSurfaces);
            windowSurfaces = null;
        }

        layerCount = 0;

        // Layer data and gameListJson are reset here, so setGameList must be called again before
        // the next run that needs them.
        if (layerInfos != null){
            layerInfos.clear();
        }

        gameListJson = null;

        if(listeners != null) {
            synchronized (listeners) {
                listeners.clear();
            }
        }

        MTLog.i(TAG, "onHandleStopGames end");

        return 0;
    }

    /**
     * Stops frames the same way as handleStopGames but calls renderer.onPause instead of stopping
     * games; observers and layer data are kept.
     */
    private int handlePauseGames(boolean destroySurfaces) {
        gameState = MTRunState.PAUSE;

        MTLog.i(TAG, "onHandlePauseGames entry");

        if(executor != null) {
            executor.unScheduleAllTask();
        }

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if(renderer != null) {
            renderer.onPause();
        }

        if(destroySurfaces && windowSurfaces != null) {
            destroyEglSurfaces(windowSurfaces);
            windowSurfaces = null;
        }

        return 0;
    }

    /**
     * Returns 0 without work if the games are already running, so a repeated resume does not
     * rebuild surfaces or submit a second timer task.
     */
    private int handleResumeGames(ArrayList<MTSurfaceTextureEx> surfaceTextures, boolean resume) {
        if(MTRunState.isRunning(gameState)) return 0;

        MTLog.i(TAG, "onHandleResumeGames entry");

        if(resume) {
            // Surfaces are built before renderer.onResume; if building fails, -16 is returned and
            // gameState stays as it was.
            windowSurfaces = createEglSurfaces(surfaceTextures);
            if(windowSurfaces == null) {
                MTLog.e(TAG, "onHandleResumeGames create surface err:");
                return -16;
            }
        }

        if(renderer != null) {
            renderer.onResume();
        }

        if (!isSync) {
            executor.setTaskPeriod(animationInterval);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.removeMessages(MSG_TYPE_7);
                        handler.sendMessage(handler.obtainMessage(MSG_TYPE_7));
                    }
                }
            });
        }

        eglWindowSurfaceIndex = 0;

        gameState = MTRunState.RUNNING;

        return 0;
    }

    /**
     * Returns -19 for an invalid script, a missing renderer or games that are not RUNNING;
     * otherwise the renderer's result.
     */
    private int handleDoRunScript(final String runScript) {
        if(!MTUtils.isValidString(runScript) || renderer == null
                || (!MTRunState.isRunning(gameState)))
            return -19;

        MTLog.i(TAG, "onHandleDoRunScript entry");

        int ret = renderer.runScript(runScript);
        if(ret != 0) {
            MTLog.e(TAG, "onHandleDoRunScript err:" + ret);
        }

        return ret;
    }

    /**
     * Draws one frame into each window surface in list order. With two surfaces and the counter at
     * 0, the first gets index 0 and the second 1; the next frame computes 2 % 2 = 0 and 3 % 2 = 1,
     * so each surface keeps its index.
     */
    private int handleDrawFrame(long pts) {
        if(windowSurfaces == null || renderer == null)
            return -21;

        // pauseRender sets runState to PAUSE on the caller's thread, so draws already waiting in
        // the queue are refused here before the pause task runs.
        if(!MTRunState.isRunning(runState)) {
            return -21;
        }

        MTLog.i(TAG, "onHandleDrawFrame entry, mEglWindowSurfaceIndex:" + eglWindowSurfaceIndex);

        long now = System.currentTimeMillis();

        //make current and render.
        int count = windowSurfaces.size();

        for(int index = 0; index < count; ++index) {
            WindowSurface surface = windowSurfaces.get(index);

            if(surface != null) {
                // makeCurrent binds this surface so the renderer draws into it, and swapBuffers
                // then presents that frame.
                surface.makeCurrent();
                renderer.drawFrame(eglWindowSurfaceIndex % count, pts);
                surface.swapBuffers();

                eglWindowSurfaceIndex++;
            }
        }

        MTLog.i(TAG, "onHandleDrawFrame end: time:" + (System.currentTimeMillis() - now));
        return 0;
    }

    /**
     * Returns -21 without a renderer or unless runState passes isInit. Frame-available callbacks
     * are delivered on handler and only logged; readiness is checked later through
     * isFirstFrameAvailable in buildTextureList.
     */
    private int handleCreateSurfaceTexture() {
        if(renderer == null ||
                !MTRunState.isInit(runState)) {
            return -21;
        }

        int ret;
        MTSurfaceTextureEx surfaceTexture = new MTSurfaceTextureEx(1);
        ret = surfaceTexture.setOnFrameAvailableListener(new MTSurfaceTextureEx.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture sur) {
                MTLog.i(TAG, "Input SurfaceTexture onFrameAvailable");
            }
        }, handler);

        if(ret == 0) {
            surfaceTexture.setIsCanMirror(true);
            inputSurfaceTextures.add(surfaceTexture);
            inputSurfaceTexture = surfaceTexture;
        }

        // On a listener setup failure the new texture is released and the error returned; it is
        // never added to the list or the slot.
        if(ret != 0)
        {
            surfaceTexture.release();
            return ret;
        }

        return 0;
    }

    private int handleDestroySurfaceTexture(MTSurfaceTextureEx surfaceTexture) {
        if(renderer == null 
            || !MTRunState.isInit(runState)) return -21;

        if(surfaceTexture != null) {
            inputSurfaceTextures.remove(surfaceTexture);
            surfaceTexture.release();
        }

        return 0;
    }

    /**
     * Timer-driven frames pass -1 as pts, unlike drawFrame, which passes the caller's value; the
     * return is 0 for every message.
     */
    @Override
    public int onHandleMessage(Message msg) {
        int ret = 0;

        switch (msg.what) {
            case MSG_TYPE_7:
                handleDrawFrame(-1);
                break;
            default:
                MTLog.i(TAG, "onHandleMessage unkown, msg.what:" + msg.what);
                break;
        }

        return ret;
    }

    /**
     * Uses motionInfo's pointer ids and coordinates, not the event's, and maps each through
     * computeMapXY into render space. Renderer calls are queued to the render thread, and true is
     * returned for every action.
     */
    public boolean onTouchEvent(final MotionEvent event, final MTMotionInfo motionInfo) {
        final int[] ids = new int[event.getPointerCount()];
        final float[] xs = new float[event.getPointerCount()];
        final float[] ys = new float[event.getPointerCount()];

        MTCocos2dxRenderListener listener = listenerRef.get();

        MTSize renderSize;

        // The listener's render size is preferred as the widget size; size from initRender is the
        // fallback.
        if(listener != null) {
            renderSize = listener.getRenderSize();
        } else {
            renderSize = size;
        }

        for (int i = 0; i < ids.length; i++) {
            ids[i] = motionInfo.pointerIds[i];
            final PointF point = computeMapXY(motionInfo.xs[i], motionInfo.ys[i], renderSize.mWidth, renderSize.mHeight);
            xs[i] = point.x;
            ys[i] = point.y;
            MTLog.i(TAG, "onTouchEvent points x:" + xs[i] + "y:" + ys[i]);
        }

        MTLog.i(TAG, "onTouchEvent entry, id:" + (event.getAction() & MotionEvent.ACTION_MASK) + ", pointerNumber:" + ids.length);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Shifting the action by ACTION_POINTER_ID_SHIFT yields the index of the pointer
                // going down; without multi-touch only index 0 is forwarded.
                final int idPointerDown = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                if (!motionInfo.multiTouch && idPointerDown != 0) {
                    break;
                }

                final int id1 = event.getPointerId(idPointerDown);
                final float x1 = xs[idPointerDown];
                final float y1 = ys[idPointerDown];
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (renderer != null) {
                            renderer.handleActionDown(id1, x1, y1);
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_DOWN:
                final int idDown = event.getPointerId(0);
                final float xDown = xs[0];
                final float yDown = ys[0];
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (renderer != null) {
                            renderer.handleActionDown(idDown, xDown, yDown);
                        }
                    }
                });
                break;
            // Without multi-touch, only the pointer whose id is 0 is forwarded, as one-element
            // arrays; the loop stops at the first match.
            case MotionEvent.ACTION_MOVE:
                if (!motionInfo.multiTouch) {
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == 0) {
                            final int[] ids0 = {0};
                            final float[] xs0 = {xs[i]};
                            final float[] ys0 = {ys[i]};
                            if(handler != null) {
                                queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (renderer != null) {
                                            renderer.handleActionMove(ids0, xs0, ys0);
                                        }
                                    }
                                });
                            }
                            break;
                        }
                    }
                } else {
                    // With multi-touch, the whole mapped arrays are passed; they are not written
                    // again after capture.
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                renderer.handleActionMove(ids, xs, ys);
                            }
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int idPointerUp = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                if (!motionInfo.multiTouch && idPointerUp != 0) {
                    break;
                }

                final int id2 = event.getPointerId(idPointerUp);
                final float x2 = xs[idPointerUp];
                final float y2 = ys[idPointerUp];

                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (renderer != null) {
                            renderer.handleActionUp(id2, x2, y2);
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                final int idUp = event.getPointerId(0);
                final float xUp = xs[0];
                final float yUp = ys[0];

                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (renderer != null) {
                            renderer.handleActionUp(idUp, xUp, yUp);
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!motionInfo.multiTouch) {
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] == 0) {
                            final int[] ids0 = {0};
                            final float[] xs0 = {xs[i]};
                            final float[] ys0 = {ys[i]};
                            queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    if (renderer != null) {
                                        renderer.handleActionCancel(ids0, xs0, ys0);
                                    }
                                }
                            });
                            break;
                        }
                    }
                } else {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                renderer.handleActionCancel(ids, xs, ys);
                            }
                        }
                    });
                }
                break;
        }

        return true;
    }

    /**
     * Only the D-pad, Enter, Menu and play/pause keys are queued to the renderer and return true;
     * other keys return false so the caller can handle them.
     */
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (renderer != null) {
                            renderer.handleKeyDown(keyCode);
                        }
                    }
                });
                return true;
            }

            default:
                return false;
        }

    }

    /**
     * Accepts the same key set as onKeyDown, so down and up events stay paired for the renderer.
     */
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (renderer != null) {
                            renderer.handleKeyUp(keyCode);
                        }
                    }
                });
                return true;
            }
            default:
                return false;
        }
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * Asks SScaleProc for the size of a buffer inside the view area, using mode 0 rather than
     * scaleMode, and returns it as an MTSize.
     */
    public MTSize mapPhysicalSize(MTSize bufferSize) {
        int viewWidth = area.getWidth();
        int viewHeight = area.getHeight();
        int bufferWidth = bufferSize.getWidth();
        int bufferHeight = bufferSize.getHeight();
        Point point = SScaleProc.s_sceen_img_size(0, bufferWidth, bufferHeight, viewWidth, viewHeight);
        MTLog.i(TAG, "map physicalsize x " + point.x + " y " + point.y);
        return new MTSize(point.x, point.y);
    }

    /**
     * Maps a widget-space point to physical (area) space. With a 1080x1920 widget, a 720x720 area
     * and a scale of 2.0 on both axes, ctW = ctH = 1440, dx = 180 and dy = -240, so the centre
     * (540, 960) maps to (360, 360), the area's centre. Any non-positive size gives (0, 0).
     */
    public PointF computeMapXY(final float x, final float y, final int widgetWidth, final int widgetHeight) {
        int physicalWidth = area.getWidth();
        int physicalHeight = area.getHeight();

        if(widgetWidth <= 0 || widgetHeight <= 0
                || physicalWidth <= 0 || physicalHeight <= 0) {
            MTLog.e(TAG, "computeMapXY param fail");
            return new PointF(0, 0);
        }

        //原图到渲染大小缩放比例
        PointF point = SScaleProc.s_sceen_img_scale(this.scaleMode, widgetWidth, widgetHeight, physicalWidth, physicalHeight);

        float mapX = 0, mapY = 0;

        // A zero scale on either axis leaves (0, 0) instead of dividing by zero.
        if(point.x != 0 && point.y != 0) {
            int ctW = (int) (physicalWidth * point.x);
            int ctH = (int) (physicalHeight * point.y);
            int dx = (ctW - widgetWidth) / 2;
            int dy = (ctH - widgetHeight) / 2;

            //从渲染后的位置转换为原图的位置映射
            mapX = (x + dx) / point.x;
            mapY = (y + dy) / point.y;
        }

        // The PointF returned by SScaleProc is reused to carry the result.
        point.set(mapX, mapY);
        return point;
    }

    /**
     * Polls every millisecond until runState equals state; returns -131074 if the sleep is
     * interrupted.
     */
    private int waitForRunState(final int state) {
        try {
            while(state != runState){
                Thread.sleep(1);
            }
            return 0;
        }catch(InterruptedException e){
            e.printStackTrace();
            return -131074;
        }
    }

    /**
     * Errors go only to the primary listener, as drawFrame with msgId 4096; the observer list does
     * not see them. Returns the listener's result, or 0 when there is none.
     */
    private int notifyError(final int err, final String msg) {
        MTCocos2dxRenderListener listener = null;

        if(listenerRef != null){
            listener = listenerRef.get();
        }

        return (listener != null) ? listener.drawFrame(4096, err, msg) : 0;
    }

    /**
     * Held weakly, so the caller must keep its own reference, or callbacks stop once the listener
     * is collected.
     */
    public void setRenderListener(MTCocos2dxRenderListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Held strongly; the same listener can be added twice, and every entry is cleared by
     * handleStopGames.
     */
    public void addRenderListener(MTCocos2dxRenderListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes one occurrence; returns 0 whether or not the listener was present.
     */
    public int removeRenderListener(MTCocos2dxRenderListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }

        return 0;
    }

    /**
     * Sends JSON to the renderer. For example, ("load", 0, null, null, 0) sends
     * {"method":"load","errcode":0}, because errmsg and params are added only when valid. Returns
     * -19 for an invalid method, -16 if the JSON cannot be built, otherwise
     * Cocos2dxRenderer.reportResult's result.
     */
    public static int reportResult(String method, int errCode, String errMsg, String params, int flags) {
        if(!MTUtils.isValidString(method)) return -19;

        String jAnswerStr = null;

        try {
            JSONObject jData = new JSONObject();
            jData.put("method", method);
            jData.put("errcode", errCode);
            if(MTUtils.isValidString(errMsg)) {
                jData.put("errmsg", errMsg);
            }
            if(MTUtils.isValidString(params)) {
                jData.put("params", params);
            }
            jAnswerStr = jData.toString();
        } catch (JSONException e){
            e.printStackTrace();
            return -16;
        }

        return Cocos2dxRenderer.reportResult(jAnswerStr, flags);
    }

    public int getLayerCount() {
        return layerCount;
    }

    /**
     * Returns the live list, so later loadConfig or stop calls change what the caller holds.
     */
    public ArrayList<MTCocos2dxLayerInfo> getLayerInfos() {
        return layerInfos;
    }

    /**
     * Loads the config of the first game_list entry only, then adds a single unmirrored layer 0 if
     * none were loaded. Parse errors are swallowed: 0 is still returned, but gameListJson keeps
     * its old value.
     */
    public int setGameList(String gameJson) {
        if(!MTUtils.isValidString(gameJson)) return -19;

        try {
            JSONObject json = new JSONObject(gameJson);
            String gamePath = null;

            JSONArray gameList = json.optJSONArray("game_list");

            if(gameList != null && gameList.length() > 0) {
                JSONObject game = gameList.optJSONObject(0);
                if(game != null) {
                    gamePath = game.optString("game_path");

                    loadConfig(gamePath);

                    if (layerInfos != null && layerInfos.size() <= 0) {
                        MTCocos2dxLayerInfo layerInfo = new MTCocos2dxLayerInfo();
                        layerInfo.layerId = 0;
                        layerInfo.layerMirror = false;

                        layerInfos.add(layerInfo);
                    }
                }
            }

            gameListJson = gameJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public String getGameListJson() {
        return gameListJson;
    }

    /**
     * Reads gamePath joined with "config". Returns -19 for an invalid path, -23 if the file is
     * missing and -65537 on a read error; otherwise 0, even when the JSON fails to parse.
     */
    public int loadConfig(String gamePath) {
        if(!MTUtils.isValidString(gamePath)) return -19;

        String jsonPath = MTStringUtils.appendUrlString(gamePath, "config");
        if(!MTFileUtils.isFileExists(jsonPath)) return -23;

        String json = "";

        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(new FileInputStream(jsonPath));
            br = new BufferedReader(isr);
            String mimeTypeLine = null ;
            while ((mimeTypeLine = br.readLine()) != null) {
                // Lines are joined without newlines, which still leaves valid JSON text.
                json += mimeTypeLine;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -65537;
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader under it, so the reader
            // is closed directly only when the wrapper was never built.
            try {
                if (br != null) {
                    br.close();
                } else if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Previous layer infos are cleared only when the file has content, so an empty file keeps
        // the old layers.
        if(MTUtils.isValidString(json) == true) {
            if (layerInfos != null) {
                layerInfos.clear();
            }

            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray gameList = jsonObj.optJSONArray("game_list");

                if(gameList != null && gameList.length() > 0) {
                    // The loop covers only index 0, the first game.
                    for(int gameIndex = 0; gameIndex < 1; ++gameIndex) {
                        JSONObject game = gameList.optJSONObject(gameIndex);

                        if(game != null) {
                            if(game.has("layer_count")) {
                                // layer_list overrides layer_count: with layer_count 3 and a
                                // two-entry layer_list, layerCount becomes 2. Entries that are not
                                // objects are skipped but still counted.
                                layerCount = game.optInt("layer_count");
                            }

                            JSONArray layerList = game.optJSONArray("layer_list");

                            if(layerList != null) {
                                for(int layerIndex = 0; layerIndex < layerList.length(); layerIndex++) {
                                    JSONObject layer = layerList.optJSONObject(layerIndex);
                                    MTCocos2dxLayerInfo layerInfo = new MTCocos2dxLayerInfo();

                                    if(layer != null) {
                                        layerInfo.layerId = layer.optInt("layer_id");
                                        layerInfo.layerMirror = layer.optBoolean("layer_mirror");
                                        layerInfos.add(layerInfo);
                                    }
                                }

                                layerCount = layerList.length();
                            }

                            //解析后没有图层信息时,按图层数补默认图层,仅第一层镜像
                            if(layerCount > 0 && layerInfos.size() <= 0) {
                                for(int index = 0; index < layerCount; index++) {
                                    MTCocos2dxLayerInfo layerInfo = new MTCocos2dxLayerInfo();
                                    layerInfo.layerId = index;
                                    layerInfo.layerMirror = index == 0;

                                    layerInfos.add(layerInfo);
                                }
                            } else if(layerCount <= 0) {
                                MTCocos2dxLayerInfo layerInfo = new MTCocos2dxLayerInfo();
                                layerInfo.layerId = 0;
                                layerInfo.layerMirror = false;

                                layerInfos.add(layerInfo);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     *
     * @param points  小窗口坐标系，其中点的坐标值为(0-1)之间的浮点数
     * @param gRect 小窗口在全局坐标系中的区域
     */
    public float[] mapCoordinates(PointF[] points, MTAreaF gRect) {
        // WEIGHT is the two floats per point, x then y. With gRect at (100, 50), sized 200x400,
        // the point (0.5, 0.25) becomes (200, 150).
        final int WEIGHT = 2;
        float[] coordinates = null;

        if(points == null || points.length <= 0) return null;

        coordinates = new float[WEIGHT * points.length];

        for(int index = 0; index < points.length; index++) {
            coordinates[WEIGHT * index + 0] = gRect.getX() + points[index].x * gRect.getWidth();
            coordinates[WEIGHT * index + 1] = gRect.getY() + points[index].y * gRect.getHeight();
        }

        return coordinates;
    }

    /**
     *
     * @param coordinates 小窗口坐标系，其中点的坐标值为(0-1)之间的浮点数
     * @param gRect 小窗口在全局坐标系中的区域
     */
    public float[] mapCoordinates(float[] coordinates, MTAreaF gRect) {
        // A full-area rect returns the same array, not a copy. With an odd length, the last slot
        // of the new array stays 0.
        if(coordinates == null || coordinates.length <= 0) return null;

        if(gRect.isFullArea()) {
            return coordinates;
        }

        float[] mappingCoordinates = new float[coordinates.length];

        for(int index = 0; index < coordinates.length / 2; index++) {
            mappingCoordinates[2 * index + 0] = gRect.getX() + coordinates[2 * index + 0] * gRect.getWidth();
            mappingCoordinates[2 * index + 1] = gRect.getY() + coordinates[2 * index + 1]  * gRect.getHeight();
        }

        return mappingCoordinates;
    }

    /**
     * @param coordinate 小窗口坐标系，其中点的坐标值为(0-1)之间的浮点数
     * @param gRect 小窗口在全局坐标系中的区域
     */
    public PointF mapPoint(PointF coordinate, MTAreaF gRect) {
        // Same mapping for one point: x = gRect.x + u * width, y = gRect.y + v * height.
        float x = gRect.getX() + coordinate.x * gRect.getWidth();
        float y = gRect.getY() + coordinate.y * gRect.getHeight();

        return new PointF(x, y);
    }

    /**
     * Static counters shared by every instance; each next call returns the current value and then
     * increments it, so the first result is 0.
     */
    private static int idCounterA = 0;
    private static int idCounterB = 0;

    /**
     * Both methods are static synchronized, so they share the class lock and each counter's read
     * and increment is atomic.
     */
    public synchronized static int nextIdA() {
        return idCounterA++;
    }

    public synchronized static int nextIdB() {
        return idCounterB++;
    }

    /**
     * Inner (non-static) class, so creating it needs an MTCocos2dxRender instance; loadConfig sets
     * both fields explicitly instead of relying on the mirror default.
     */
    public class MTCocos2dxLayerInfo {
        public int layerId = 0;
        public boolean layerMirror = true;
    }

    /**
     * Listener given to the renderer: most calls are forwarded to the weakly held primary
     * listener, drawFrame also fans out to the observer list, and some flags for sensor, texture
     * and system data are answered here.
     */
    public class MTCocos2dxRenderListenerEx implements MTCocos2dxRenderListener {
        @Override
        public int drawFrame(int msgId, int msgValue, String msgDesc) {
            MTCocos2dxRenderListener renderListener = null;

            if(listenerRef != null) {
                renderListener = listenerRef.get();
            }

            MTLog.i(TAG, "onRunStatusNotify msgId:" + msgId + " , msgValue:" + msgValue
                    + ", msgDesc:" + msgDesc);

            // Renderer state 3 marks the games as running (gameState RUNNING).
            if (msgId == 3) {
               gameState = MTRunState.RUNNING;
            }

            int ret = 0;

            // Only the primary listener's result goes back to the renderer; observer results are
            // ignored.
            if(renderListener != null) {
                ret = renderListener.drawFrame(msgId, msgValue, msgDesc);
            }

            //notify to the other observers.
            synchronized (listeners) {
                MTCocos2dxRenderListener listener;
                // Observers are called while the list's lock is held, so add and remove calls from
                // other threads wait until the loop ends.
                for(int index = 0; index < listeners.size(); index++) {
                    listener = listeners.get(index);
                    if(listener != null) {
                        listener.drawFrame(msgId, msgValue, msgDesc);
                    }
                }
            }

            return ret;
        }

        /**
         * Returns null when the primary listener is gone.
         */
        @Override
        public float[] getLandmarks(int flags) {
            MTCocos2dxRenderListener renderListener = null;

            if(listenerRef != null) {
                renderListener = listenerRef.get();
            }

            LogDebug.i(TAG, "onGetFacePoints flags:" + flags);

            return renderListener != null ? renderListener.getLandmarks(flags) : null;
        }

        @Override
        public MTFaceInfo getFaceInfo(int flags) {
            MTCocos2dxRenderListener renderListener = null;

            if(listenerRef != null) {
                renderListener = listenerRef.get();
            }

            LogDebug.i(TAG, "onGetFaceInfo flags:" + flags);

            return renderListener != null ? renderListener.getFaceInfo(flags) : null;
        }

        /**
         * Answers from Cocos2dxHelper: flag 2 gives gyroscope values, 1 accelerometer and 8
         * rotation vector; any other flag gives null.
         */
        @Override
        public float[] getContour(int flags) {
            LogDebug.i(TAG, "onGetSensorValues flags:" + flags);
            float[] values = null;

            switch (flags) {
                case 2:
                    values = Cocos2dxHelper.getGyroscopeValues();
                    break;
                case 1:
                    values = Cocos2dxHelper.getAccelerometerValues();
                    break;
                case 8:
                    values = Cocos2dxHelper.getRotationVectorValues();
                    break;
                default:
                    break;
            }

            return values;
        }

        /**
         * Each entry goes at the texture's own list index, and JSONArray pads gaps with null. If
         * only the third of three textures has a frame, texList is [null, null, {...}]. Returns
         * null if the JSON fails.
         */
        private String buildTextureList() {
            String jsonString = null;

            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray texList = new JSONArray();

                for (int index = 0; index < inputSurfaceTextures.size(); index++) {
                    MTSurfaceTextureEx renderTexture = inputSurfaceTextures.get(index);

                    if (renderTexture != null && renderTexture.isFirstFrameAvailable()) {
                        JSONObject jo = new JSONObject();
                        jo.putOpt("texId", renderTexture.getTextureId());
                        jo.putOpt("width", renderTexture.getTextureSize().getWidth());
                        jo.putOpt("height", renderTexture.getTextureSize().getHeight());
                        texList.put(index, jo);
                    }
                }

                jsonObject.putOpt("texList", texList);
                jsonString = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonString;
        }

        private String buildSystemInfo() {
            String strInfo = null;

            try {
                // A separate MTSystemInfo is filled from the instance returned by getInstance, and
                // only that separate object gets the listener's render size. Any exception yields
                // null.
                MTSystemInfo sysInfo = MTSystemInfo.getInstance(contextRef.get());

                if (sysInfo != null) {
                    MTSystemInfo info = new MTSystemInfo();
                    info.set(sysInfo);

                    MTCocos2dxRenderListener renderListener = null;

                    if (listenerRef != null) {
                        renderListener = listenerRef.get();
                    }

                    if (renderListener != null) {
                        info.resolution.set(renderListener.getRenderSize());
                    }

                    strInfo = MTSystemInfo.serialInfo(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return strInfo;
        }

        @Override
        public String readText(String text, int flags) {
            MTCocos2dxRenderListener renderListener = null;

            if(listenerRef != null) {
                renderListener = listenerRef.get();
            }

            MTLog.i(TAG, "OnCommonNotify strMsg:" + text + " , flags:" + flags);

            // Flags 48 and 64 are answered here and ignore text; other flags go to the primary
            // listener, or null if it is gone.
            switch(flags) {
                case 48:
                    return buildTextureList();
                case 64:
                    return buildSystemInfo();
                default: break;
            }

            return renderListener != null ? renderListener.readText(text, flags) : null;
        }

        @Override
        public MTSize getRenderSize() {
            MTCocos2dxRenderListener renderListener = null;

            if(listenerRef != null) {
                renderListener = listenerRef.get();
            }

            // Null when the primary listener is gone; onTouchEvent does not use this path.
            return renderListener != null ? renderListener.getRenderSize() : null;
        }

        @Override
        public int loadTexture(String path, int id) {
            MTCocos2dxRenderListener renderListener = null;

            if(listenerRef != null) {
                renderListener = listenerRef.get();
            }

            // Returns 0 when no primary listener is available.
            return renderListener != null ? renderListener.loadTexture(path, id) : 0;
        }

        /**
         * Not an interface override: it writes nanoseconds straight into the shared static, unlike
         * the outer float version that converts seconds, and applies from the next run or resume.
         */
        public void setAnimationInterval(long pts) {
            MTCocos2dxRender.animationInterval = pts;
            MTLog.i(TAG, "listener setAnimationInterval:" + animationInterval);
        }
    }
}
