/*
 * Feeds landmark frames to a libGdx-based scene renderer and copies its output onto the target
 * surface. initRenderer, on the work thread, creates the RDGdxRenderManager once and loads a scene
 * into a new RDGdxRender, replacing any earlier one. Each frame onDrawTargetSurface fetches
 * landmarks and a matrix; serializeFacemesh packs them into facemesh protobuf bytes, stores them
 * under this object's lock and requests a render. The manager later pulls those bytes through the
 * getDetectInfo callback, and a CopyShaderEx made on the first drawn frame draws the scene by its
 * id.
 */
package com.zalnenix;

import android.content.Context;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseRender;
import com.bribenor.SourceBaseSurface;
import com.alberen.utils.CopyShaderEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.melraro.gdxImpl.RDGdxNotify;
import net.melraro.gdxImpl.RDGdxRender;
import net.melraro.gdxImpl.RDGdxRenderManager;
import net.melraro.gdxImpl.SimpleFacemeshVertexInfo;
import net.melraro.proto.FacemeshProto;
import net.melraro.proto.VectorProto;

public class MPLibGdxBaseRender extends BaseRender {
    private static final String LOG_TAG = "MediaPipe.MPLandmarksBaseRender";
    protected int width;
    protected int height;
    private RDGdxRenderManager renderManager = null;

    /**
     * Held weakly; initRenderer fails with -1 once the context has been collected.
     */
    private WeakReference<Context> contextRef;
    private String instanceName = "";
    private Object userData = null;

    private int landmarkCount = 0;
    private float[] landmarkBuffer;
    private float[] matrix = new float[16];
    /**
     * Latest serialized frame, written and read under the lock on this instance and shared with
     * the manager's callback.
     */
    private byte[] detectInfo = null;

    private CopyShaderEx copyShader;

    private boolean usePerspective;
    private MPUtils.LandmarksInterface landmarksInterface;
    private RDGdxRender renderer;
    /**
     * Set only by a successful initRenderer; frames are ignored until then.
     */
    private boolean initialized = false;

    public MPLibGdxBaseRender(Context ctx, boolean usePerspective, MPUtils.LandmarksInterface landmarksInterface) {
        contextRef = new WeakReference<Context>(ctx);
        this.usePerspective = usePerspective;
        this.landmarksInterface = landmarksInterface;
    }

