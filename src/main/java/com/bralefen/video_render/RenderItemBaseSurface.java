/*
 * Wraps one video render item in an off-screen surface texture. init registers an internal
 * listener with the base surface. When the texture is created, that listener sizes the buffer,
 * attaches and starts the item, and reports frames to a weakly held controller. Size changes reach
 * the base surface on the calling or render thread, and reach the texture on the video handler. A
 * first-frame watchdog is armed in init and cancelled by any frame or by texture destruction; if
 * it fires, the controller's warning listener is told. Per-target viewport and visibility settings
 * are recorded in a map before being passed to the base class.
 */
package com.bralefen.video_render;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.base.WeakHandler;
import com.bralefen.utils.LivingLog;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.SurfaceTextureBaseSurface;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Implements the weak handler callback so watchdog messages come back to handleMessage, which
 * ignores every code but the first-frame check.
 */
public class RenderItemBaseSurface extends SurfaceTextureBaseSurface implements  WeakHandler.IHandler{


    private static final String TAG = "VideoRenderSurfaceView";
    /**
     * Set only when the texture is created while a controller is still reachable, and cleared when
     * it is destroyed; the posted size updates do nothing while it is null.
     */
    private SurfaceTexture surfaceTexture;

    private RenderItemInfo renderItemInfo;

    private IVideoRenderItem renderItem;
    /**
     * Set by init and passed back to the controller with the first-frame report.
     */
    int renderPos = 0;
    private int renderIndex = 0;
    private int zorder = 0;
    /**
     * When true, the texture is created and sized but the listener never attaches or starts the
     * item.
     */
    private boolean skipAttach = false;


    /**
     * Buffer size used until onVideoSizeChanged or a positive item video size replaces it.
     */
    int width = 720;
    int height = 1280;

    private int viewScreenX;
    private int viewScreenY;
    /**
     * Held weakly so this surface does not keep the controller alive; each callback fetches it
     * through getControler and stops when it is gone.
     */
    private WeakReference<IRenderItemBaseControler> controlerRef;
    private static final int FIRST_FRAME_TIMEOUT_MS = 3 * 1000;
    /**
     * init removes any pending message with this code before re-arming, so at most one check is
     * queued.
     */
    private static final int MSG_FIRST_FRAME_CHECK = 6;

    /**
     * Time of the last successful init; onFirstFrameTimeout compares against it, so a check
     * arriving before 3000 ms have passed does nothing.
     */
    private long startTime;
    /**
     * Reset by init and by each texture creation, so the first frame after either is reported at
     * most once.
     */
    private boolean firstFramePending = true;


