/*
 * Runs a worker thread, built on BaseThreadEx, that owns one EGL context and keeps lists of the
 * surfaces and models that depend on it. start() queues an event through SyncQueueEvent that
 * records the worker thread and can create the context there. Almost every other method refuses to
 * work unless it is called on that thread and unless each surface or model it is given reports the
 * same work thread. Listed surfaces and models get their GL resources set up when the context is
 * created and freed when it is destroyed, so the context can be rebuilt without registering them
 * again. release() queues the teardown on the worker and then stops the base thread.
 */
package com.bribenor;

import com.hw.gles.EglCoreProxy;
import com.hw.gles.IEGLProxy;
import com.nativecore.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

public class BaseGLThread extends BaseThreadEx {
    private static final String TAG = "BaseRender.BaseGLThread";

    /**
     * Message id that start() and release() pass to SyncQueueEvent for their setup and teardown
     * events.
     */
    public static final int MSG_ID_NORMAL = 0;
    public static final int MSG_ID_CLEAN_NORMAL = 1;

    /**
     * Lets the caller supply the EGL proxy; createEglContext calls it with a null shared context
     * and mode 0, and falls back to an EglCoreProxy built with (null, 1) when no factory was
     * given.
     */
    public interface EGLProxyFactory {
        IEGLProxy createEglProxy(Object sharedContext, int mode);
    }

    /**
     * Called on the worker thread inside release(), before the context is destroyed, so an
     * implementer can still free its own GL objects there.
     */
    public interface BaseGLThreadListener {
        void onGLThreadExiting();
    }

    /**
     * Identity of the worker thread, which every thread guard compares against; it is null until
     * the start event runs and again after the release event, so all guarded calls fail then
     * because Thread.currentThread() is never null.
     */
    private Thread mWorkThread;
    private BaseGLThreadListener mListener;
    private EGLProxyFactory mEglProxyFactory;
    /**
     * Non-null only between createEglContext and destroyEglContext; while it is set, the context
     * has been created and made current on the worker.
     */
    private IEGLProxy mEglProxy;

    /**
     * Owns every registered surface, including those also held in mEglSurfaceBaseSurfaceQueue;
     * release() calls release() on any that are left.
     */
    private final ArrayList<BaseSurface> mBaseSurfaceQueue = new ArrayList<>();
    private final ArrayList<BaseModel> mBaseModelQueue = new ArrayList<>();
    /**
     * Subset of mBaseSurfaceQueue whose entries must be handed the EGL proxy each time the context
     * is created or destroyed.
     */
    private final ArrayList<EGLSurfaceBaseSurface> mEglSurfaceBaseSurfaceQueue = new ArrayList<>();

    /**
     * Returns -1 if already started or if the base thread fails to start, otherwise 0. The
     * listener and factory are stored before the event is queued so that the event sees them.
     */
    public int start(boolean createContext, BaseGLThreadListener listener, EGLProxyFactory eglProxyFactory) {
        if (mWorkThread != null) {
            LogDebug.e(TAG, "start() error! (mWorkThread != null)");
            return -1;
        }

        int result = super.start();
        if (result < 0) {
            LogDebug.e(TAG, "start() error! super.start() = " + result);
            return -1;
        }

        mListener = listener;
        mEglProxyFactory = eglProxyFactory;

        // Inside this event, Thread.currentThread() is the worker, and mWorkThread must be
        // assigned before createEglContext, whose guard would otherwise reject the call.
        SyncQueueEvent(MSG_ID_NORMAL, ()->{
            mWorkThread = Thread.currentThread();
            if (createContext) {
                createEglContext();  //必须要在自己的线程中进行创建操作
            }
        });

        return 0;
    }

