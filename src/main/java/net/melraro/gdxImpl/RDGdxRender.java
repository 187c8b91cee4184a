/*
 * Acts as a per-instance front end that turns calls into closures queued on an RDGdxRenderManager,
 * which runs them against one GLTFContext. loadScene must come first: it stores the manager and
 * the listener, and every later method does nothing while renderManager is null. Loading happens
 * inside the queued closure. That closure replaces any previous context, reports the outcome
 * through the listener tagged with instanceName, and registers the new context for rendering only
 * on success. Each queued closure checks context again when it runs, because a load may have
 * failed or a release may have run in between.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.Gdx;

public class RDGdxRender {
    private static final String TAG  = "RDGdxRender";

    private static final int EVENT_SET_PATH = 100;
    private static final int EVENT_LOAD = 101;
    private static final int EVENT_RELEASE = 102;
    private static final int EVENT_UPDATE = 103;
    private static final int EVENT_SET_PARAM = 104;

    private RDGdxNotify.LibGdxInstanceListen listener = null;

    private int sceneId = -1;
    private GLTFContext context = null;
    private RDGdxRenderManager renderManager = null;
    private String instanceName = "";

    public RDGdxRender(String name) {
        instanceName = name;
    }

    public boolean isLoaded() {
        // sceneId starts at -1 and is set only after a successful load, so this turns true once
        // the load closure has finished.
        return sceneId > 0 ? true:false;
    }

    /**
     * The returned 0 only means the load was queued. The real outcome arrives later through
     * notifyMsg as EVENT_LOAD with code 0 or -1.
     */
    public int loadScene(RDGdxRenderManager manager, final String path, RDGdxNotify.LibGdxInstanceListen gdxNotify) {
        int result = -1;
        if (manager == null) {
            return RDGdxNotify.CODE_ERROR;
        }
        if (gdxNotify == null) {
            return RDGdxNotify.CODE_ERROR;
        }
        renderManager = manager;
        listener = gdxNotify;
        result = 0;
        renderManager.AsyncQueueEvent(EVENT_LOAD, new Runnable() {
            @Override
            public void run() {
                // The loading flag makes requestRender(true) skip frames until the flag is cleared
                // at the end of this closure, on success and on failure alike.
                renderManager.setLoading(true);
                releaseContext();
                int result = 0;
                context = new GLTFContext();
                // The adapter looks up the manager's listener on every call, so it picks up
                // whatever listener initGdx stored.
                result = context.init(new RDEngineListen() {
                    @Override
                    public byte[] getDetectInfo(int style) {
                        return renderManager.getManagerListener().getDetectInfo(style);
                    }
                }, true);
                if (result < 0) {
                    // A failed context is released here but never removed from the manager,
                    // because addContext has not run yet.
                    context.release();
                    context = null;
                    if (Gdx.app != null) {
                        Gdx.app.error(TAG, "init error");
                    }
                } else {
                    result = context.loadConfig(path);
                    if (result < 0) {
                        context.release();
                        context = null;
                        if (Gdx.app != null) {
                            Gdx.app.error(TAG, "loadSceneManager error");
                        }
                    } else {
                        sceneId = context.getTextureId();
                        listener.notifyMsg(instanceName, EVENT_LOAD, 0, "Load Success");
                        // The context joins the render list only after it is fully loaded and the
                        // listener has been told.
                        renderManager.addContext(context);
                    }
                }
                if (result < 0) {
                    listener.notifyMsg(instanceName, EVENT_LOAD, -1, "Load Error");
                }
                renderManager.setLoading(false);
            }
        });
        return result;
    }

    public int getSceneId() {
        return sceneId;
    }

    /**
     * Forwards the path to context.setEntityName when it runs; there is no effect before a
     * successful load.
     */
    public void setPath(final String path) {
        if (renderManager != null) {
            renderManager.AsyncQueueEvent(EVENT_SET_PATH, new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        context.setEntityName(path);
                    }
                }
            });
        }
    }

    /**
     * Forwards the angle to context.onDrag.
     */
    public void rotateScene(final float angle) {
        if (renderManager != null) {
            renderManager.AsyncQueueEvent(EVENT_UPDATE, new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        context.onDrag(angle);
                    }
                }
            });
        }
    }

    /**
     * Forwards the value to context.onPinch.
     */
    public void translateSceneX(final float move) {
        if (renderManager != null) {
            renderManager.AsyncQueueEvent(EVENT_UPDATE, new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        context.onPinch(move);
                    }
                }
            });
        }
    }

    /**
     * Forwards the value to context.onRotate.
     */
    public void translateSceneY(final float move) {
        if (renderManager != null) {
            renderManager.AsyncQueueEvent(EVENT_UPDATE, new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        context.onRotate(move);
                    }
                }
            });
        }
    }

    /**
     * Forwards the value to context.onScroll.
     */
    public void scaleScene(final float move) {
        if (renderManager != null) {
            renderManager.AsyncQueueEvent(EVENT_UPDATE, new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        context.onScroll(move);
                    }
                }
            });
        }
    }

    /**
     * Forwards the flag to context.setInputEnabled.
     */
    public void setVisible(final boolean visible) {
        if (renderManager != null) {
            renderManager.AsyncQueueEvent(EVENT_UPDATE, new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        context.setInputEnabled(visible);
                    }
                }
            });
        }
    }

    public void resetScene() {
        if (renderManager != null) {
            renderManager.AsyncQueueEvent(EVENT_UPDATE, new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        context.reset();
                    }
                }
            });
        }
    }

    public void setSceneParam(final int index, final float value) {
        if (renderManager != null) {
            renderManager.AsyncQueueEvent(EVENT_SET_PARAM, new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        context.setSceneFloat(index, value);
                    }
                }
            });
        }
    }

    /**
     * Queued with SyncQueueEvent, unlike the other calls, which use AsyncQueueEvent.
     */
    public void releaseScene() {
        if (renderManager != null) {
            renderManager.SyncQueueEvent(EVENT_RELEASE, new Runnable() {
                @Override
                public void run() {
                    releaseContext();
                }
            });
        }
    }

    /**
     * Runs on the render manager's thread. Releases the current context, if any, and takes it
     * off the manager's render list.
     */
    private void releaseContext() {
        if (context != null) {
            context.release();
            renderManager.removeContext(context);
            context = null;
        }
    }
}
