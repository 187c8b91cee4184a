/*
 * Owns the thread, started in the constructor through BaseThreadEx, on which EGL setup, frame
 * rendering and teardown are queued as events. initGdx queues creation of the EGL and application
 * objects and reports the outcome through the manager listener with command 1. Each
 * requestRender(true) draws one frame: every registered GLTFContext is updated with the frame
 * delta and rendered with that update's result, between beginRender and endRender. RDGdxRender
 * closures share the contexts list, so every access to it is synchronized on the list.
 */
package net.melraro.gdxImpl;

import android.content.Context;

import androidx.annotation.RequiresApi;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.nativecore.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

public class RDGdxRenderManager extends BaseThreadEx {
    private static final String TAG = "RDGdxRenderManager";

    private static final int EVENT_INIT = 0;
    private static final int EVENT_RENDER = 1;
    private static final int EVENT_RELEASE = 2;

    private AndroidEGLImpl eglImpl = null;
    private AndroidApplicationImpl appImpl = null;

    private ArrayList<GLTFContext> contexts = new ArrayList<GLTFContext>();
    private RDGdxNotify.LibGdxManagerListen managerListener = null;

    private boolean loading = false;



    static {
        try {
            // Loads the RenderEngine native library once per class load, before any manager is
            // built; a caught Exception is only logged.
            System.loadLibrary("RenderEngine");
        } catch (Exception e) {
            LogDebug.e("error", "loadLibrary RenderEngine failed");
        }
    }

    public RDGdxRenderManager() {
        super.start();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public RDGdxNotify.LibGdxManagerListen getManagerListener() {
        return managerListener;
    }

    public void addContext(GLTFContext context) {
        synchronized (contexts) {
            contexts.add(context);
        }
    }

    /**
     * Removes only the first context that is equal to the argument. The break ends the loop right
     * after the removal, so the iteration never continues over the changed list.
     */
    public void removeContext(GLTFContext context) {
        synchronized (contexts) {
            for (GLTFContext c : contexts) {
                if (c.equals(context)) {
                    contexts.remove(c);
                    break;
                }
            }
        }
    }

    /**
     * Width, height and context are checked before anything is queued. The returned 0 only means
     * the setup was queued, and the listener is required because the queued code calls it
     * unconditionally.
     */
    public int initGdx(final Object surface, final Context context, final int width, final int height, final RDGdxNotify.LibGdxManagerListen listener, final AndroidInput input) {
        int result = -1;
        if (width <= 0 || height <= 0) {
            return result;
        }
        if (context == null) {
            return result;
        }
        AsyncQueueEvent(EVENT_INIT, new Runnable() {
            @RequiresApi(api = 17)
            @Override
            public void run() {
                managerListener = listener;

                eglImpl = new AndroidEGLImpl();
                // The application object is created only when EGL setup succeeded, so ret carries
                // the first failure to the notification.
                int ret = eglImpl.init(surface, null);
                if (ret >= 0) {
                    appImpl = new AndroidApplicationImpl();
                    ret = appImpl.init(context, width, height, input);
                }
                if (ret < 0) {
                    managerListener.notifyMsg(1, RDGdxNotify.CODE_ERROR, "gdx manager init error");
                } else {
                    managerListener.notifyMsg(1, 0, "gdx manager init success");
                }
            }
        });
        result = 0;
        return result;
    }

    private void renderContexts() {
        // Frames requested before initGdx's closure has run are skipped quietly.
        if (eglImpl == null) {
            return;
        }
        eglImpl.beginRender();
        float deltaTime = Gdx.graphics.getDeltaTime();
        synchronized (contexts) {
            for (GLTFContext c : contexts) {
                int result = c.update(deltaTime);
                // Each context's render call receives the result its own update returned for this
                // frame.
                c.render(result);
            }
        }
        eglImpl.endRender();
    }

    /**
     * Returns false only when a frame is refused during a load. A false argument instead queues
     * the frame through AsyncQueueClearEvent.
     */
    public boolean requestRender(boolean render) {
        if (render) {
            if (loading) {
                Gdx.app.log(TAG, "isLoading not render");
                return false;
            }
            SyncQueueEvent(EVENT_RENDER, new Runnable() {
                @Override
                public void run() {
                    renderContexts();
                }
            });
        } else {
            AsyncQueueClearEvent(EVENT_RENDER, new Runnable() {
                @Override
                public void run() {
                    renderContexts();
                }
            });
        }
        return true;
    }

    @Override
    public void release() {
        // Contexts and EGL are torn down in a queued event before super.release, so the teardown
        // runs before the base thread is released.
        SyncQueueEvent(EVENT_RELEASE, new Runnable() {
            @Override
            public void run() {
                synchronized (contexts) {
                    for (GLTFContext c : contexts) {
                        c.release();
                    }
                    contexts.clear();
                }
                LogDebug.i(TAG, "20210302 surfaceDestroyed m_gltfContext release");
                if (eglImpl != null) {
                    eglImpl.release();
                    eglImpl = null;
                }
            }
        });
        super.release();
    }

}
