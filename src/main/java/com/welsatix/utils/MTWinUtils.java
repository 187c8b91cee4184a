/*
 * Screen helpers for an Android activity: hiding the system bars and reading the resolution,
 * density and physical size of the default display. Each instance method passes the activity given
 * to the constructor to a variant that takes an Activity, and those variants return null or 0 when
 * it is null. Resolution is read through whichever display API the running SDK level offers, then
 * width and height are swapped to agree with the current orientation.
 */
package com.welsatix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SizeF;
import android.view.Display;
import android.view.View;

import com.welsatix.math.MTMathUtils;
import com.welsatix.tools.MTReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class MTWinUtils {
    private static final String TAG = "MTWinUtils";
    /**
     * Read by every instance method; when null the getters return null or 0, and hideVirtualButton
     * logs instead.
     */
    private Activity mActivity;

    public MTWinUtils(Activity act){
        mActivity = act;
    }

    public void hideVirtualButton(){

        // Sticky immersive mode needs KitKat or later; on older levels the method does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try{
                // Each flag is read from View by name through MTReflectionHelper and unboxed to
                // int, then all six are ORed into one visibility value passed to
                // setSystemUiVisibility.
                int flagLayoutHideNavigation = (Integer) MTReflectionHelper.getConstantValue(View.class,"SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int flagLayoutFullscreen = (Integer) MTReflectionHelper.getConstantValue(View.class,"SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int flagHideNavigation =(Integer) MTReflectionHelper.getConstantValue(View.class,"SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int flagFullscreen = (Integer) MTReflectionHelper.getConstantValue(View.class,"SYSTEM_UI_FLAG_FULLSCREEN");
                int flagImmersiveSticky = (Integer) MTReflectionHelper.getConstantValue(View.class,"SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int flagLayoutStable = (Integer) MTReflectionHelper.getConstantValue(View.class,"SYSTEM_UI_FLAG_LAYOUT_STABLE");
                int value = flagLayoutHideNavigation | flagLayoutFullscreen|flagHideNavigation|flagFullscreen|flagImmersiveSticky|flagLayoutStable;
                Object[] p = new Object[]{value};
                MTReflectionHelper.invokeInstanceMethod(mActivity.getWindow().getDecorView(), "setSystemUiVisibility",new Class[]{int.class},p);
            }catch(NullPointerException ex){
                // A null flag value or a null activity surfaces as a NullPointerException during
                // unboxing or the window lookup, and is logged rather than thrown.
                MTLog.e(TAG, "hideVirtualButton", ex);
            }
        }
    }

    public MTSize getScreenResolution(){
        return getScreenResolution(mActivity);
    }
    public static MTSize getScreenResolution(Activity act){
        if(act == null)
            return null;

        // Starts from the display metrics size, which stays the result when the reflective lookup
        // below fails.
        int screen_width=0,screen_height=0;
        DisplayMetrics dm = new DisplayMetrics();
        Display disp = act.getWindowManager().getDefaultDisplay();
        disp.getMetrics(dm);
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;

        // API 13 to 16 expose the full display size only through hidden Display methods: API 13
        // uses getRealWidth/getRealHeight, while 14 to 16 use getRawWidth/getRawHeight.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT <Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Method mGetRawW = null,mGetRawH = null;

            try {
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
                    mGetRawW = Display.class.getMethod("getRealWidth");
                    mGetRawH = Display.class.getMethod("getRealHeight");
                }
                else if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mGetRawW = Display.class.getMethod("getRawWidth");
                    mGetRawH = Display.class.getMethod("getRawHeight");
                }

                screen_width = (Integer) mGetRawW.invoke(disp);
                screen_height = (Integer) mGetRawH.invoke(disp);

            } catch (NoSuchMethodException e) {
                // Every reflection failure prints a stack trace and keeps the metrics size read
                // above.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            @SuppressWarnings("NewApi")
            Point realSize = new Point();
            disp.getRealSize(realSize);
            screen_width = realSize.x;
            screen_height = realSize.y;

            // getRealMetrics overwrites the getRealSize values just read, so the final size comes
            // from the real metrics.
            disp.getRealMetrics(dm);
            screen_width = dm.widthPixels;
            screen_height = dm.heightPixels;
        }

        // When the size disagrees with the configured orientation the axes are swapped, so a
        // 1920x1080 result in portrait becomes 1080x1920.
        int orientation = act.getResources().getConfiguration().orientation;
        if((Configuration.ORIENTATION_PORTRAIT == orientation && screen_width > screen_height) ||
                (Configuration.ORIENTATION_LANDSCAPE == orientation && screen_width < screen_height) ){
            int temp = screen_width;
            screen_width = screen_height;
            screen_height = temp;
        }


        return new MTSize(screen_width,screen_height);
    }


    public float getScreenDensity(){
        return getScreenDensity(mActivity);
    }

    public static float getScreenDensity(Activity act){
        if(act == null)
            return 0;

        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // density is the scale factor relative to a 160 dpi baseline.
        return dm.density;
    }

    public int getScreenDensityDpi(){
        return getScreenDensityDpi(mActivity);
    }
    public static int getScreenDensityDpi(Activity act){
        if(act == null)
            return 0;

        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // densityDpi is the bucketed dpi value, not the exact per-axis xdpi/ydpi used by the
        // physical-size methods.
        return dm.densityDpi;
    }


    public SizeF getScreenPhysicXYByInch(){
        return getScreenPhysicXYByInch(mActivity);
    }
    public SizeF getScreenPhysicXYByInch(Activity act){
        if(act == null)
            return null;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display wd = act.getWindowManager().getDefaultDisplay();
        wd.getMetrics(displayMetrics);

        Point p = new Point(0, 0);
        wd.getRealSize(p);

        // Real pixel size divided by exact per-axis dpi: 1080 px at 400 xdpi gives 2.7 inches.
        float inchX = (float) p.x/displayMetrics.xdpi;
        float inchY = (float) p.y/displayMetrics.ydpi;
        return new SizeF(inchX,inchY);
    }

    public SizeF getScreenPhysicXYByMm(){
        return getScreenPhysicXYByMm(mActivity);
    }


    public SizeF getScreenPhysicXYByMm(Activity act){
        if(act == null)
            return null;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display wd = act.getWindowManager().getDefaultDisplay();
        wd.getMetrics(displayMetrics);

        Point p = new Point(0, 0);
        wd.getRealSize(p);

        float inchX = (float) p.x/displayMetrics.xdpi;
        float inchY = (float) p.y/displayMetrics.ydpi;
        // Same inch calculation as the inch variant, with each axis then passed through
        // MTMathUtils.getInch2Mm.
        return new SizeF(MTMathUtils.getInch2Mm(inchX),MTMathUtils.getInch2Mm(inchY));
    }


    public static boolean isOrientationHorizontal(int orientation){
        // Only ORIENTATION_LANDSCAPE counts; every other value, including undefined, returns
        // false.
        return Configuration.ORIENTATION_LANDSCAPE == orientation ? true : false;
    }
    public static boolean isOrientationVertical(int orientation){
        return Configuration.ORIENTATION_PORTRAIT == orientation ? true : false;
    }
}
