/*
 * Shows toasts with a shared custom layout, each optionally long, centred, or replacing the
 * previous toast. Every public show method funnels into the five-argument showCustomToast, which
 * builds the toast on the main thread or posts the work to an Activity's UI thread. It then
 * cancels the toast held in lastToast when asked and, on Android 7.0 and 7.1, wraps the system
 * toast's handler so exceptions during its message dispatch are caught and logged. Last, it
 * records the new toast. A call from a background thread with a context that is not an Activity
 * shows nothing.
 */
package com.bralefen.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.engine.logfile.HLog;
import com.bralefen.env.AppEnvLite;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Toast 工具类。
 * Hook 了 android 7.x 系统 toast 的 handler，捕获其异常。
 */
public class ToastUtils {
    private static final String TAG = "ToastUtils";
    /**
     * Cached reflection fields, looked up once by hookToastHandler and guarded by
     * toastHookInstalled; they are touched only from the main-thread paths of showCustomToast.
     */
    private static Field systemToastTnField;
    private static final String TN_FIELD_NAME = "mTN";
    private static final String HANDLER_FIELD_NAME = "mHandler";
    private static Field toastHandlerField;
    private static boolean toastHookInstalled;
    /**
     * Held weakly so that tracking the last toast does not keep it or its context alive; once it
     * is collected, cancelLastToast does nothing.
     */
    private static WeakReference<Toast> lastToast;
    
    public static void cancelLastToast() {
    	if (lastToast != null) {
    		Toast toast = lastToast.get();
    		if (toast != null) {
    			toast.cancel();
    		}
    	}
	}

    /**
     * A null context returns quietly; if the resource text is empty, showToastText drops it.
     */
    public static void showToastRes(final Context context, final int stringRes) {
        if(context == null) {
            return;
        }
        showToastText(context, context.getString(stringRes));
    }

    public static void showToastText(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        showToastAndCancelPrevious(context, text, false);
    }

    /**
     * The long-duration counterpart of showToastRes, with the same null and empty checks.
     */
    public static void showLongToastRes(Context context, int stringRes) {
        if(context == null) {
            return;
        }
        showLongToastText(context, context.getString(stringRes));
    }

    public static void showLongToastText(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        showToastAndCancelPrevious(context, text, true);
    }

