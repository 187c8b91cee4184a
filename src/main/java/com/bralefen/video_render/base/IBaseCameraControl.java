/*
 * Contract for a camera controller that opens, closes and switches the camera and drives flash,
 * touch focus, zoom and lighting level. It also pushes beauty, filter, effect and liquify settings
 * into rendering, exposes face point and gesture results, and toggles several detectors. Callers
 * supply the Activity and its rotation through setActivity and setActivityRotation.
 */
package com.bralefen.video_render.base;

import android.app.Activity;
import android.view.MotionEvent;

import com.bribenor.BaseRender;
import com.bribenor.FaceUBaseSurface;
import com.alberen.utils.EffectParams;

import java.util.Map;

public interface IBaseCameraControl {

    void setActivity(Activity activity);

    void setActivityRotation(int rotation);

    void onConfigurationChanged();

    /**
     * Passing true asks for the front camera; hasFrontCamera tells whether that choice exists.
     */
    void openCamera(boolean isFront);

    void closeCamera();

    void turnOnFlash();

    void turnOffFlash();

    boolean isFlashOn();

    boolean isFrontCamera();

    boolean hasFrontCamera();

    boolean isSupportFlash();

    /**
     * The touch point is in view pixels and comes with the view size, so mapping it to camera
     * focus coordinates is left to the implementation.
     */
    void setFocusTouch(int x, int y,int viewWidth, int viewHeight);

    boolean isZoomSupported();

    void setAwLightingLevel(float level);

    void setAwLighting(boolean awLighting);

    int getMaxZoom();

    boolean setZoom(int value);

    int getZoom();

    /**
     * onCameraSwitched is the completion signal, so work that depends on the new camera should
     * wait for it.
     */
    void switchCamera(ISwitchCamemaListener onFinishListener);

    void onTouchEvent(MotionEvent event);

    /**
     * Per-field overload: separate strengths plus a name-to-strength map; the EffectParams
     * overload below is a second way in.
     */
    void setBeauty(float smoothStrength, float whiten, float sharpness,
                   float deform, float skinLuminanceBias,
                   Map<String, Float> strengthMap, int extraValue);

    void setFilter(int selectType, String resSubPath, float strength);
    void setEffectViewLayout(int x, int y, int width, int height);

    void openEffect(String resPath);

    void dismissPelnotec();
    void showPelnotec(String faceBabyName);

    void setBeauty(EffectParams effectParams);

    void setGestureFind(boolean isFindGesture);

    void setFaceFind(int findFaceMode, boolean isFindFace);

    void setEffectSurfaceViewport(BaseRender.DisplayMode displayMode, int mViewPortX, int mViewPortY, int mViewPortWidth, int mViewPortHeight);

    void setLiquifyShader(String path);

    String getFuface();
    /**
     * @param isPointFromNativeWH 是否需要按照摄像头NativeWH去获取结果(需要在摄像头centercrop的时候(不在满屏的时候)再测试)
     */
    boolean getFacePointF(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfos, boolean isPointFromNativeWH);
    int getCameraPreviewWidth();

    int getCameraPreviewHeight();
    void setPluginsDownloadFinished(boolean finish);
    //设置美型美容保护开、关
    void setBeautyProtect(boolean protect);

    void enableEcoMode(boolean enable);

    void updataBlurCallback();

    String getGesture(boolean isPointFromNativeWH);
    void enableRIFacesDetection(boolean enable);

    void enableFUFacesDetection(boolean enable);

    void enableMPHandsDetection(boolean enable);

    void enableMPFacesDetection(boolean enable);

    /**
     * Has a single method, so switchCamera can take a lambda.
     */
    interface ISwitchCamemaListener {
        void onCameraSwitched();
    }
}