    /**
     * Does nothing if start() never set the worker thread. The listener is notified first, then GL
     * resources are freed while the context still exists, then the objects themselves are
     * released, and only after that is the thread identity cleared and the base thread released.
     */
    @Override
    public void release() {
        if (mWorkThread != null) {
            SyncQueueEvent(MSG_ID_NORMAL, ()->{
                if (mListener != null) {
                    mListener.onGLThreadExiting();
                }
                destroyEglContext();  //必须要在自己的线程中进行销毁操作

                // Cleared without releasing its entries, because each one is also in
                // mBaseSurfaceQueue and is released by the loop that follows.
                mEglSurfaceBaseSurfaceQueue.clear();
                while (mBaseSurfaceQueue.size() > 0) {
                    LogDebug.i(TAG, "release() warning! mBaseSurfaceQueue is not empty.");
                    BaseSurface baseSurface = mBaseSurfaceQueue.remove(0);
                    baseSurface.release();
                }
                while (mBaseModelQueue.size() > 0) {
                    BaseModel baseModel = mBaseModelQueue.remove(0);
                    baseModel.release();
                }

                mWorkThread = null;
            });
            mListener = null;
            super.release();
        }
    }

    public Thread getWorkThread() {
        return mWorkThread;
    }

    /**
     * Public hook for rebuilding the context; it returns -1 unless called on the worker thread.
     */
    public int onCreateEglContext() {
        return createEglContext();
    }

    /**
     * Public counterpart of onCreateEglContext; called from any other thread it silently does
     * nothing.
     */
    public void onDestroyEglContext() {
        destroyEglContext();
    }

    /**
     * Does nothing if a context already exists and returns 0 in that case too. Otherwise it
     * creates the proxy, makes it current, gives it to the EGL surfaces, and then lets surfaces
     * and then models create their GL resources, which need a current context.
     */
    private int createEglContext() {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "createEglContext() error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }

        if (mEglProxy == null) {

            if (mEglProxyFactory != null) {
                mEglProxy = mEglProxyFactory.createEglProxy(null, 0);
            } else {
                mEglProxy = new EglCoreProxy(null, 1);
            }

            mEglProxy.makeCurrent(null);

            for (EGLSurfaceBaseSurface eglSurfaceBaseSurface : mEglSurfaceBaseSurfaceQueue) {
                eglSurfaceBaseSurface.setEglContext(mEglProxy);
            }

            for (BaseSurface baseSurface : mBaseSurfaceQueue) {
                baseSurface.initAllGLResource();
            }

            for (BaseModel baseModel : mBaseModelQueue) {
                baseModel.onInitGLResource();
            }
        }

        return 0;
    }

    /**
     * Runs in the reverse order of createEglContext: surfaces and models free their GL resources
     * while the context is still alive, the EGL surfaces drop their proxy, and only then is the
     * proxy released.
     */
    private void destroyEglContext() {
        if (Thread.currentThread() != mWorkThread) {
            return;
        }

        if (mEglProxy != null) {
            for (BaseSurface baseSurface : mBaseSurfaceQueue) {
                baseSurface.releaseAllGLResource();
            }
            for (BaseModel baseModel : mBaseModelQueue) {
                baseModel.onReleaseGLResource();
            }
            for (EGLSurfaceBaseSurface eglSurfaceBaseSurface : mEglSurfaceBaseSurfaceQueue) {
                eglSurfaceBaseSurface.setEglContext(null);
            }
            mEglProxy.release();
            mEglProxy = null;
        }
    }

