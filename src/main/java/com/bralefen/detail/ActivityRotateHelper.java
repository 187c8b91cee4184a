/*
 * Drives an activity's requested screen orientation from the tilt sensor, from explicit calls and
 * from the system auto-rotate setting. Sensor readings update the state fields at once, but
 * setRequestedOrientation runs 500 ms later through a handler message, and each new reading
 * cancels the pending one. Explicit switches enter a manual mode that keeps the sensor from
 * undoing them until the device is physically turned to match. Applied changes are posted as
 * OrientationInfo on the event bus, and a RotateListener can veto switching; callers enable
 * sensing with enableOrientationListener and end it with release.
 */
package com.bralefen.detail;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.bralefen.base.WeakHandler;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.LivingLog;

/**
 * activity旋转相关
 */

public class ActivityRotateHelper implements WeakHandler.IHandler {
    /**
     * What-code for the delayed switch; arg1 carries the target, which handleMessage matches
     * against three values.
     */
    private static final int MSG_SWITCH_ORIENTATION = 2001;
    /**
     * A reading that settles for 500 ms wins, since each newer reading removes the queued message
     * before posting its own.
     */
    private static final int ROTATE_DELAY_MS = 500;

    /**视图旋转监听**/
    private RotateListener rotateListener;

    private Activity activity;
    private boolean isLandscape = false;
    /**
     * True after an explicit switch; while set, sensor readings only update flags and never
     * request an orientation, until the device angle agrees with the chosen side.
     */
    private boolean manualMode = false;
    /**
     * Cleared when landscape is chosen explicitly; while false in manual mode, holding the device
     * upright does not leave that landscape.
     */
    private boolean autoLandscapeAllowed = true;
    /**
     * Cleared when portrait is chosen explicitly; while false in manual mode, a landscape angle is
     * ignored while the screen is portrait.
     */
    private boolean autoPortraitAllowed = true;
    /**
     * When true, the sensor callback returns at once, but explicit switch calls still work.
     */
    private boolean orientationLocked = false;
    private boolean fullscreenEnabled = false;//是否调用全屏
    /**系统是否允许随着方向传感器的改变视图**/
    private boolean rotationEnabled = true;

    private int lastOrientation =  Configuration.ORIENTATION_PORTRAIT;

    /**
     * Holds the last target stored by a switch: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT or
     * SCREEN_ORIENTATION_LANDSCAPE, or the literal 2 set for the 75 to 120 degree range; its
     * initial value is Configuration.ORIENTATION_PORTRAIT.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;


    private OrientationEventListener orientationListener;
    /**
     * Set by disableOrientationListener so toggleOrientation refuses to act while sensing is off.
     */
    private boolean orientationListenerDisabled = false;
    private WeakHandler handler = new WeakHandler(this);

