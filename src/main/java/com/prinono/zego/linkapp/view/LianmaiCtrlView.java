/*
 * Controls the link control bar. It has four buttons: switch camera, meiyan, faceu and quit link.
 * Each click is forwarded to a LianmaiCtrlCallback, and clicks made before setCallback are
 * dropped. The meiyan and faceu buttons are gated by a flag fixed at construction, and
 * setControlsEnabled can disable buttons further. The views are looked up only in initView, so
 * setControlsEnabled has no effect until initView has run.
 */
package com.prinono.zego.linkapp.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;

public class LianmaiCtrlView extends BaseViewController implements View.OnClickListener {
    private ViewGroup switchCameraView;
    private ViewGroup meiyanView;
    private ViewGroup faceuView;
    private ViewGroup quitView;

    private LianmaiCtrlCallback callback;

    /**
     * This is fixed for the controller's lifetime. When it is false, the meiyan and faceu buttons
     * can never become enabled, whatever setControlsEnabled is given.
     */
    private boolean enabled = false;
    public LianmaiCtrlView(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void initView() {
        super.initView();
        // Switch camera and quit are not gated by the constructor flag.
        switchCameraView = (ViewGroup) findViewById(R.id.link_switch_camera);
        switchCameraView.setOnClickListener(this);

        meiyanView = (ViewGroup) findViewById(R.id.link_meiyan_setting);
        meiyanView.setEnabled(enabled);
        // The image is enabled together with its container, so both show the same enabled state.
        ImageView meiyanImg = (ImageView) findViewById(R.id.img_meiyan_setting);
        meiyanImg.setEnabled(enabled);
        meiyanView.setOnClickListener(this);

        faceuView = (ViewGroup) findViewById(R.id.link_faceu_setting);
        faceuView.setEnabled(enabled);
        ImageView faceuImg = (ImageView)findViewById(R.id.img_faceu_setting);
        faceuImg.setEnabled(enabled);
        faceuView.setOnClickListener(this);

        quitView = (ViewGroup)findViewById(R.id.link_quit_link);
        quitView.setOnClickListener(this);
    }

    /**
     * The result is the flag combined with buttonsOn. For example, with enabled=false and
     * buttonsOn=true, switch camera turns on while meiyan and faceu stay off. The quit button is
     * never changed here. The null checks make calls made before initView do nothing.
     */
    public void setControlsEnabled(boolean buttonsOn) {
        if(switchCameraView != null) {
            switchCameraView.setEnabled(buttonsOn);
        }
        if(meiyanView != null) {
            meiyanView.setEnabled(enabled && buttonsOn);
            // The image is looked up again rather than kept in a field. It is only reached after
            // initView has set meiyanView.
            findViewById(R.id.img_meiyan_setting).setEnabled(enabled && buttonsOn);
        }
        if(faceuView != null) {
            faceuView.setEnabled(enabled &&buttonsOn);
            findViewById(R.id.img_faceu_setting).setEnabled(enabled && buttonsOn);
        }
    }

    public void setCallback(LianmaiCtrlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Each case returns early when no callback is set. Clicks on any other id fall through the
        // switch and do nothing.
        switch (v.getId()) {
            case R.id.link_faceu_setting:
                if(callback == null) {
                    return;
                }
                callback.onFaceuSetting();
                break;
            case R.id.link_meiyan_setting:
                if(callback == null) {
                    return;
                }
                callback.onMeiyanSetting();
                break;
            case R.id.link_quit_link:
                if(callback == null) {
                    return;
                }
                callback.onQuitLink();
                break;
            case R.id.link_switch_camera:
                if(callback == null) {
                    return;
                }
                callback.onSwitchCamera();
                break;
        }
    }
}
