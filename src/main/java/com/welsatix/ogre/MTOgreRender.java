/*
 * Drives an Ogre engine from a dedicated handler thread for an Android app, exposing lifecycle
 * calls (init, run, pause, resume, stop), render-window management tied to SurfaceTextures, frame
 * drawing and touch forwarding. Public methods run on the caller's thread, check their
 * preconditions and update the caller-side state there, then pass the engine work as Runnables to
 * the handler thread through runSyncTask or queueEvent; the private onHandle* methods are those
 * thread-side halves. In asynchronous mode an MTExecutor task posts MSG_DRAW_FRAME to the handler,
 * and onHandleMessage turns each message into one rendered frame. In synchronous mode the caller
 * drives frames itself through drawFrame. Engine notifications and errors reach the optional upper
 * listener through onNotify and onHandleError, and initRender must succeed before the run, window
 * and pause/resume calls can reach a live engine.
 */
package com.welsatix.ogre;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.welsatix.base.MTWeakRef;
import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.thread.MTExecutor;
import com.welsatix.thread.MTThreadHandler;
import com.welsatix.utils.MTArea;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTRunState;
import com.welsatix.utils.MTSize;
import com.welsatix.view.MTSurfaceTextureEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.MTMotionInfo;

@SuppressLint("NewApi")
public class MTOgreRender extends MTThreadHandler implements MTOgreBaseListener, MTThreadHandler.HandleMessageListener{
    private static final String TAG = "MTOgreRender";
    private static final int OGRE_FRAMERATE = 15;

    public interface MTOgreRenderStatListen {
        void onStat(long costTime);
    }

    /**
     * Caller-side lifecycle state, written by the public methods; handleAction, handleActionMove
     * and onHandleDrawFrame only act while it is RUNNING.
     */
    private int m_RunState = MTRunState.NONE;
    /**
     * Engine-side state, written on the handler thread: CREATED after init, RUNNING on engine
     * notification 3 or after a resume, PAUSE and STOP from their handlers; isRunning needs both
     * this and m_RunState to be running.
     */
    private int m_GamesRunState = MTRunState.NONE;


    private static final int MSG_NONE = 0;
    private static final int MSG_INIT_RENDER = 1;
    private static final int MSG_STOP_RENDER = 2;
    private static final int MSG_RUN_GAMES = 3;
    private static final int MSG_STOP_GAMES = 4;
    private static final int MSG_PAUSE_GAMES = 5;
    private static final int MSG_RESUME_GAMES = 6;
    /**
     * The only message id that onHandleMessage acts on; any other id is logged and ignored.
     */
    private static final int MSG_DRAW_FRAME = 7;
    private static final int MSG_RENDER_SCRIPT = 8;


    /**
     * Set by runRender; when true the engine draws only through drawFrame, when false
     * onHandleRunGames and onHandleResumeGames start the executor-driven draw loop.
     */
    private boolean mIsSync  =false;
    private boolean mIsLog = false;

    private MTOgreEngine mOgreEngine;

    private MTArea mEngineRegion;
    private ArrayList<MTOgreBaseLayer> mLayerList = new ArrayList<MTOgreBaseLayer>();

    private static int mLayerIndex = 0;

    private static int mRenderWindowIndex = 0;

    private MTOgreRenderTouch m_touch = null;

    private MTOgreRenderStatListen m_statListen = null;

    /**
     * Assigned on the caller thread in initRender but read from the executor's draw task, so
     * volatile makes that write visible across threads.
     */
    private volatile Handler mHandler;

    private MTOgreBaseListener mOgreRenderListener = null;

    /**
     * A reference that returns null yields -21 from initRender and onHandleRunGames instead of a
     * crash.
     */
    private MTWeakRef<Context> mWeakContext;



    // frame period in nanoseconds
    private static long sAnimationInterval = 66666666L;

    /**
     * Created in onHandleInitRender with the arguments 3 and 1; in async mode it posts draw
     * messages at the period sAnimationInterval (66666666 ns, which is 1,000,000,000 / 15
     * truncated, so 15 frames per second).
     */
    private MTExecutor mExecutor;

    /**
     * A CopyOnWriteArrayList, so the handler thread can iterate it while the caller thread adds or
     * removes windows without a ConcurrentModificationException; each loop works on a snapshot.
     */
    private List<MTOgreRenderWindow> mRenderWindows;