    public int initRenderer(String instanceName, String sceneFile, int width, int height, Object userData) {
        // Requires the work thread and positive sizes; size and user data are stored before the
        // context check.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(LOG_TAG, "release() error!" +
                    " (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        if (width <= 0 || height <= 0) {
            LogDebug.e(LOG_TAG, "release() error!" +
                    " (width <= 0 || height <= 0)");
            return -1;
        }
        this.userData = userData;
        this.width = width;
        this.height = height;
        if (contextRef.get() == null) {
            LogDebug.i(LOG_TAG, "onInitGLResource not process, context null");
            return -1;
        }
        // The manager is built once and kept for later scene loads until onReleaseGLResource.
        if (renderManager == null) {
            renderManager = new RDGdxRenderManager();
            System.currentTimeMillis();
            renderManager.initGdx(this.userData, contextRef.get(), width, height, new RDGdxNotify.LibGdxManagerListen() {
                @Override
                public void notifyMsg(int cmd, int code, String msg) {
                    LogDebug.i(LOG_TAG, "msgId " + cmd + " ret " + code + " " + msg);
                }

                @Override
                public byte[] getDetectInfo(int detectStyle) {
                    byte[] data = null;
                    switch (detectStyle) {
                        case 1: {
                            // Same monitor as serializeFacemesh, so the callback sees either the
                            // old or the new array reference. Only style 1 returns data; any other
                            // style gives null.
                            synchronized (MPLibGdxBaseRender.this) {
                                data = detectInfo;
                            }
                        }
                        break;
                    }
                    return data;
                }
            }, null);
        }
        // Reloading releases the previous scene before a new instance takes its place.
        if (renderer != null) {
            renderer.releaseScene();
        }
        renderer = new RDGdxRender(instanceName);
        renderer.loadScene(renderManager, sceneFile, new RDGdxNotify.LibGdxInstanceListen() {
            @Override
            public void notifyMsg(String uniqueName, int cmd, int code, String msg) {
                if (cmd == 101) {
                    LogDebug.i(LOG_TAG, "notifyMsg uniqueName " + uniqueName);
                }
            }
        });
        initialized = true;
        return 0;
    }
    @Override
    protected int onConfigGLResource(SourceBaseSurface[] screenSurfaces) {
        if (landmarksInterface == null) {
            return -1;
        }
        landmarkCount = landmarksInterface.getLandmarksSize();
        if (landmarkCount <= 0) {
            return -1;
        }
        landmarkBuffer = new float[landmarkCount * 3];
        return 0;
    }

    @Override
    protected void onInitGLResource() {

    }

    @Override
    protected void onReleaseGLResource() {
        // The scene is released before its manager; copyShader is released either way.
        if (renderManager != null) {
            if (renderer != null) {
                renderer.releaseScene();
                renderer = null;
            }
            renderManager.release();
            renderManager = null;
        }
        if (copyShader != null) {
            copyShader.release();
            copyShader = null;
        }
    }

    @Override
    protected boolean isGLResourceInited() {
        // onInitGLResource does nothing, so the base sees resources ready only after initRenderer
        // has loaded a scene.
        return renderer != null;
    }

    @Override
    protected void preDrawTargetSurface() {

    }

    @Override
    protected void onDrawTargetSurface() {
        if(!initialized){
            return;
        }
        boolean useLipIndex = this.usePerspective;
        long sourceNativeObj = -1;
        int grabRet = landmarksInterface.getLandmarks(sourceNativeObj, landmarkBuffer, matrix,0);
        // A frame with no landmarks skips drawing entirely, including the copy.
        if(serializeFacemesh(grabRet) < 0){
            return;
        }
        if (renderer == null || !renderer.isLoaded()) {
            return;
        }
        // Created lazily on the GL thread during the first frame whose scene has loaded.
        if (copyShader == null) {
            copyShader  = new CopyShaderEx(1);
            copyShader.setShaderListener(null);
            copyShader.init(1, 10);
        }
        copyShader.draw(renderer.getSceneId());
    }

    /**
     * Returns -1 when ret is 0 or negative. Otherwise the matrix floats become the message's
     * matrix entries and each point becomes a Vector. A fresh array is built per frame and its
     * reference swapped in under the lock. With no manager nothing is serialized, but 0 is still
     * returned.
     */
    protected int serializeFacemesh(int ret) {
        if(ret <= 0){
            return -1;
        }
        if (renderManager != null) {
            SimpleFacemeshVertexInfo vertexInfo = new SimpleFacemeshVertexInfo();
            vertexInfo.loadFloats(matrix);
            vertexInfo.loadPoints(landmarkBuffer);
            ArrayList<Float> floatsList = vertexInfo.getFloats();
            ArrayList<SimpleFacemeshVertexInfo.VertexPoint> pointsList = vertexInfo.getPoints();
            FacemeshProto.facemesh.Builder facemesh = FacemeshProto.facemesh.newBuilder();
            for (Float aFloat : floatsList) {
                facemesh.addMatrix(aFloat.floatValue());
            }
            for (SimpleFacemeshVertexInfo.VertexPoint vertexPoint : pointsList) {
                VectorProto.Vector.Builder vector = VectorProto.Vector.newBuilder();
                vector.setX(vertexPoint.getX());
                vector.setY(vertexPoint.getY());
                vector.setZ(vertexPoint.getZ());
                facemesh.addVertexs(vector);
            }
            byte[] detectInfo = (facemesh.build().toByteArray());
            synchronized (this) {
                this.detectInfo = detectInfo;
            }
            renderManager.requestRender(true);
        }
        return 0;
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface surfaceObj) {

    }

}
