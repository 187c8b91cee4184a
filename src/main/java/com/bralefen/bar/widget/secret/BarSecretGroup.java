/*
 * Shows and hides a create view found by id inside the given layout, using delayed messages on a
 * weak handler. scheduleShow cancels any pending show or hide, hides the view at once, and posts a
 * show after the given number of milliseconds. When the show message arrives it is skipped while
 * BarStateManager reports an active state; otherwise the view loads its content and reports back
 * through showListener. A report that content exists queues a hide ten seconds later, and release
 * cancels every pending message and drops the listener.
 */
package com.bralefen.bar.widget.secret;

import android.os.Message;
import android.support.constraint.ConstraintLayout;

import com.bralefen.R;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.view.BarSecretCreateView;
import com.bralefen.base.WeakHandler;

public class BarSecretGroup implements WeakHandler.IHandler {

    private ConstraintLayout container;


    private WeakHandler handler = new WeakHandler(this);

    private static final int MSG_SHOW_CREATE = 0x1001;

    private static final int MSG_HIDE_CREATE = 0x2001;

    private BarSecretCreateView createView;

    public BarSecretGroup(ConstraintLayout viewGroup) {
        this.container = viewGroup;
        createView = (BarSecretCreateView) container.findViewById(R.id.bar_secret_create_view);
    }



    public void scheduleShow(int duration) {
        // Clearing both messages restarts the show delay on each call and stops an earlier hide
        // from firing after the view has been shown again.
        handler.removeMessages(MSG_SHOW_CREATE);
        handler.removeMessages(MSG_HIDE_CREATE);
        createView.setSecretCreateVisibility(false);
        handler.sendEmptyMessageDelayed(MSG_SHOW_CREATE, duration);
    }

    public void scheduleHide(int duration) {
        // Nothing is cancelled here, so repeated calls queue several hides.
        handler.sendEmptyMessageDelayed(MSG_HIDE_CREATE, duration);
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_CREATE: {
                if (BarStateManager.getInstance().isActive()) {
                    return;
                }
                createView.loadSecret(showListener);
            }
            break;
            case MSG_HIDE_CREATE: {
                createView.setSecretCreateVisibility(false);
            }
            break;
            default:
                break;
        }
    }

    public void release() {
        handler.removeMessages(MSG_SHOW_CREATE);
        handler.removeMessages(MSG_HIDE_CREATE);
        showListener = null;
    }

    private BarSecretCreateView.BarSecretCreateShowListener showListener = new BarSecretCreateView.BarSecretCreateShowListener() {
        @Override
        public void onSecretLoaded(boolean hasSecret) {
            if (hasSecret) {
                // 10 * 1000 = 10 000 ms, so content stays visible for ten seconds after it loads.
                scheduleHide(10 * 1000);
            }
        }
    };


}
