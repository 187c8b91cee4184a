/*
 * Decides whether to go on with an action while invisible mode is on. When the mode is off, the
 * caller gets onSkipped. When it is on and the user has chosen not to be asked again, the stored
 * choice is replayed. Otherwise a dialog is shown, its buttons are mapped to callbacks, and its
 * checkbox is saved.
 */
package com.prinono.zego;

import android.app.Activity;
import android.content.Context;

import com.bralefen.dialog.CustomDialogWithNotShowAgain;
import com.bralefen.im.R;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.utils.StringUtilsLite;

public class NobleInvisibleHelper {

    /**
     * The most recently created dialog; a new one replaces it on each call that shows the dialog.
     */
    private CustomDialogWithNotShowAgain dialog;
    /**
     * Static, so shared across the process. It is false until setInvisible(true).
     */
    private static boolean enabled;

    public interface InvisibleDialogCallBack {
        void onAllowed();
        void onRejected();
        void onSkipped();
    }

    public interface InvisibleCallBack {
        void onCallback();
    }

    private static NobleInvisibleHelper instance;

    private NobleInvisibleHelper() {

    }

    public static NobleInvisibleHelper getInstance() {
        if (instance == null) {
            synchronized (NobleInvisibleHelper.class) {
                if (instance == null) {
                    instance = new NobleInvisibleHelper();
                }
            }
        }

        return instance;
    }

    public void checkAndShow(final Context context, final InvisibleDialogCallBack callBack) {
        if (isInvisible()) {
            // After the user ticks "not show again", every later call repeats the choice made then
            // without showing a dialog: allowed after cancel, rejected after confirm or back.
            if (PreferenceManagerIM.isNobleInvisibleDialogNotShowAgain()) {
                if (callBack != null) {
                    if (PreferenceManagerIM.isNobleInvisibleDialogAllowed()) {
                        callBack.onAllowed();
                    } else {
                        callBack.onRejected();
                    }
                }
            } else {
                dialog = new CustomDialogWithNotShowAgain(context);
                dialog.setMessageText(StringUtilsLite.getAppString(R.string.noble_invisible_dialog_message, new Object[0]));
                dialog.show();
                dialog.setDismissListener(new CustomDialogWithNotShowAgain.DismissListener() {
                    @Override
                    public void onDismiss(Object o) {

                    }

                    @Override
                    public void onConfirm(boolean checkBox) {
                        // When the activity is finishing, both the callback and the preference
                        // write are skipped.
                        if (isContextValid(context)) {
                            return;
                        }
                        if (callBack != null) {
                            callBack.onRejected();
                        }
                        // Confirm saves only the not-show-again flag and leaves the allowed flag
                        // as it was.
                        PreferenceManagerIM.setNobleInvisibleDialogNotShowAgain(checkBox);
                    }

                    @Override
                    public void onCancel(boolean checkBox) {
                        if (isContextValid(context)) {
                            return;
                        }
                        if (callBack != null) {
                            callBack.onAllowed();
                        }
                        PreferenceManagerIM.setNobleInvisibleDialogNotShowAgain(checkBox);
                        // The allowed flag takes the checkbox value, so it is stored as true only
                        // when cancel is pressed with the box ticked.
                        PreferenceManagerIM.setNobleInvisibleDialogAllowed(checkBox);
                    }

                    @Override
                    public void onBackPressed3(boolean checkBox) {
                        if (isContextValid(context)) {
                            return;
                        }
                        // Back calls no callback, but a ticked box still makes later calls skip
                        // the dialog.
                        PreferenceManagerIM.setNobleInvisibleDialogNotShowAgain(checkBox);
                    }
                });
            }
        } else {
            // With invisible mode off, a finishing activity gets no callback at all.
            if (isContextValid(context)) {
                return;
            }
            if (callBack != null) {
                callBack.onSkipped();
            }
        }

    }

    // returns true when the context is a finishing activity
    public boolean isContextValid(Context context) {
        // A null context and any context that is not an Activity return false, so callers go on
        // with the callbacks.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing();
        }

        return false;
    }

    public static boolean isInvisible() {
        return enabled;
    }

    public static void setInvisible(boolean enabled) {
        NobleInvisibleHelper.enabled = enabled;
    }
}
