/*
 * Pre-live chooser panel with four buttons: start live, open a local video, close and rotate.
 * Starting live or picking a video disables every button, records an analytics event and passes
 * the camera facing to the OnClickListener. Only a false return from onLocalVideoClick re-enables
 * the buttons. Close also disables them and calls onPrepareSuccess on the OnPrepareLiveCallback,
 * while rotate calls onPrepareStart and leaves them enabled. A missing listener or callback only
 * skips that call; the buttons are still disabled.
 */
package com.bralefen.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.live.OnPrepareLiveCallback;
import com.bralefen.statistics.EventAgentWrapper;

public class LiveSelectView extends RelativeLayout implements
        View.OnClickListener, WeakHandler.IHandler {
    private Context context;
    private View rootView;
    private Handler handler;
    private View selectLayout;
    private ImageView liveButton;
    private ImageView closeButton;
    private ImageView localVideoButton;
    private View rotateButton;
    private OnClickListener clickListener = null;
    /**
     * Camera facing passed to both OnClickListener methods; it stays true until setIsFrontCamera
     * changes it.
     */
    private boolean isFrontCamera = true;

    private OnPrepareLiveCallback prepareLiveCallback;

    public void setIsFrontCamera(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }

    public void setOnPrepareLiveCallback(OnPrepareLiveCallback callback) {
        prepareLiveCallback = callback;
    }

    public LiveSelectView(Context context) {
        super(context);
        initView(context);
    }

    public LiveSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as the root attaches the layout here and returns this view, so
        // rootView is this.
        rootView = inflate(context, R.layout.live_select_view, this);
        this.context = context;
        handler = new Handler();
        selectLayout = rootView.findViewById(R.id.layout_select);
        liveButton = (ImageView) rootView.findViewById(R.id.btn_live);
        liveButton.setOnClickListener(this);
        localVideoButton = (ImageView) rootView.findViewById(R.id.btn_local_video);
        localVideoButton.setOnClickListener(this);
        closeButton = (ImageView) rootView.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
        rotateButton = rootView.findViewById(R.id.img_rotate);
        rotateButton.setOnClickListener(this);
    }

    /**
     * Close and rotate are also set GONE on their own, so making this view visible again later
     * does not bring those two back.
     */
    public void hide() {
        closeButton.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_live: {
                disableButtons();
                EventAgentWrapper.onEvent(
                        BaseApplication.getContext(),
                        "live_prepare_select_live");
                if (clickListener != null) {
                    clickListener.onLiveClick(isFrontCamera);
                }
                break;
            }

            case R.id.btn_local_video: {
                disableButtons();
                EventAgentWrapper.onEvent(
                        BaseApplication.getContext(),
                        "live_prepare_select_video");
                if (clickListener != null) {
                    // The listener reports whether the video opened; false enables the buttons
                    // again so the panel stays usable.
                    boolean opened = clickListener.onLocalVideoClick(isFrontCamera);
                    if (!opened) {
                        enableButtons();
                    }
                }
                break;
            }

            case R.id.img_close: {
                disableButtons();
                if (prepareLiveCallback != null) {
                    prepareLiveCallback.onPrepareSuccess();
                }
                break;
            }

            case R.id.img_rotate: {
                if (prepareLiveCallback != null) {
                    prepareLiveCallback.onPrepareStart();
                }
                break;
            }

            default:
                break;
        }
    }

    public interface OnClickListener {
        void onLiveClick(boolean isFrontCamera);

        boolean onLocalVideoClick(boolean isFrontCamera);
    }

    public void setOnClikListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Implements WeakHandler.IHandler; every message what is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    /**
     * Both helpers switch all four buttons together, so the panel is either fully clickable or not
     * clickable at all.
     */
    private void disableButtons() {
        liveButton.setEnabled(false);
        localVideoButton.setEnabled(false);
        closeButton.setEnabled(false);
        rotateButton.setEnabled(false);
    }

    private void enableButtons() {
        liveButton.setEnabled(true);
        localVideoButton.setEnabled(true);
        closeButton.setEnabled(true);
        rotateButton.setEnabled(true);
    }
}