    private Handler timeoutHandler = new WeakHandler(this);


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case MSG_FIRST_FRAME_CHECK:
                onFirstFrameTimeout();
                break;
            default:
                break;
        }

    }
    /**
     * 持有的Video内部Handler
     */
    private Handler handler;

    /**
     * Last viewport and visibility for each target surface, keyed by the surface object; the entry
     * is made by whichever of setViewportOnTarget or setVisibleOnTarget runs first.
     */
    private HashMap<BaseSurface, TargetViewportInfo> targetViewports = new HashMap<>(3);
    /**
     * Returns null both when no reference was set and when the controller has been collected, so
     * callers need only one null check.
     */
    private IRenderItemBaseControler getControler() {
        if (controlerRef == null) {
            return null;
        }
        IRenderItemBaseControler control = controlerRef.get();
        if (control == null) {
            return null;
        }
        return control;
    }

    public RenderItemBaseSurface(Handler handler, IRenderItemBaseControler controler) {
        this.handler = handler;
        this.controlerRef = new WeakReference<>(controler);
        this.skipAttach = false;
    }
    public RenderItemBaseSurface(Handler handler,IRenderItemBaseControler controler,boolean skipAttach)
    {
        this.handler = handler;
        this.controlerRef = new WeakReference<>(controler);
        this.skipAttach = skipAttach;
    }

    /**
     * Returns -1 without touching state if either argument is null. Returns -1 if the base init
     * fails; item and info are then already stored, but the watchdog is not armed. On success the
     * surface is sized to the current width and height, and one watchdog check is scheduled 3000
     * ms later.
     */
    public int init(IVideoRenderItem item,RenderItemInfo itemInfo,int renderpos){
        if (item == null || itemInfo == null) {
            return -1;
        }

        renderPos =  renderpos;
        this.renderItem = item;
        this.renderItemInfo = itemInfo;
        firstFramePending = true;
        int ret = super.init(handler, surfaceTextureListener);
        LivingLog.e(TAG,"init mSurfaceTextureListener=" + surfaceTextureListener + " this=" + this + "  ret=" + ret);
        if (ret < 0) {

            return  -1;
        }
        setSurfaceSize(width,height);
        startTime = System.currentTimeMillis();
        timeoutHandler.removeMessages(MSG_FIRST_FRAME_CHECK);
        timeoutHandler.sendEmptyMessageDelayed(MSG_FIRST_FRAME_CHECK,FIRST_FRAME_TIMEOUT_MS);

        return 0;
    }


    public RenderItemInfo getRenderItemInfo() {
        return  renderItemInfo;
    }

    /**
     * With both fields null, a texture created afterwards is released on the render thread instead
     * of attached, and getUid returns null.
     */
    void clearRenderItem(){

        this.renderItemInfo = null;
        this.renderItem = null;
    }

    String getUid(){
        return renderItemInfo != null ? renderItemInfo.uid : null;
    }

    /**
     * Returns early when the size is unchanged, so repeated equal calls post nothing. Example:
     * going from 720x1280 to 1280x720 resizes the base surface at once. The texture buffer and the
     * item are updated later on the video handler, and only if a texture exists by then.
     */
    public void onVideoSizeChanged(int newWidth,int newHeight){
        if(width == newWidth && height == newHeight){
            return;
        }
        width = newWidth;
        height = newHeight;
        setSurfaceSize(width,height);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(surfaceTexture != null){
                    surfaceTexture.setDefaultBufferSize(newWidth,newHeight);
                    if (renderItem != null) {
                        renderItem.onSurfaceTextureSizeChanged(newWidth,newHeight);
                    }
                }
            }
        });

    }





    /**
     * Internal callbacks passed to the base surface in init; creation and destruction are
     * forwarded to the outer listener first when one is set.
     */
    private SurfaceTextureBaseSurface.SurfaceTextureListener surfaceTextureListener = new SurfaceTextureBaseSurface.SurfaceTextureListener(){

        @Override
        public void onSurfaceTextureCreated(final SurfaceTexture surface) {
            if (outSurfaceTextureListener != null) {
                outSurfaceTextureListener.onSurfaceTextureCreated(surface);
            }
            LivingLog.e(TAG,"onSurfaceTextureCreated mSurfaceTextureListener=" + surfaceTextureListener + " this=" + RenderItemBaseSurface.this);
            // Without a controller the texture is not stored, so later size updates and attach are
            // skipped.
            IRenderItemBaseControler controler = getControler();
            if (controler == null) {
                return;
            }
            // Both being null means clearRenderItem ran before the texture arrived, so the surface
            // releases itself on the render thread.
            if (renderItem == null  && renderItemInfo == null) {
                LivingLog.e(TAG, "onSurfaceTextureCreated mRenderItem == null && mRenderItemInfo == null release. this=" + RenderItemBaseSurface.this);
                controler.runInRunderThread(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });
                return;
            }
            firstFramePending = true;
            surfaceTexture = surface;
            if (renderItem != null) {
                // Only positive video dimensions replace the current size; otherwise the last
                // known or default size is kept.
                int videoWidth = renderItem.getVideoWidth();
                int videoHeight = renderItem.getVideoHeight();
                if (videoWidth > 0 && videoHeight > 0) {
                    width = videoWidth;
                    height = videoHeight;
                }
            }

            // Buffer size and item notification run on the video handler, while the base surface
            // size below is set on the controller's render thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(surfaceTexture != null){
                        surfaceTexture.setDefaultBufferSize(width,height);
                    }
                    if (renderItem != null) {
                        renderItem.onSurfaceTextureSizeChanged(width,height);
                    }
                }
            });


            controler.runInRunderThread(new Runnable() {
                @Override
                public void run() {
                    setSurfaceSize(width,height);
                }
            });
            if(skipAttach)
            {
                return;
            }

            // Attach uses the size chosen above. Camera control is handed to the controller when
            // the item has one, and the current mirror setting is re-applied. Land mode is on when
            // the controller is wider than tall, so 1920x1080 gives true. Any exception is printed
            // and creation carries on.
            try {
                if(surfaceTexture != null && renderItem != null){
                    renderItem.attach(surfaceTexture,width,height);
                    renderItem.setRenderInfo(renderItemInfo);
                    if (renderItem.getCameraControl() != null) {
                        controler.setCameraControl(renderItem.getCameraControl());
                        controler.setLiveMirror(controler.isLiveMirror());
                    }
                    renderItem.setLandMode(controler.getWidth() > controler.getHeight());
                    renderItem.start(0);

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (outSurfaceTextureListener != null) {
                outSurfaceTextureListener.onSurfaceTextureDestroyed(surface);
            }

            // Cancelling the watchdog here keeps a destroyed surface from raising a timeout
            // warning.
            timeoutHandler.removeMessages(MSG_FIRST_FRAME_CHECK);
            surfaceTexture = null;

            // When an item exists it receives the texture through detach; otherwise the texture is
            // released here directly.
            if(renderItem != null){
                renderItem.detach(surface);
            }
            else {
                surface.release();
            }
            return false;
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surface) {

        }

        @Override
        public void onFrameAvailable(SurfaceTexture surface){
            // Any frame cancels the watchdog.
            timeoutHandler.removeMessages(MSG_FIRST_FRAME_CHECK);
            IRenderItemBaseControler controler =  getControler();
            if (controler == null) {
                return;
            }
            // The first frame after init or texture creation is reported with uid, position, sn
            // and render type, and then the flag stops further reports. Every frame still reaches
            // onFrameAvailable.
            if (firstFramePending && renderItemInfo != null) {
                controler.onFirstFrameAvailable(renderItemInfo.uid, renderPos, renderItemInfo.sn,renderItemInfo.renderType);
                firstFramePending = false;
            }
            controler.onFrameAvailable();

        }

    };

    public int getRenderIndex() {
        return renderIndex;
    }

    public void setRenderIndex(int renderIndex) {
        this.renderIndex = renderIndex;
    }

    @Override
    public int setViewportOnTarget(BaseSurface targetSurface, BaseRender.DisplayMode mode, int x, int y, int w, int h) {
        // Updating the existing entry in place keeps its visible flag; a new entry starts visible.
        if (targetViewports.containsKey(targetSurface)) {
            targetViewports.get(targetSurface).set(targetSurface, mode, x, y, w, h);
        } else {
            targetViewports.put(targetSurface, new TargetViewportInfo(targetSurface, mode, x, y, w, h));
        }
        return super.setViewportOnTarget(targetSurface, mode, x, y, w, h);
    }

    /**
     * Stays -1 until setViewScreenRect is called.
     */
    private int viewScreenWidth = -1;
    private int viewScreenHeight = -1;

    /**
     * Stores the rectangle as given, including zero or negative sizes, and only logs those cases.
     */
    public void  setViewScreenRect(int x,int y,int w,int h){

        viewScreenX = x;
        viewScreenY = y;
        viewScreenWidth = w;
        viewScreenHeight= h;
        if(viewScreenWidth <= 0 || viewScreenHeight <= 0)
        {
            LivingLog.log(TAG,"setViewScreenRect pos" + renderPos  +
                    " index=" + renderIndex+
                    " x=" + x +
                    " y=" + y +
                    " w=" + w +
                    " h=" + h);
        }



    }
    public int getViewScreenX()
    {
        return viewScreenX;
    }
    public int getViewScreenY()
    {
        return viewScreenY;
    }
    public int getViewScreenWidth()
    {
        return viewScreenWidth;
    }
    public int getViewScreenHeight()
    {
        return viewScreenHeight;
    }

    /**
     * Only toggles the flag in the shared item info; no camera call is made here.
     */
    public void switchCamera()
    {
        if (this.renderItemInfo != null) {
            this.renderItemInfo.frontCamera = !renderItemInfo.frontCamera;
        }

    }

    void setBeautyType(int beautyType) {
        if (renderItemInfo != null) {
            renderItemInfo.beautyType = beautyType;
        }
    }


    public int getZorder() {
        return zorder;
    }

    public void setZorder(int zorder) {
        this.zorder = zorder;
    }

    @Override
    public int setVisibleOnTarget(BaseSurface targetSurface, boolean visible) {

        try {
            // A visibility set before any viewport creates an entry with no target, mode or
            // rectangle; a later setViewportOnTarget fills those in and keeps this flag.
            if (targetViewports.containsKey(targetSurface)) {
                targetViewports.get(targetSurface).visible = visible;
            } else {
                targetViewports.put(targetSurface, new TargetViewportInfo(visible));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.setVisibleOnTarget(targetSurface, visible);


    }

    /**
     * Defaults to true. For a target with no entry, the map lookup yields null and the field
     * access throws; the catch then falls through to return true.
     */
    public boolean isVisableOnTarget(BaseSurface targetSurface) {
        if (targetViewports == null) {
            return true;
        }
        try {
            return targetViewports.get(targetSurface).visible;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    @Override
    public String toString() {
        return "RenderItemBaseSurface{"
                + ", mRenderItemInfo=" + renderItemInfo
                + ", mRenderPos=" + renderPos
                + ", mRenderIndex=" + renderIndex
                + ", mZorder=" + zorder
                + ", mSurfaceTexture=" + surfaceTexture
                + ", mWidth=" + width
                + ", mHeight=" + height
                + ", viewScreenX=" + viewScreenX
                + ", viewScreenY=" + viewScreenY
                + ", viewScreenWidth=" + viewScreenWidth
                + ", viewScreenHeight=" + viewScreenHeight
                + '}';
    }

    static class TargetViewportInfo {
        BaseSurface targetSurface;
        BaseRender.DisplayMode displayMode;
        int viewportX;
        int viewportY;
        int viewportWidth;
        int viewportHeight;

        boolean visible = true;

        public TargetViewportInfo(BaseSurface targetSurface, BaseRender.DisplayMode displayMode, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
            set(targetSurface, displayMode, viewportX, viewportY, viewportWidth, viewportHeight);
        }

        /**
         * Visibility-only entry; the other fields keep their defaults until set is called.
         */
        TargetViewportInfo(boolean visible) {
            this.visible = visible;
        }

        private void set(BaseSurface targetSurface, BaseRender.DisplayMode displayMode, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
            this.targetSurface = targetSurface;
            this.displayMode = displayMode;
            this.viewportX = viewportX;
            this.viewportY = viewportY;
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
        }

        @Override
        public String toString() {
            return "TargetViewportInfo{"
                    + "targetSurface=" + targetSurface
                    + ", displayMode=" + displayMode
                    + ", viewportX=" + viewportX
                    + ", viewportY=" + viewportY
                    + ", viewportWidth=" + viewportWidth
                    + ", viewportHeight=" + viewportHeight
                    + ", visable=" + visible
                    + '}';
        }
    }

    /**
     * Warns only when at least 3000 ms have passed since init and the controller, its warning
     * listener, the item info and a non-empty sn are all present. Example: init at 10000 and a
     * check at 12500 gives 2500, so it returns silently. Any throwable is printed and swallowed.
     */
    private void onFirstFrameTimeout() {
        try{
            if (System.currentTimeMillis() - startTime < FIRST_FRAME_TIMEOUT_MS) {
                return;
            }

            IRenderItemBaseControler controler = getControler();
            if (controler == null) {
                return;
            }
            IWarningListener listener =  controler.getWarningListener();
            if(listener == null)
            {
                return;
            }
            if(renderItemInfo == null)
            {
                return;
            }
            if(TextUtils.isEmpty(renderItemInfo.sn))
            {
                return;
            }

            listener.onPlayerFirstFrameTimeout(renderItemInfo.sn);


        }catch (Throwable e)
        {
            e.printStackTrace();
            return;
        }



    }

    /**
     * Lets another listener see texture creation and destruction; it is called before this class
     * does its own handling.
     */
    public void setOutSurfaceTextureListener(SurfaceTextureBaseSurface.SurfaceTextureListener surfaceTextureListener) {
        this.outSurfaceTextureListener = surfaceTextureListener;
    }

    private SurfaceTextureBaseSurface.SurfaceTextureListener outSurfaceTextureListener = null;
}