    /**调用lockPortrait时是否为横屏**/
    private boolean restoreLandscape = false;
    /**
     * new Handler() binds to the looper of the thread constructing this helper, so construction
     * needs a looper thread; the field is built even when the constructor returns early, but is
     * then never registered.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        private static final String LOG_TAG="ContentObserver";
        @Override
        public void onChange(boolean selfChange) {

            // Re-reads the auto-rotate setting on each change; turning it off while landscape goes
            // through switchToPortrait, which also enters manual mode.
            if (activity!=null) {
                rotationEnabled = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                if (!rotationEnabled&&isLandscape){
                    switchToPortrait();
                }
                LivingLog.e(LOG_TAG,"call back , selfChange:"+selfChange+", rotate open:"+rotationEnabled);

            }
        }
    };

    /**
     * A null activity leaves the helper inert: no listener, no observer registration, and each
     * method that needs the activity returns early.
     */
    public ActivityRotateHelper(Activity act){
        if(act == null){
            return;
        }
        activity = act;
        //检测系统是否允许自动旋转
        rotationEnabled = android.provider.Settings.System.getInt(activity.getContentResolver(),
                android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        // Seeds lastOrientation and isLandscape from the current configuration so the first sensor
        // reading is compared against the real screen state.
        if (null != activity.getResources() && null != activity.getResources().getConfiguration()) {
            lastOrientation = activity.getResources().getConfiguration().orientation;
            if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                //初始为横屏
                isLandscape = true;
            }else {
                //初始为竖屏
                isLandscape = false;
            }
        }
        // Created here but silent until enableOrientationListener calls enable().
        orientationListener = new OrientationEventListener(activity) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientationLocked)
                    return;
                // Angles are degrees clockwise from the natural position, and -1 for an unknown
                // reading such as a device lying flat matches no branch; readings in the gaps 31
                // to 74, 121 to 249 and 301 to 329 are also ignored, so the screen keeps its side
                // until the device is clearly turned.
                if ((orientation >= 0 && orientation <= 30) || orientation >= 330) {
                    // 相对自然方向朝下
                    if (manualMode) {
                        // Example: after switchToLandscape, isLandscape is true and
                        // autoLandscapeAllowed false, so holding the device upright returns here
                        // and the chosen landscape stays.
                        if (isLandscape && !autoLandscapeAllowed)
                            return;
                        autoPortraitAllowed = true;
                        manualMode = false;
                        isLandscape = false;
                    } else {
                        // Only leaves landscape; if already portrait nothing is queued, and the
                        // state changes now while the request itself waits 500 ms.
                        if (isLandscape
                                && activity!=null
                                &&rotationEnabled ) {
                            // Switch to portrait

                            handler.removeMessages(MSG_SWITCH_ORIENTATION);
                            Message msg = handler.obtainMessage(MSG_SWITCH_ORIENTATION);
                            msg.arg1 = Configuration.ORIENTATION_PORTRAIT;
                            handler.sendMessageDelayed(msg, ROTATE_DELAY_MS);

                            currentOrientation = Configuration.ORIENTATION_PORTRAIT;
                            isLandscape = false;
                            manualMode = false;
                        }
                    }
                } else if (isReverseLandscape(orientation)) {
                    // 顺时针270度，相对自然方向朝左
                    if (manualMode) {
                        // Example: after switchToPortrait, autoPortraitAllowed and isLandscape are
                        // false, so this angle returns here and portrait stays; after
                        // switchToLandscape, the same angle passes, re-allows automatic landscape
                        // and ends manual mode.
                        if (!isLandscape && !autoPortraitAllowed)
                            return;
                        autoLandscapeAllowed = true;
                        manualMode = false;
                        isLandscape = true;
                    } else {
                        // Tests currentOrientation rather than isLandscape, so a switch is also
                        // queued when coming from the 75 to 120 degree side, whose stored value is
                        // 2.
                        if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                && activity != null
                                && rotationEnabled) {
                            // Switch to landscape
                            handler.removeMessages(MSG_SWITCH_ORIENTATION);
                            Message msg = handler
                                    .obtainMessage(MSG_SWITCH_ORIENTATION);
                            msg.arg1 = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            handler.sendMessageDelayed(msg, ROTATE_DELAY_MS);

                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            isLandscape = true;
                            manualMode = false;
                        }
                    }
                } else if (isLandscapeAngle(orientation)) {
                    // 顺时针90度，相对自然方向朝右
                    if (manualMode) {
                        if (!isLandscape && !autoPortraitAllowed)
                            return;
                        autoLandscapeAllowed = true;
                        manualMode = false;
                        isLandscape = true;
                    } else {
                        // Same flow as the range above, but the stored target is 2, which
                        // handleMessage turns into SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
                        if (currentOrientation != 2
                                && activity != null
                                && rotationEnabled) {
                            // Switch to reverse landscape
                            handler.removeMessages(MSG_SWITCH_ORIENTATION);
                            Message msg = handler
                                    .obtainMessage(MSG_SWITCH_ORIENTATION);
                            msg.arg1 = 2;
                            handler.sendMessageDelayed(msg, ROTATE_DELAY_MS);

                            currentOrientation = 2;
                            isLandscape = true;
                            manualMode = false;
                        }
                    }
                }
            }
        };
        this.activity.getContentResolver()
                .registerContentObserver(Settings.System.getUriFor
                                (Settings.System.ACCELEROMETER_ROTATION), true,
                        contentObserver);
    }

    /**
     * Forces landscape only if the screen was landscape when lockPortrait last ran; otherwise does
     * nothing.
     */
    public void resumeLandscape() {
        if (restoreLandscape) {
            forceLandscape();
        }
    }

    /**
     * 不能旋转
     * 完全竖屏
     */
    public void lockPortrait() {

        // A veto skips the whole lock, so restoreLandscape keeps its previous value.
        if (rotateListener!=null&&!rotateListener.canRotate()){
            return;
        }
        if (activity!=null){
            // Recorded even when already portrait, so a later resumeLandscape does nothing; unlike
            // switchToPortrait, manual mode is not set here.
            restoreLandscape = isLandscape;
            if (isLandscape){
                showStatusBar();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                EventBusManager.getInstance().getEventBus().post(new OrientationInfo(currentOrientation));
                isLandscape = false;
                //act在竖屏状态下不会跟随传感器旋转
                autoPortraitAllowed = false;
            }
        }
    }

    /**
     * 强制横屏
     */
    private void forceLandscape() {
        if (rotateListener!=null&&!rotateListener.canRotate()){
            return;
        }
        // Does nothing when already landscape.
        if (activity!=null&&!isLandscape){
            hideStatusBar();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            EventBusManager.getInstance().getEventBus().post(new OrientationInfo(currentOrientation));
            isLandscape = true;
            autoLandscapeAllowed = false;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Rechecked at delivery because release or a listener veto may happen during the 500 ms
        // delay; a dropped message leaves the state fields as they were set when it was queued.
        if (activity==null){
            return;
        }
        if (rotateListener!=null&&!rotateListener.canRotate()){
            return;
        }
        switch (msg.what){
            case MSG_SWITCH_ORIENTATION:
                // The three cases are the targets queued by the portrait, 250 to 300 degree and 75
                // to 120 degree ranges; their values differ, and the event carries
                // currentOrientation as stored at queue time.
                switch (msg.arg1) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        showStatusBar();
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        EventBusManager.getInstance().getEventBus().post(new OrientationInfo(currentOrientation));
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        hideStatusBar();
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        EventBusManager.getInstance().getEventBus().post(new OrientationInfo(currentOrientation));
                        break;
                    case 2:
                        hideStatusBar();
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        EventBusManager.getInstance().getEventBus().post(new OrientationInfo(currentOrientation));
                        break;
                }
                break;
        }
    }

    /**
     * 开启方向改变监听
     */
    public final void enableOrientationListener() {
        if (orientationListener != null) {
            orientationListenerDisabled = false;
            orientationListener.enable();
        }
    }
    /**
     * 关闭方向改变监听
     */
    public final void disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListenerDisabled = true;
        }
    }

    /**
     * 切换当前的方向，横屏或竖屏
     */
    public void toggleOrientation(){

        if (rotateListener!=null&&!rotateListener.canRotate()){
            return;
        }
        // Refused while sensing is disabled through disableOrientationListener.
        if (activity==null||orientationListenerDisabled){
            return;
        }
        // Manual mode stops the next sensor readings from turning the screen straight back; see
        // the manual branches in onOrientationChanged.
        manualMode = true;
        if (isLandscape){
            showStatusBar();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            EventBusManager.getInstance().getEventBus().post(new OrientationInfo(currentOrientation));
            isLandscape = false;
            //act在竖屏状态下不会跟随传感器旋转
            autoPortraitAllowed = false;
        }else {
            hideStatusBar();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            EventBusManager.getInstance().getEventBus().post(new OrientationInfo(currentOrientation));
            isLandscape = true;
            autoLandscapeAllowed = false;
        }
    }

    /**
     * Returns false when vetoed or after release; otherwise requests portrait even if already
     * portrait, posting an event each time.
     */
    public boolean switchToPortrait(){

        if (rotateListener!=null&&!rotateListener.canRotate()){
            return false;
        }
        if (activity==null){
            return false;
        }

        manualMode = true;
        showStatusBar();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        EventBusManager.getInstance().getEventBus().post(new OrientationInfo(currentOrientation));
        isLandscape = false;
        //act在竖屏状态下不会跟随传感器旋转
        autoPortraitAllowed = false;
        return true;
    }

    /**
     * Mirrors switchToPortrait for landscape, clearing autoLandscapeAllowed so holding the device
     * upright keeps landscape until it is turned sideways.
     */
    public boolean switchToLandscape(){
        if (rotateListener!=null&&!rotateListener.canRotate()){
            return false;
        }
        if (activity==null){
            return false;
        }

        manualMode = true;
        hideStatusBar();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        EventBusManager.getInstance().getEventBus().post(new OrientationInfo(currentOrientation));
        isLandscape = true;
        autoLandscapeAllowed = false;
        return true;
    }

    /**
     * Afterward the helper cannot be reused: listener and observer are gone and queued messages
     * are dropped in handleMessage; unregister exceptions are swallowed so the references are
     * always cleared.
     */
    public void release(){

        if (orientationListener!=null){
            orientationListener.disable();
        }
        if (activity!=null&&activity.getContentResolver()!=null&&contentObserver!=null){
            try {
                activity.getContentResolver()
                        .unregisterContentObserver(contentObserver);
            } catch (Exception e) {
            }
        }
        activity = null;
        orientationListener = null;
        contentObserver = null;
    }

    /**
     * Example: last portrait and a landscape config return true and store landscape; a second
     * landscape config returns false; any value other than landscape counts as portrait for
     * isLandscape.
     */
    public boolean onConfigurationChanged(Configuration newConfig){

        int newOrientation = newConfig.orientation;
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }else {
            isLandscape = false;
        }
        boolean changed = lastOrientation!= newOrientation;
        lastOrientation = newOrientation;
        return changed;
    }

    /**
     * Inclusive bounds; values just outside, such as 249 or 301, fall in the ignored gaps.
     */
    public static boolean isReverseLandscape(int orientation) {
        return (250 <= orientation && orientation <= 300);
    }

    public static boolean isLandscapeAngle(int orientation) {
        return (75 <= orientation && orientation <= 120);
    }

    private void hideStatusBar() {
        if (fullscreenEnabled && activity!=null) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void showStatusBar() {
        if (fullscreenEnabled&&activity!=null) {
            // setFlags changes only bits in the mask, so this clears FLAG_FULLSCREEN, and only
            // when fullscreenEnabled is true.
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    public boolean isLandscape(){
        return isLandscape;
    }

    /**
     * 上次的方向
     * @return
     */
    public int getLastOrientation(){
        return lastOrientation;
    }

    /**
     * 当前方向
     * @return
     */
    public int getCurrentOrientation(){
        return currentOrientation;
    }

    public boolean isOrientationLocked() {
        return orientationLocked;
    }

    /**
     * Pauses sensor-driven switching without disabling the listener; messages already queued still
     * run.
     */
    public void setOrientationLocked(boolean orientationLocked) {
        this.orientationLocked = orientationLocked;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /**
     * A listener whose canRotate returns false blocks every switch path, including queued messages
     * at delivery.
     */
    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public interface RotateListener{
        boolean canRotate();
    }
}
