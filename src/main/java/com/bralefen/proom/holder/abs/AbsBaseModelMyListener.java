/*
 * Base BaseModel.MyListener whose start, stop and event callbacks only write debug log lines, so
 * subclasses override just the callbacks they need; onEvent ignores both its arguments.
 */
package com.bralefen.proom.holder.abs;

import android.util.Log;

import com.bralefen.proom.event.EventData;
import com.bralefen.proom.model.BaseModel;

public abstract class AbsBaseModelMyListener implements BaseModel.MyListener {
    private static final String TAG = "AbsBaseModelMyListener";
    @Override
    public void onStart() {
        Log.d(TAG, "showLoading: ");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "dismissLoading: ");

    }

    @Override
    public void onEvent(int event, EventData eventData) {
        Log.d(TAG, "onSendEvent: ");
    }
}
