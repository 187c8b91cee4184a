/*
 * Callbacks an activity supplies for snack bars: whether they are enabled, a context, and notices
 * for showing, live pushes and dismissal.
 */
package com.bralefen.snackbar;

import android.content.Context;

import com.bralefen.push.bean.PushLiveBean;

public interface SnackBarActivityListener {

    public boolean isSnackBarEnabled();
    public Context getContext();
    public void onSnackBarShown(Context context);
    public void onSnackBarPushLive(Context context, PushLiveBean pushLiveBean);
    public void onSnackBarDismissed(Context context);
}
