/*
 * Displays video on a TextureView and scales it to the stream's aspect ratio and rotation. Android
 * surface callbacks put the current SurfaceTexture into DisplayCtrl. setSurface passes it to the
 * attached player with a mode string, but only while m_is_play is set by onPlay. A texture that
 * arrives earlier stays stored until resumeSurface or a render_proc query hands it over.
 * updateTransform builds a centering, scaling and rotating matrix from the view size, the video
 * ratio, the player's render mode and its rotation, and it runs when the size, the ratio or the
 * surface changes.
 */
package com.bralefen.yuewan.dynamic.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.bralefen.utils.LivingLog;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;

public class MyQHVCTextureView extends TextureView
        implements TextureView.SurfaceTextureListener, ILiveCloudDisplay {
    private final static String TAG = CloudMediaPlayer.TAG;
    private long handle = 0;
    private DisplayCtrl m_dis_ctrl = null;
    /**
     * Gate for setSurface: when false, surface changes are only stored in DisplayCtrl and the
     * player is not told.
     */
    private boolean m_is_play = false;
    /** The modes used to render the video texture */
    public static int RENDER_MODE_IN = 0;
    public static int RENDER_MODE_OUT = 1;
    public static int RENDER_MODE_FULL = 2;
    /**
     * Video width divided by height; 0 means unknown, and updateTransform returns early without
     * changing the matrix.
     */
    private float mVideoRatio = 0;
    /**
     * Read from the player each time setVideoRatio runs, falling back to RENDER_MODE_IN when no
     * player is attached.
     */
    private int mVideoRendMode = RENDER_MODE_IN;
    private IQHVCPlayerAdvanced mLiveCloudPlayer;

    public MyQHVCTextureView(Context context) {
        super(context);
        initialize();
    }

    public MyQHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void setPlayer(IQHVCPlayerAdvanced player) {
        mLiveCloudPlayer = player;
    }

    /**
     * Initialize the view
     */
    private void initialize() {
        m_dis_ctrl = new DisplayCtrl();
        setSurfaceTextureListener(this);
    }

    @Override
    public void setHandle(long handle) {
        LivingLog.info(TAG, "setPlayerId handle="+handle);
        this.handle = handle;
    }

    @Override
    public void stopRender() {
        LivingLog.e(TAG, "stopRender");
    }

    public void onPlay() {
        m_is_play = true;
        LivingLog.d(TAG, "on_play");
    }

    public void onStop() {
        m_is_play = false;
        LivingLog.d(TAG, "on_stop");
    }

    @Override
    public void startRender() {
        LivingLog.e(TAG, "startRender");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LivingLog.e(TAG, "onSurfaceTextureAvailable width="+width +" height="+height);
        // The texture is stored first so it remains available for later resume or query calls even
        // if it is not forwarded now.
        m_dis_ctrl.setSurfaceTexture(surface);
        setSurface("new", m_dis_ctrl.getSurfaceTexture());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LivingLog.e(TAG, "onSurfaceTextureDestroyed");
        // Forwards null with mode "destroy"; returning true lets the TextureView release the
        // SurfaceTexture itself.
        m_dis_ctrl.setSurfaceTexture((SurfaceTexture) null);
        setSurface("destroy", m_dis_ctrl.getSurfaceTexture());
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void setSurface(String mode, SurfaceTexture st) {
        LivingLog.d(TAG, "setSurface texture=" + st + " m_is_play=" + m_is_play + " handle="+handle);
        if (m_is_play) {
            if (mLiveCloudPlayer !=null) {
                mLiveCloudPlayer.setSurface(mode, st);
            }
            // The transform is recomputed only for a real texture, not for the pause or destroy
            // cases that pass null.
            if(null != st){
                updateTransform();
            }
        }
    }

    public void pauseSurface() {

        LivingLog.d(TAG, "pauseSurface");
        // Detaches the player's output by passing null while DisplayCtrl keeps the texture, so
        // resumeSurface can restore the same one.
        setSurface("pause", (SurfaceTexture) null);
    }

    public void resumeSurface() {
        LivingLog.d(TAG, "resumeSurface");
        setSurface("resume", m_dis_ctrl.getSurfaceTexture());
    }

    /**
     * Type 1 re-sends the stored texture with mode "query" if one exists. Type 2 only logs a
     * packed size, with width in bits 16 to 31 and height in the low 16 bits; for example, wParam
     * 0x050002D0 logs width 1280 and height 720.
     */
    public void render_proc(long msgType, long wParam) {

        if (msgType == 1) {
            LivingLog.e(TAG, "suface DEVICE_RENDER_QUERY_SURFACE");
            SurfaceTexture st = m_dis_ctrl.getSurfaceTexture();
            if (st != null) {
                setSurface("query", st);
            }
        }
        else if (msgType == 2) {
            LivingLog.e(TAG, "suface change "+wParam + " width "+(0xffff&(wParam>>16)) + " height "+(0xffff&wParam));
        }
    }

    class DisplayCtrl {
        private SurfaceTexture m_surfaceTexture = null;

        public DisplayCtrl() {
        }

        public void setSurfaceTexture(SurfaceTexture st) {

            m_surfaceTexture = null;
            m_surfaceTexture = st;
        }

        public SurfaceTexture getSurfaceTexture() {
            return m_surfaceTexture;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LivingLog.e(TAG,"TextureView onSizeChanged "+" width "+w+" height "+h);
        updateTransform();
    }
    /**
     * Setting a ratio of 0 turns scaling off, because updateTransform returns early for 0.
     */
    public void setVideoRatio(float rat){
        if(mLiveCloudPlayer!=null){
            mVideoRendMode = mLiveCloudPlayer.getRenderMode();
        }else{
            mVideoRendMode = RENDER_MODE_IN;
        }
        mVideoRatio = rat;
        LivingLog.e(TAG, "TextureView setVideoRatio renderMode: "+ mVideoRendMode+ " videoRatio: "+rat);
        updateTransform();
    }
    /**
     * Fits the video inside the view (IN), fills and crops it (OUT), or stretches it to the whole
     * view for any other mode. Example for a 1080x1920 view at a 16:9 ratio: IN gives 1080x608
     * with top at 656, and OUT gives 3413x1920 with left at about -1166.
     */
    private void updateTransform() {
        if (mVideoRatio == 0)
            return;
        double ratio  = mVideoRatio;
        int rotation = 0;
        if(mLiveCloudPlayer != null){
            rotation  = mLiveCloudPlayer.getPropertyRotate();
        }
        int originWidth = getWidth();
        int originHeight = getHeight();
        int visibleWidth  = getWidth();
        int visibleHeight = getHeight();
        // For quarter turns the frame is laid out in swapped axes with the ratio inverted; the
        // later postRotate turns it back into the view.
        if(rotation == 90 || rotation == 270){
            ratio = (double)1/mVideoRatio;
            originWidth = getHeight();
            originHeight = getWidth();
            visibleWidth = originWidth;
            visibleHeight = originHeight;
        }
        // change frame size
        {
            if(mVideoRendMode == RENDER_MODE_IN){
                // The video is relatively taller than the area, so width is kept and height
                // derived; the added 0.5 rounds to the nearest pixel.
                if(originWidth <= originHeight * ratio){
                    visibleWidth = originWidth;
                    visibleHeight = (int)(originWidth/ratio + 0.5);
                }else{
                    visibleWidth = (int)(originHeight * ratio + 0.5);
                    visibleHeight = originHeight;
                }
            }else if(mVideoRendMode == RENDER_MODE_OUT){
                // The reverse comparison keeps the larger side, so the frame covers the whole area
                // and overflows on the other axis.
                if(originWidth >= originHeight * ratio){
                    visibleWidth = originWidth;
                    visibleHeight = (int)(originWidth/ratio + 0.5);
                }else{
                    visibleWidth = (int)(originHeight * ratio + 0.5);
                    visibleHeight = originHeight;
                }
            }
        }

        RectF sourceRect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
        // Centers the visible size in the view; offsets become negative when OUT overflows the
        // view.
        RectF destRect = new RectF(
                (sourceRect.width() - visibleWidth) / 2,
                (sourceRect.height() - visibleHeight) / 2,
                (sourceRect.width() - visibleWidth) / 2 + visibleWidth,
                (sourceRect.height() - visibleHeight) / 2 + visibleHeight);
        LivingLog.e(TAG,"TextureView updateTransform "+" left "+destRect.left+" top "+destRect.top+" right "+destRect.right+" bottom "+destRect.bottom);
        // Any Throwable from building or applying the matrix is printed, and the view keeps its
        // previous transform.
        try{
            Matrix matrix = new Matrix();
            Matrix currentMatrix = getMatrix();
            if (currentMatrix != null) {
                matrix.set(currentMatrix);
            }
            matrix.setRectToRect(sourceRect, destRect, Matrix.ScaleToFit.FILL);
            // Rotates about the view center after scaling, so a 90 or 270 degree turn keeps the
            // frame centered.
            matrix.postRotate(rotation,sourceRect.centerX(),sourceRect.centerY());
            setTransform(matrix);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }
}