    public MTOgreRender(Context context)
    {
        mWeakContext = new MTWeakRef<>(context);
        mRenderWindows = new CopyOnWriteArrayList<>();
    }

    public void setStatListen(MTOgreRenderStatListen listen) {
        m_statListen = listen;
    }

    @Override
    public void release() {
        super.release();
    }


    public int initRender(boolean isLog)
    {
        MTLog.i(TAG, "initRender entry, version:1.0.5.015");

        Context context = mWeakContext.getRef();
        if (context == null) {
            return -21;
        }

        // begin starts the handler thread; any nonzero result is returned as is, before a handler
        // exists.
        int ret = super.begin();
        if(ret != 0) return ret;

        mIsLog = isLog;

        mHandler = getHandler();
        // Without a handler no task can be posted and no draw messages can be sent, so init stops
        // here with -16.
        if(mHandler == null) return -16;

        super.setHandleMessageListener(this);

        long startTime = System.currentTimeMillis();

        // Failures inside the task, including -20 when an engine already exists, reach only the
        // listener through onHandleError; initRender still returns 0.
        runSyncTask(new Runnable() {
            @Override
            public void run() {

                int ret = onHandleInitRender();
                if(ret != 0)
                {
                    onHandleError(ret, "init ogre render failed");
                }
            }
        });

        // Touch handling is created only after init, so the touch methods below do nothing, or
        // report disabled, until initRender succeeds.
        m_touch = new MTOgreRenderTouch(this);

        // Set after the task ran, so it replaces the CREATED state that onHandleInitRender sets.
        m_RunState = MTRunState.INIT;
        MTLog.i(TAG, "initRender end, time:" + (System.currentTimeMillis() - startTime));
        return 0;
    }

    public void setOgreRenderListener(MTOgreBaseListener listener)
    {
        mOgreRenderListener = listener;

    }

