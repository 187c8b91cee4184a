/*
 * Hosts the tuya gift drawing screen: close and clear controls, gift count and cost labels, and a
 * TuyaPanelView that does the drawing. Most calls pass straight to the panel, while the container
 * handles the clear and close clicks itself. Closing resets the panel, hides the container and
 * tells the draw listener that drawing has ended.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.gift.model.tuya.draw.TuyaGiftModel;
import com.bralefen.detail.gift.model.tuya.draw.TuyaGiftSendModel;

import java.util.HashSet;

public class TuyaContainerView extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept here as well as in the panel because onClick needs it to report onDrawEnd on close.
     */
    private TuyaSurfaceView.DrawListener drawListener;
    private TuyaGiftModel giftModel;
    private ImageView closeIcon;
    private TextView clearText;
    private TextView giftNumText;
    private TextView giftDouText;
    private TuyaPanelView panelView;

    public TuyaContainerView(Context context) {
        super(context);
        initView(context);
    }

    public TuyaContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TuyaContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * inflate attaches the layout to this view, so the lookups below find its children; every
     * constructor goes through here.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_gift_tuya, this);
        closeIcon = (ImageView) findViewById(R.id.tuya_title_close_iv);
        clearText = (TextView) findViewById(R.id.tuya_title_clear_tv);
        giftNumText = (TextView) findViewById(R.id.tuya_gift_num_tv);
        giftDouText = (TextView) findViewById(R.id.tuya_gift_dou_tv);
        panelView = (TuyaPanelView) findViewById(R.id.tuya_panel_view);
        // The panel is registered too, but its clicks fall to the default case and do nothing.
        panelView.setOnClickListener(this);
        clearText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    public void setDrawListener(TuyaSurfaceView.DrawListener listener) {
        drawListener = listener;
        panelView.setDrawListener(listener);
    }

    public void setTuyaGiftModel(TuyaGiftModel model) {
        giftModel = model;
        if (panelView != null) panelView.setTuyaModel(model);
    }

    /**
     * Builds the payload from whatever is currently drawn on the panel.
     */
    public TuyaGiftSendModel getSendModel() {
        return panelView.buildSendModel();
    }

    public HashSet getDrawnGifts() {
        return panelView.getDrawnPoints();
    }

    /**
     * Hiding happens only when the panel exists. The panel's reset clears its model and canvas,
     * which also shows the guide again.
     */
    public void reset() {
        if (panelView != null) {
            panelView.reset();
            setVisibility(GONE);
        }
    }

    public void setTuyaText(String giftNumStr, String giftDouStr) {
        giftNumText.setText(giftNumStr);
        giftDouText.setText(giftDouStr);
    }

    public void setGuideVisible(boolean visible) {
        if (panelView != null) {
            panelView.setGuideVisible(visible);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing empties the canvas and brings back the guide text, but keeps the gift model
            // and leaves the view open.
            case R.id.tuya_title_clear_tv:
                if (panelView != null) {
                    panelView.clearCanvas();
                }
                break;
            // reset runs first, so the view is already hidden and cleared when onDrawEnd fires.
            case R.id.tuya_title_close_iv:
                reset();
                if (drawListener != null) {
                    drawListener.onDrawEnd();
                }
                break;
            default:
                break;
        }
    }
}