    /**
     * Always cancels the previous toast and uses centre gravity.
     */
    public static void showCenteredToast(final Context context, final String text, final boolean isLongShow) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        showCustomToast(context, text, isLongShow, true, true);
    }

    public static void showToastWithDuration(final Context context, final String text, final boolean isLongShow) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        showToastAndCancelPrevious(context, text, isLongShow);
    }

    public static void showToastAndCancelPrevious(final Context context, final String text, final boolean isLongShow) {
        showCustomToast(context, text, isLongShow, true, false);
    }

    /**
     * The only entry point besides the five-argument method that lets the caller keep the previous
     * toast on screen.
     */
    public static void showToastOptionalCancel(final Context context, final String text, final boolean isLongShow, final boolean cancelPrevious) {
        showCustomToast(context, text, isLongShow, cancelPrevious, false);
    }

    /**
     * Only null text returns here; empty text is filtered by the callers. On the Activity path the
     * try covers only the posting step, because the Runnable runs later on the UI thread, outside
     * it.
     */
    public static void showCustomToast(final Context context, final String text, final boolean isLongShow, final boolean cancelPrevious, final boolean isCenter) {
        if (context == null || text == null) {
            return;
        }
        try {
            // Comparing loopers tells whether the caller is on the main thread.
            if(Looper.getMainLooper() == Looper.myLooper()) {
                Toast toast = createToast(context, text, isLongShow);
                if (cancelPrevious) {
                    // The new toast is built first and the old one is cancelled just before the
                    // show, so the replacement follows at once.
                    cancelLastToast();
                }
                if (isCenter) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                hookToastHandler(toast);
                toast.show();
                // Recorded after show, so the next call with cancelPrevious set cancels this
                // toast.
                lastToast = new WeakReference<>(toast);
            } else if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = createToast(context, text, isLongShow);
                        if (cancelPrevious) {
                            cancelLastToast();
                        }
                        if (isCenter) {
                            toast.setGravity(Gravity.CENTER, 0, 0);
                        }
                        hookToastHandler(toast);
                        toast.show();
                        lastToast = new WeakReference<>(toast);
                    }
                });
            }

        } catch (Exception e) {
            HLog.log(TAG, " showCustomToast Exception:" + e.getMessage());
        }
    }

    public static Toast createToast(Context context, String message, boolean isLongShow) {
        // The layout is inflated with the application context and a null parent, while the Toast
        // itself uses the caller's context; if the layout has no toast_text view, the toast shows
        // the layout with no text.
        View layoutView = LayoutInflater.from(AppEnvLite.getAppContext()).inflate(R.layout.toast_layout, null);
        TextView textView = (TextView) layoutView.findViewById(R.id.toast_text);
        if (textView != null) {
            textView.setText(message);
        }

        Toast toast = new Toast(context);
        toast.setDuration(isLongShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(layoutView);
        return toast;
    }

    private static void hookToastHandler(Toast toast){
        if(!isHookSupported()){
            return;
        }
        try {
            // On failure the flag stays false, so the lookup is tried again on the next toast and
            // a warning is logged each time.
            if (!toastHookInstalled) {
                systemToastTnField = Toast.class.getDeclaredField(TN_FIELD_NAME);
                systemToastTnField.setAccessible(true);
                toastHandlerField =
                    systemToastTnField.getType().getDeclaredField(HANDLER_FIELD_NAME);
                toastHandlerField.setAccessible(true);
                toastHookInstalled = true;
            }

            // Each toast has its own object in mTN, so every toast gets its own wrapper around its
            // original handler.
            Object tnObject = systemToastTnField.get(toast);
            Handler preHandler = (Handler)toastHandlerField.get(tnObject);
            toastHandlerField.set(tnObject, new SafelyHandlerWrapper(preHandler));

        } catch (Exception e) {
            LivingLog.logWarn(TAG, "Hook toast exception=" + e);
        }
    }

    /**
     * True only for API levels 24 and 25.
     */
    private static boolean isHookSupported() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
            || (Build.VERSION.SDK_INT == Build.VERSION_CODES.N);
    }

    /**
     * Built with no callback, so super.dispatchMessage runs a message's own Runnable or calls
     * handleMessage, which forwards to the original handler; exceptions from either are caught and
     * logged. The no-argument Handler constructor binds to the current thread's looper, which here
     * is the main thread.
     */
    private static class SafelyHandlerWrapper extends Handler {

        private Handler target;

        public SafelyHandlerWrapper(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                LivingLog.logWarn(TAG, "Catch system toast exception:" + e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }

    /**
     * Ignores both arguments and shows nothing.
     */
    public static void showNoOp(final Context context, final String text) { }

    // The names that callers use for the toasts above: a boolean argument asks for a long toast,
    // a second one for a centred toast.

    public static void showToast(Context context, String text) {
        showToastText(context, text);
    }

    public static void showToast(Context context, Object text) {
        // Any object is shown as String.valueOf(text); null stays null and is then dropped by the
        // empty check.
        showToastText(context, text == null ? null : String.valueOf(text));
    }

    public static void showToast(Context context, int stringRes) {
        showToastRes(context, stringRes);
    }

    /**
     * Same guards as showToastText, but lets the caller choose long or short; always cancels the
     * previous toast.
     */
    public static void showToast(Context context, String text, boolean isLongShow) {
        if (context != null && !TextUtils.isEmpty(text)) {
            showToastAndCancelPrevious(context, text, isLongShow);
        }
    }

    public static void showToastById(Context context, int stringRes) {
        showToastRes(context, stringRes);
    }

    public static void showShortToast(Context context, String text) {
        showToastText(context, text);
    }

    public static void showShortToast(Context context, int stringRes) {
        showToastRes(context, stringRes);
    }

    public static void show(Context context, String text) {
        showToastText(context, text);
    }

    public static void show(Context context, Object text) {
        showToast(context, text);
    }

    public static void show(Context context, int stringRes) {
        showToastRes(context, stringRes);
    }

    /**
     * Always cancels the previous toast; the booleans choose duration and centring.
     */
    public static void show(Context context, String text, boolean isLongShow, boolean isCenter) {
        if (context != null && !TextUtils.isEmpty(text)) {
            showCustomToast(context, text, isLongShow, true, isCenter);
        }
    }

    public static void showText(Context context, Object text) {
        showToast(context, text);
    }

    public static void showErrorToast(Context context, String text) {
        showToastText(context, text);
    }

    public static void showMessage(Context context, String text) {
        showToastText(context, text);
    }

    public static void showMessage(Context context, Object text, boolean isLongShow) {
        // A null object becomes null and is dropped by showToast's empty check.
        showToast(context, text == null ? null : String.valueOf(text), isLongShow);
    }

    /**
     * Always long; cancelPrevious decides whether the old toast is cancelled.
     */
    public static void showLong(Context context, String text, boolean cancelPrevious) {
        if (context != null && !TextUtils.isEmpty(text)) {
            showToastOptionalCancel(context, text, true, cancelPrevious);
        }
    }

    /**
     * This three-argument overload shares its name with the five-argument method; it cancels the
     * previous toast and is never centred.
     */
    public static void showCustomToast(Context context, String text, boolean isLongShow) {
        if (context != null && !TextUtils.isEmpty(text)) {
            showCustomToast(context, text, isLongShow, true, false);
        }
    }

    public static void cancelToast() {
        cancelLastToast();
    }

}