    public int stopRender()
    {
        // 释放所有的资源
        MTLog.i(TAG, "stopRender entry, m_RunState:" + m_RunState);
        // A second stop, after m_RunState has become STOP, returns -21 without touching any
        // resources.
        if(MTRunState.isStop(m_RunState))
        {
            return -21;
        }

        // Layers are stopped and released on the caller thread before the engine teardown is
        // queued, so no layer is still running when the engine is released.
        if(mLayerList != null)
        {
            Iterator<MTOgreBaseLayer> it = mLayerList.iterator();
            while(it.hasNext())
            {
                MTOgreBaseLayer layer = it.next();
                layer.stop();
                layer.release();
            }

            mLayerList.clear();
            mLayerList = null;
        }

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                onHandleStopRender();
            }
        });

        MTLog.i(TAG, "stopRender end");
        return 0;
    }

    /**
     * Returns null when the texture, its SurfaceTexture or the created Surface is missing; on
     * success the window is in mRenderWindows before the engine is told about it.
     */
    private MTOgreRenderWindow addRenderWindow(MTSurfaceTextureEx texture) {
        if (texture == null || texture.getSurfaceTexture() == null)
        {
            return null;
        }

        // Window size comes from the texture's reported size, for example a 1280x720 texture gives
        // a 1280x720 window.
        MTOgreRenderWindow renderWindow = new MTOgreRenderWindow(texture.getTextureSize().getWidth(), texture.getTextureSize().getHeight(), texture.getSurfaceTexture());

        if(renderWindow.getSurface() == null)
        {
            MTLog.e(TAG, "addRenderWindow create surface err:");
            // Releases the half-built window so a failed Surface creation does not leak it; it is
            // never added to the list.
            renderWindow.release();
            return null;
        }

        mRenderWindows.add(renderWindow);

        return renderWindow;
    }

    public MTOgreRenderWindow createRenderWindow(MTSurfaceTextureEx texture) {
        final MTOgreRenderWindow renderWindow = addRenderWindow(texture);
        if (renderWindow == null) {
            return null;
        }

        // The engine-side creation runs on the handler thread; its failure is reported only to the
        // listener, and the window is still returned and stays in the list.
        runSyncTask(new Runnable() {
            @Override
            public void run() {

                int ret = onHandleCreateRenderWindow(renderWindow);
                if(ret != 0)
                {
                    onHandleError(ret, "init run games failed");
                }
            }
        });

        return renderWindow;
    }

    public void destroyRenderWindow(final MTOgreRenderWindow renderWindow) {
        if (renderWindow == null) {
            return;
        }

        // The engine destroys the window first; only then is it removed from the list and
        // released, so the engine no longer draws to a Surface that is being released.
        runSyncTask(new Runnable() {
            @Override
            public void run() {

                int ret = onHandleDestroyRenderWindow(renderWindow);
                if(ret != 0)
                {
                    onHandleError(ret, "init run games failed");
                }
            }
        });

        mRenderWindows.remove(renderWindow);

        renderWindow.release();
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and removals.
     */
    public List<MTOgreRenderWindow> getmRenderWindows() {
        return mRenderWindows;
    }

    /**
     * Always uses runSyncTask but does not change mIsSync, so whether the draw loop starts depends
     * on the last value set by runRender, false at start.
     */
    public MTOgreRenderWindow runSyncRender(final String startupScript, MTSurfaceTextureEx  texture) {
        if (texture == null) {
            MTLog.e(TAG, "runGames invalid surfacetexture or startupScirpt");
            return null;
        }

        MTLog.i(TAG, "runGames entry, startupScript:" + startupScript);

        final MTOgreRenderWindow renderWindow = addRenderWindow(texture);
        if (renderWindow == null) {
            return null;
        }

        runSyncTask(new Runnable() {
            @Override
            public void run() {

                int ret = onHandleRunGames(startupScript, renderWindow);
                if(ret != 0)
                {
                    onHandleError(ret, "handle run games failed");
                }
            }
        });

        // Touches are forwarded only in this state.
        m_RunState = MTRunState.RUNNING;

        return renderWindow;
    }

    // 首先添加 资源surfaceTexture
    // 其次创建返回 MTOgreRenderWindow

    public MTOgreRenderWindow runRender(final String startupScript, MTSurfaceTextureEx texture, boolean isSync)
    {
        if (texture == null) {
            MTLog.e(TAG, "runGames invalid surfacetexture or startupScirpt");
            return null;
        }

        MTLog.i(TAG, "runGames entry, startupScript:" + startupScript);

        // The window is added before the run task is queued, so in async mode onHandleRunGames
        // finds it already registered.
        final MTOgreRenderWindow renderWindow = addRenderWindow(texture);
        if (renderWindow == null) {
            return null;
        }

        mIsSync = isSync;

        Runnable task = new Runnable() {
            @Override
            public void run() {

                int ret = onHandleRunGames(startupScript, renderWindow);
                if(ret != 0)
                {
                    onHandleError(ret, "handle run games failed");
                }
            }
        };

        // The same flag picks the dispatch here and later decides in onHandleRunGames whether the
        // periodic draw task is started.
        if(mIsSync)
        {
            runSyncTask(task);
        }
        else
        {
            queueEvent(task);
        }

        // Set at once even in async mode, before the queued task has run or reported an error.
        m_RunState = MTRunState.RUNNING;

        return renderWindow;
    }

    /**
     * Uses the first window already in mRenderWindows; if none exists the task fails with -21,
     * reported to the listener, while this method still returns 0.
     */
    public int runRender(final String startupScript, boolean isSync)
    {
        MTLog.i(TAG, "runGames entry, startupScript:" + startupScript);

        mIsSync = isSync;

        Runnable task = new Runnable() {
            @Override
            public void run() {

                int ret = onHandleRunGames(startupScript);
                if(ret != 0)
                {
                    onHandleError(ret, "handle run games failed");
                }
            }
        };

        if(mIsSync)
        {
            runSyncTask(task);
        }
        else
        {
            queueEvent(task);
        }

        m_RunState = MTRunState.RUNNING;

        return 0;
    }


    public int pauseRender()
    {
        MTLog.i(TAG, "pauseRender entry");

        // Pausing needs at least one window with a Surface; with an empty list or only
        // Surface-less windows it returns -21 and changes no state.
        int ret = validRenderWindows();
        if (ret != 0) {
            return ret;
        }

        // State is set to PAUSE before the task runs, so touch input stops at once.
        m_RunState = MTRunState.PAUSE;

        runSyncTask(new Runnable() {
            @Override
            public void run() {

                int ret = onHandlePauseGames();
                if(ret != 0)
                {
                    onHandleError(ret, "init pause games failed");
                }
            }
        });

        MTLog.i(TAG, "pauseRender end");

        return 0;
    }

    /**
     * Matches by reference identity of the SurfaceTexture, not by equals; returns null when no
     * window holds it.
     */
    private MTOgreRenderWindow getWindowFromSurfaceTexture(SurfaceTexture surface) {
        if (mRenderWindows.size() > 0) {
            for (MTOgreRenderWindow renderWindow : mRenderWindows) {
                if (surface == renderWindow.getSurfaceTexture()) {
                    return renderWindow;
                }
            }
        }

        return null;
    }

    /**
     * Returns 0 once the window is found, even if the engine later fails to reset it; that failure
     * reaches only the listener.
     */
    public int enableRenderWindow(MTSurfaceTextureEx  texture)
    {
        final MTOgreRenderWindow window = getWindowFromSurfaceTexture(texture.getSurfaceTexture());
        int ret = 0;
        if (window == null) {
            // The code is set from the lookup; no engine task is queued without a window.
            ret = -262146;
            MTLog.e(TAG, "window null enableRenderWindow fail");
            return ret;
        }

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                // Checked on the handler thread because stopRender may have cleared the engine
                // after the window was found.
                if (mOgreEngine == null) {
                    onHandleError(-262146, "init pause games failed");
                    return;
                }

                int ret = mOgreEngine.resetRenderWindow(window);
                MTLog.i(TAG, "resetRenderWindow enter " + window.hashCode() + " res " + ret);
                if(ret != 0)
                {
                    onHandleError(ret, "init pause games failed");
                }
            }
        });

        return ret;
    }

    public int disableRenderWindow(MTSurfaceTextureEx  texture)
    {
        // Same lookup and error path as enableRenderWindow, but asks the engine to disable the
        // window instead of resetting it.
        final MTOgreRenderWindow window = getWindowFromSurfaceTexture(texture.getSurfaceTexture());
        int ret = 0;
        if (window == null) {
            ret = -262146;
            MTLog.e(TAG, "window null disableRenderWindow fail");
            return ret;
        }

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                if (mOgreEngine == null) {
                    onHandleError(-262146, "init pause games failed");
                    return;
                }

                int ret = mOgreEngine.disableRenderWindow(window);
                MTLog.i(TAG, "disableRenderWindow enter " + window.hashCode() + " res " + ret);
                if(ret != 0)
                {
                    onHandleError(ret, "init pause games failed");
                }
            }
        });

        return ret;
    }

    /**
     * Stricter than validRenderWindows: returns 0 only if the list is non-empty and every window
     * has a Surface; one window without a Surface gives -21.
     */
    private int invalidRenderWindows() {
        if (mRenderWindows.size() <= 0) {
            return -21;
        }

        for (MTOgreRenderWindow renderWindow : mRenderWindows)
        {
            if (renderWindow.getSurface() == null)
            {
                return -21;
            }
        }

        return 0;
    }

    /**
     * Returns 0 as soon as any window has a Surface; an empty list or all Surface-less windows
     * gives -21.
     */
    private int validRenderWindows() {
        for (MTOgreRenderWindow renderWindow : mRenderWindows) {
            if (renderWindow.getSurface() != null) {
                return 0;
            }
        }

        return -21;
    }

    public int resumeRender()
    {
        MTLog.i(TAG, "resumeRender entry");

        // Resuming requires every window to have a Surface, since onHandleResumeGames resets each
        // one and stops at the first failure.
        int ret = invalidRenderWindows();
        if(ret != 0) {
            return ret;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {

                int ret = onHandleResumeGames();
                if(ret != 0)
                {
                    onHandleError(ret, "init resume games failed");
                }
            }
        };

        if(mIsSync)
        {
            runSyncTask(task);
        }
        else
        {
            queueEvent(task);
        }

        // Set regardless of the task's outcome; in async mode this happens before the task has
        // run.
        m_RunState = MTRunState.RUNNING;

        MTLog.i(TAG, "resumeRender end");

        return 0;
    }

    /**
     * Used in sync mode to render one frame with the caller's time value; the return is always 0,
     * and render failures reach the listener.
     */
    public int drawFrame(final long time) {
        MTLog.i(TAG, "drawFrame time:" +time);
        runSyncTask(new Runnable() {
            @Override
            public void run() {

                int ret = onHandleDrawFrame(time);
                if (ret != 0) {
                    onHandleError(ret, "drawFrame games failed");
                }
            }
        });

        return 0;
    }

    public boolean isRunning()
    {
        return MTRunState.isRunning(m_RunState) && MTRunState.isRunning(m_GamesRunState);
    }

    public boolean isPausing()
    {
        // True only when the engine side reports PAUSE and an engine still exists, so after stop
        // it is false.
        return MTRunState.isPause(m_GamesRunState) && mOgreEngine != null;
    }

    /**
     * Needs a created engine; a null layer is ignored and still returns 0.
     */
    public int addBaseLayer(MTOgreBaseLayer layer)
    {
        if(mOgreEngine == null)
        {
            return -21;
        }

        if(layer != null)
        {
            mLayerList.add(layer);
        }

        return 0;
    }

    /**
     * Removes the layer and also stops and releases it, so the caller must not reuse it
     * afterwards.
     */
    public int delBaseLayer(MTOgreBaseLayer layer)
    {
        if(mOgreEngine == null)
        {
            return -21;
        }

        if(layer != null)
        {
            mLayerList.remove(layer);
            layer.stop();
            layer.release();
        }

        return 0;
    }


    /////////////////////////////////////////////////////////////////////////////////
    ////////internal functions
    ////////////////////////////////////////////////////////////////////////////////

    private  int onHandleInitRender()
    {
        // Guards against a second init; the existing engine and executor are kept and -20 is
        // returned.
        if(mOgreEngine != null)
        {
            return -20;
        }

        MTLog.i(TAG, "onHandleInitRender entry");
        // The engine is created before the executor; if executor init fails the engine stays but
        // both states remain unchanged instead of becoming CREATED.
        mOgreEngine = new MTOgreEngine();

        // 扩展任务 逻辑
        mExecutor = new MTExecutor(3, 1);

        // 这里初始化mExecutor
        int ret = mExecutor.init();
        if(ret != 0)
        {
            MTLog.e(TAG, "new MTExecutor err:" + ret);
        }
        else
        {
            m_RunState = MTRunState.CREATED;
            m_GamesRunState = MTRunState.CREATED;
        }

        return ret;
    }

    private int onHandleStopRender()
    {
        MTLog.i(TAG, "onHandleStopRender entry");

        // Marked STOP first so isRunning and isPausing reflect the teardown while it proceeds.
        m_GamesRunState = MTRunState.STOP;

        if(mLayerList != null)
        {
            mLayerList.clear();
            mLayerList = null;
        }

        if (mHandler != null)
        {
            // Passing null removes every pending callback and message, including queued
            // MSG_DRAW_FRAME, so no frame is handled after the engine is released.
            mHandler.removeCallbacksAndMessages(null);
        }

        // The executor's draw task is cancelled before the engine goes, so no new draw message is
        // posted for a released engine.
        if (mExecutor != null)
        {
            mExecutor.unScheduleAllTask();
            mExecutor.release();

            mExecutor = null;
        }

        if (mOgreEngine != null) {
            // done is called before release, and the windows are released only after the engine,
            // so the engine stops using their Surfaces first.
            mOgreEngine.done();

            mOgreEngine.release();
            mOgreEngine = null;
        }

        for (MTOgreRenderWindow renderWindow : mRenderWindows) {
            renderWindow.release();
        }
        mRenderWindows.clear();



        m_RunState = MTRunState.STOP;

        MTLog.i(TAG, "onHandleStopRender end");

        return 0;
    }

    private int onHandleRunGames(String startupScript, MTOgreRenderWindow renderWindow) {
        // Returns -19 when the engine or the window or its Surface is missing, and -21 when the
        // context is gone, before any engine call.
        int ret = -19;
        if(mOgreEngine == null || renderWindow == null || renderWindow.getSurface() == null)
        {
            return ret;
        }

        Context context = mWeakContext.getRef();
        if (context == null) {
            return -21;
        }

        MTLog.i(TAG, "onHandleRunGames entry");

        AssetManager assets = context.getAssets();

        // 首先Init,
        ret = mOgreEngine.init(startupScript, assets, renderWindow, this, mIsLog);
        if(ret != 0)
        {
            MTLog.e(TAG, "handleRunGames err:" + ret);
        }
        else if(!mIsSync)
        {
            // 如果不是同步调用，则需要扩展任务，异步调用了
            mExecutor.setTaskPeriod(sAnimationInterval);
            // The task removes any pending MSG_DRAW_FRAME before sending a new one, so this path
            // keeps at most one draw message waiting on the handler.
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if(mHandler != null)
                    {
                       mHandler.removeMessages(MSG_DRAW_FRAME);
                       mHandler.sendMessage(mHandler.obtainMessage(MSG_DRAW_FRAME));
                    }
                }
            });

        }

        MTLog.i(TAG, "onHandleRunGames end, mGamesIndex:");
        return ret;
    }

    private int onHandleRunGames(String startupScript) {
        if (mRenderWindows.size() <= 0) {
            return -21;
        }

        return onHandleRunGames(startupScript, mRenderWindows.get(0));
    }

    private int onHandleCreateRenderWindow(MTOgreRenderWindow renderWindow) {
        int ret = -19;
        // renderWindow is not null-checked here; callers only pass windows that addRenderWindow
        // returned.
        if(mOgreEngine == null || renderWindow.getSurface() == null)
        {
            return ret;
        }

        MTLog.i(TAG, "onHandleCreateRenderWindow entry");

        ret = mOgreEngine.createRenderWindow(renderWindow);
        return ret;
    }

    private int onHandleDestroyRenderWindow(MTOgreRenderWindow renderWindow) {
        int ret = -19;
        if(mOgreEngine == null || renderWindow.getSurface() == null)
        {
            return ret;
        }

        MTLog.i(TAG, "onHandleDestroyRenderWindow entry");

        ret = mOgreEngine.destroyRenderWindow(renderWindow);
        return ret;
    }

    private int onHandlePauseGames()
    {
        // Set before any cleanup, so isRunning turns false at once on the handler thread.
        m_GamesRunState = MTRunState.PAUSE;

        MTLog.i(TAG, "onHandlePauseGames entry");

        if (mExecutor != null)
        {
            // Stopping the executor and clearing the handler ends the async draw loop;
            // onHandleResumeGames starts it again.
            mExecutor.unScheduleAllTask();
        }

        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
        }

        if(mOgreEngine != null)
        {
            mOgreEngine.pause();
        }

        // Each window drops its SurfaceTexture while paused; resumeRender later needs every window
        // to have a Surface again.
        for (MTOgreRenderWindow renderWindow : mRenderWindows) {
            renderWindow.setSurfaceTexture((SurfaceTexture) null);
        }

        return 0;
    }

    private int onHandleResumeGames() {
        int ret = 0;

        // Resuming an already running engine returns 0 without resetting windows or starting a
        // second draw task.
        if (MTRunState.isRunning(m_GamesRunState)) {
            return ret;
        }

        if (mOgreEngine == null) {
            return -21;
        }

        MTLog.i(TAG, "onHandleResumeGames entry");
        // Every window is reset before the engine resumes; the first failure is returned at once,
        // leaving the engine paused and m_GamesRunState unchanged.
        for (MTOgreRenderWindow window : mRenderWindows) {
            ret = mOgreEngine.resetRenderWindow(window);
            if (ret != 0) {
                return ret;
            }
        }

        mOgreEngine.resume();

        if (!mIsSync) {
            mExecutor.setTaskPeriod(sAnimationInterval);
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_DRAW_FRAME);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_DRAW_FRAME));
                    }
                }
            });
        }

        // Only set after a full resume, so a failed reset leaves isRunning false.
        m_GamesRunState = MTRunState.RUNNING;

        return 0;
    }

    private int onHandleDrawFrame(long time)
    {
        int ret = 0;

        if(mOgreEngine == null) {
           return -21;
        }

        // Without a RUNNING caller state or any window nothing is drawn and 0 is returned, so
        // frames arriving while paused are silently skipped.
        if(MTRunState.isRunning(m_RunState) && mRenderWindows.size() > 0) {
            long startTime = System.currentTimeMillis();
            ret = mOgreEngine.renderOneFrame(time);
            // The reported cost is the wall-clock milliseconds of renderOneFrame only, for example
            // 12 if rendering took 12 ms.
            if (m_statListen != null) {
                m_statListen.onStat(System.currentTimeMillis() - startTime);
            }
        }

        return ret;
    }

    @Override
    public int onHandleMessage(Message msg) {
        int ret = 0;
        switch (msg.what)
        {
            case MSG_DRAW_FRAME:
            {
                // Draw messages carry no time, so -1 is passed to the engine.
                ret = onHandleDrawFrame(-1);
                if(ret != 0 )
                {
                    // 进入ogreRender的异常处理流程
                    onHandleError(ret, "on Handle Draw Frame failed");
                }
                break;
            }

            default:
            {
                MTLog.i(TAG, "onHandleMessage unkown, msg.what:" + msg.what);
                break;
            }
        }

        // Always 0; render failures are reported through onHandleError instead.
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 错误处理流程
    //////////////////////////////////////////////////////////////////////////////

    private int onHandleError(int value, String desc) {
        MTLog.e(TAG, "notify error, value:" + value +", desc:" + desc);

        if (mOgreRenderListener != null) {
            // Errors go to the upper listener as message id 4096 with the error code as value;
            // with no listener they are only logged and 0 is returned.
            return mOgreRenderListener.onNotify(4096, value, desc);
        }

        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //@@  MTOgreBaseListener
    ///////////////////////////////////////////////////////////////////////////////
	@Override
    public int onNotify(int msgId, int msgValue, String msgDesc)
    {
		MTLog.i(TAG, "onNotify msgId:" + msgId + " , msgValue:" + msgValue + ", msgDesc:"+msgDesc);

        // Message id 3 from the engine marks the games as RUNNING.
        if (msgId == 3) {
            // Only id 3 changes local state here; every notification is still forwarded unchanged.
            m_GamesRunState = MTRunState.RUNNING;
        }

		// 回调最上层
		if(mOgreRenderListener != null)
	    {
			return mOgreRenderListener.onNotify(msgId, msgValue, msgDesc);
	    }
		
        return 0;
    }
	
	@Override
    public String onRequireMessage(String needMessage, int flags)
    {
        // With no listener the engine gets an empty string back.
        String reMsg = "";

        MTLog.i(TAG, "onRequireMessage:" + needMessage + ", flags:" + flags);

        if(mOgreRenderListener != null)
        {
            reMsg = mOgreRenderListener.onRequireMessage(needMessage, flags);
        }

        MTLog.i(TAG, "onRequireMessage end, reMsg:" + reMsg);
        return reMsg;
    }
	
	
    //////////////////////////////////////////////////////////////////////////////////////
    //@@ ogreRenderHandleTouch 定位
    /////////////////////////////////////////////////////////////////////////////////////
	public void handleAction(int action, int index, float xValue, float yValue) {
		// Touches are forwarded only while RUNNING; paused or stopped input is dropped.
		if (MTRunState.isRunning(m_RunState)) {
			// The engine's touch entry points are static, so this instance only decides by its own
			// state whether input is forwarded.
			MTOgreEngine.handleAction(action, index, xValue, yValue);
		}
    }
	
	public void handleActionMove(int action, int[] index, float[] xValue, float[] yValue) {
		if (MTRunState.isRunning(m_RunState)) {
			MTOgreEngine.handleActionMove(action, index, xValue, yValue);
		}
    }

    public boolean onTouchEvent(MotionEvent event, MTMotionInfo info, MTSize viewSize, MTSize renderSize)
    {
        if (m_touch != null)
        {
            // Only the render size is split into width and height; the view size is passed on as
            // an MTSize.
            return m_touch.onTouchEvent(event, info, viewSize, renderSize.getWidth(), renderSize.getHeight());
        }

        // Before initRender creates the touch handler, events are reported as consumed without
        // being forwarded.
        return true;
    }

    public void setTouchEnalbe(boolean isEnable)
    {
        if(m_touch != null)
        {
            m_touch.setEnalbe(isEnable);
        }
    }
    
    public boolean IsTouchEnable()
    {
    	// Reports false before initRender has created the touch handler.
    	return (m_touch != null)? m_touch.IsEnable() : false;
    }

    public void setScaleMode(int mode) {
        if(m_touch != null)
        {
            m_touch.setScaleMode(mode);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //@@ tool
    /////////////////////////////////////////////////////////////////////////////////////
    public static String getVersion()
    {
        return MTOgreEngine.getVersion();
    }
    
    public static synchronized int getLayerIndex()
    {
    	// Returns the value before incrementing, so the first call gives 0, then 1; synchronized
    	// keeps two threads from getting the same index.
    	return mLayerIndex ++;
    }
    public static synchronized int getRenderWindowIndex()
    {
    	// Same post-increment counter as getLayerIndex but separate, so layer and window indexes
    	// count independently from 0.
    	return mRenderWindowIndex ++;
    }

}