    //在BaseGLThread的线程中进行创建
    protected EGLSurfaceBaseSurface newEGLSurfaceBaseSurface(boolean forceGLES3) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "newEGLSurfaceBaseSurface() error! (Thread.currentThread() != mWorkThread)");
            return null;
        }

        // A failed init returns null and registers nothing. On success the surface gets the
        // current proxy, which is null if no context exists yet; createEglContext hands it the
        // proxy later because the surface is put in both lists.
        EGLSurfaceBaseSurface baseSurface = new EGLSurfaceBaseSurface();

        int result = baseSurface.init(forceGLES3);
        if (result < 0) {
            baseSurface = null;
        } else {
            baseSurface.setEglContext(mEglProxy);
            mBaseSurfaceQueue.add(baseSurface);
            mEglSurfaceBaseSurfaceQueue.add(baseSurface);
        }

        return baseSurface;
    }

    //在BaseGLThread的线程中进行销毁
    protected int releaseEGLSurfaceBaseSurface(EGLSurfaceBaseSurface baseSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "releaseEGLSurfaceBaseSurface(EGLSurfaceBaseSurface) error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }

        // Removes the surface from the EGL list first, then leaves removal from the main list and
        // the release itself to releaseBaseSurface, whose result is returned.
        if (baseSurface != null && baseSurface.getWorkThread() == mWorkThread) {
            mEglSurfaceBaseSurfaceQueue.remove(baseSurface);
            return releaseBaseSurface(baseSurface);

        } else {
            LogDebug.e(TAG, "releaseEGLSurfaceBaseSurface(EGLSurfaceBaseSurface) error! (baseSurface == null || baseSurface.getWorkThread() != mWorkThread)");
            return -1;
        }
    }

    /**
     * Rejects a surface already in the list (compared by identity) with -1. Once added, the
     * surface is owned by this thread and release() will release it if it is still listed.
     */
    public int addBaseSurface(BaseSurface baseSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseSurface(BaseSurface) error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }

        if (baseSurface != null && baseSurface.getWorkThread() == mWorkThread) {
            for (BaseSurface iter : mBaseSurfaceQueue) {
                if (iter == baseSurface) {
                    LogDebug.i(TAG, "addBaseSurface() wraning! baseSurface has exist");
                    return -1;
                }
            }
            mBaseSurfaceQueue.add(baseSurface);
            return 0;

        } else {
            LogDebug.e(TAG, "addBaseSurface(BaseSurface) error! (baseSurface == null || baseSurface.getWorkThread() != mWorkThread)");
            return -1;
        }
    }

    /**
     * Registers each surface from the manager but ignores each per-entry result, so a null or
     * duplicate entry is logged and skipped while the call still returns 0.
     */
    public int addBaseSurface(SourceBaseSurfacesManager sourceBaseSurfacesManager) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseSurface(SourceBaseSurfacesManager) error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }

        if (sourceBaseSurfacesManager != null && sourceBaseSurfacesManager.getWorkThread() == mWorkThread) {
            SourceBaseSurface[] sourceBaseSurfaces = sourceBaseSurfacesManager.getSourceBaseSurfaces();

            if (sourceBaseSurfaces == null) {
                LogDebug.e(TAG, "addBaseSurface(SourceBaseSurfacesManager) error! (sourceBaseSurfacesManager.getSourceBaseSurfaces() == null)");
                return -1;
            }

            for (SourceBaseSurface sourceBaseSurface : sourceBaseSurfaces) {
                addBaseSurface(sourceBaseSurface);
            }

            return 0;

        } else {
            LogDebug.e(TAG, "addBaseSurface(SourceBaseSurfacesManager) error! (sourceBaseSurfacesManager == null || sourceBaseSurfacesManager.getWorkThread() != mWorkThread)");
            return -1;
        }

    }

    /**
     * Releases the surface even if it was never in the list, because ArrayList.remove simply
     * returns false for an absent element.
     */
    public int releaseBaseSurface(BaseSurface baseSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "releaseBaseSurface(BaseSurface) error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }

        if (baseSurface != null && baseSurface.getWorkThread() == mWorkThread) {
            mBaseSurfaceQueue.remove(baseSurface);
            baseSurface.release();
            return 0;

        } else {
            LogDebug.e(TAG, "releaseBaseSurface(BaseSurface) error! (baseSurface == null || baseSurface.getWorkThread() != mWorkThread)");
            return -1;
        }

    }

    /**
     * Releases each non-null entry and nulls its slot in the array returned by
     * getSourceBaseSurfaces, then releases the manager itself; it returns 0 even when that array
     * is null.
     */
    public int releaseBaseSurface(SourceBaseSurfacesManager sourceBaseSurfacesManager) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "releaseBaseSurface(SourceBaseSurfacesManager) error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }

        if (sourceBaseSurfacesManager != null && sourceBaseSurfacesManager.getWorkThread() == mWorkThread) {
            SourceBaseSurface[] sourceBaseSurfaces = sourceBaseSurfacesManager.getSourceBaseSurfaces();

            if (sourceBaseSurfaces != null) {
                for (int i = 0; i < sourceBaseSurfaces.length; i ++) {
                    if (sourceBaseSurfaces[i] != null) {
                        releaseBaseSurface(sourceBaseSurfaces[i]);
                        sourceBaseSurfaces[i] = null;
                    }
                }
            }

            sourceBaseSurfacesManager.release();

        } else {
            LogDebug.e(TAG, "releaseBaseSurface(SourceBaseSurfacesManager) error! (sourceBaseSurfacesManager == null || sourceBaseSurfacesManager.getWorkThread() != mWorkThread)");
            return -1;
        }

        return 0;
    }

    /**
     * A null models or source array is allowed, but any null element, or any element from another
     * thread, makes the method return null before the target is touched. Only after the target's
     * interface creates the render is each source registered; a source that is already listed is
     * rejected by addBaseSurface with a logged warning, which is harmless here. For example, with
     * two sources where one is already registered, the render is created, the first add logs a
     * warning and the second registers.
     */
    public BaseRender addBaseRender(BaseModel[] baseModels,
                                    SourceBaseSurface[] source,
                                    BaseRender targetBaseRender,
                                    BaseSurface target,
                                    boolean clear) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseRender(SourceBaseSurface[]) error! (Thread.currentThread() != mWorkThread)");
            return null;
        }

        if (baseModels != null) {
            for (BaseModel model : baseModels) {
                if (model == null || model.getWorkThread() != mWorkThread) {
                    LogDebug.e(TAG, "addBaseRender(BaseModel[]) error! (model == null || model.getWorkThread() != mWorkThread)");
                    return null;
                }
            }
        }

        if (source != null) {
            for (SourceBaseSurface sourceBaseSurface : source) {
                if (sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != mWorkThread) {
                    LogDebug.e(TAG, "addBaseRender(SourceBaseSurface[]) error! (source == null || source.getWorkThread() != mWorkThread)");
                    return null;
                }
            }
        }

        if (target != null && target.getWorkThread() == mWorkThread) {
            BaseSurface.TargetBaseSurfaceInterface targetInterface = target.getTargetBaseSurfaceInterface();
            if (targetInterface == null) {
                LogDebug.e(TAG, "addBaseRender(SourceBaseSurface[]) error! (targetInterface == null)");
                return null;
            }

            BaseRender baseRender = targetInterface.addSourceRender(baseModels, source, targetBaseRender, clear);
            if (baseRender != null && source != null) {
                for (SourceBaseSurface sourceBaseSurface : source) {
                    addBaseSurface(sourceBaseSurface);
                }
            }

            return baseRender;

        } else {
            LogDebug.e(TAG, "addBaseRender(SourceBaseSurface[]) error! (target == null || target.getWorkThread() != mWorkThread)");
            return null;
        }
    }

    /**
     * Same as the full overload with no models.
     */
    public BaseRender addBaseRender(SourceBaseSurface[] source,
                                    BaseRender targetBaseRender,
                                    BaseSurface target,
                                    boolean clear) {
        return addBaseRender(null, source, targetBaseRender, target, clear);
    }

    /**
     * Wraps the single source in a one-element array; unlike the array overload, a null source is
     * rejected here.
     */
    public BaseRender addBaseRender(SourceBaseSurface source,
                                    BaseRender targetBaseRender,
                                    BaseSurface target,
                                    boolean clear) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseRender(SourceBaseSurface) error! (Thread.currentThread() != mWorkThread)");
            return null;
        }

        if (source != null && source.getWorkThread() == mWorkThread) {
            return addBaseRender(new SourceBaseSurface[]{source}, targetBaseRender, target, clear);
        } else {
            LogDebug.e(TAG, "addBaseRender(SourceBaseSurface) error! (source == null || source.getWorkThread() != mWorkThread)");
            return null;
        }
    }

    public BaseRender addBaseRender(BaseRender targetBaseRender,
                                    BaseSurface target,
                                    boolean clear) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "addBaseRender() error! (Thread.currentThread() != mWorkThread)");
            return null;
        }
        // The cast picks the array overload, since a bare null would match both the single-source
        // and the array overloads.
        return addBaseRender((SourceBaseSurface[])null, targetBaseRender, target, clear);
    }

    /**
     * Same as the four-argument single-source overload with no target render.
     */
    public BaseRender addBaseRender(SourceBaseSurface source,
                                    BaseSurface target,
                                    boolean clear) {
        return addBaseRender(source, null, target, clear);
    }

    /**
     * Needs a render from the source to this framebuffer to exist already, so addBaseRender must
     * be called first. The binding is set on both sides, and if the framebuffer side fails, the
     * source side is reset to null so that no half-binding is left.
     */
    public int bindFramebufferToBaseSurface(FramebufferBaseSurface targetFramebufferBaseSurface,
                                            SourceBaseSurface sourceBaseSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "bindFramebufferToBaseSurface() error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }

        if (sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "bindFramebufferToBaseSurface() error! sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != mWorkThread");
            return -1;
        }

        if (targetFramebufferBaseSurface == null || targetFramebufferBaseSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "bindFramebufferToBaseSurface() error! targetFramebuffer == null || targetFramebuffer.getWorkThread() != mWorkThread");
            return -1;
        }

        BaseRender baseRender = sourceBaseSurface.getTargetRender(targetFramebufferBaseSurface);
        if (baseRender == null) {
            LogDebug.e(TAG, "bindFramebufferToBaseSurface() error! baseRender == null");
            return -1;
        }

        if (sourceBaseSurface.setBoundTargetFramebuffer(targetFramebufferBaseSurface) < 0) {
            return -1;
        }

        if (targetFramebufferBaseSurface.setBoundSourceBaseSurface(sourceBaseSurface) < 0) {
            sourceBaseSurface.setBoundTargetFramebuffer(null);
            return -1;
        }

        //fbo的尺寸与源的尺寸保持一致，并铺满整个视口
        targetFramebufferBaseSurface.setSurfaceSize(sourceBaseSurface.getSurfaceWidth(), sourceBaseSurface.getSurfaceHeight());
        // The viewport uses the framebuffer's size after it was set from the source, so a 1280x720
        // source gives a 1280x720 framebuffer and a viewport of (0, 0, 1280, 720).
        baseRender.setViewport(BaseRender.DisplayMode.FULL,
                0, 0,
                targetFramebufferBaseSurface.getSurfaceWidth(),
                targetFramebufferBaseSurface.getSurfaceHeight());

        return 0;
    }

    public int unbindFramebufferFromBaseSurface(SourceBaseSurface sourceBaseSurface,
                                                FramebufferBaseSurface targetFramebufferBaseSurface) {
        if (Thread.currentThread() != mWorkThread) {
            LogDebug.e(TAG, "unbindFramebufferFromBaseSurface() error! (Thread.currentThread() != mWorkThread)");
            return -1;
        }

        if (sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "unbindFramebufferFromBaseSurface() error! sourceBaseSurface == null || sourceBaseSurface.getWorkThread() != mWorkThread");
            return -1;
        }

        if (targetFramebufferBaseSurface == null || targetFramebufferBaseSurface.getWorkThread() != mWorkThread) {
            LogDebug.e(TAG, "unbindFramebufferFromBaseSurface() error! targetFramebuffer == null || targetFramebuffer.getWorkThread() != mWorkThread");
            return -1;
        }

        // Unbinds only when the source is bound to exactly this framebuffer; any other pairing
        // returns -1 and changes nothing.
        if (sourceBaseSurface.getBoundTargetFramebuffer() == targetFramebufferBaseSurface) {
            sourceBaseSurface.setBoundTargetFramebuffer(null);
            targetFramebufferBaseSurface.setBoundSourceBaseSurface(null);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 off the worker thread or while no context exists, so callers must treat 0 as
     * meaning no context.
     */
    public long getNativeContext() {
        if (Thread.currentThread() == mWorkThread && mEglProxy != null) {
            return mEglProxy.getNativeContext();
        } else {
            return 0;
        }
    }

    /**
     * Returns null under the same conditions in which getNativeContext returns 0.
     */
    public Object getEGLContext() {
        if (Thread.currentThread() == mWorkThread && mEglProxy != null) {
            return mEglProxy.getEGLContext();
        } else {
            return null;
        }
    }
}
