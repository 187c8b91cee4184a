/*
 * Pairs a guide label with a TuyaSurfaceView and turns what was drawn into a TuyaGiftSendModel.
 * buildSendModel reads the surface's list of placed gift points and encodes them as a compact
 * string of per-mille coordinates. It also counts each gift id and records the first point's
 * gPGiftId and the width-to-height ratio. Coordinates are scaled by the screen width and this
 * view's measured height, so the view must be measured before a send model is built.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.gift.model.tuya.draw.TuyaGiftModel;
import com.bralefen.detail.gift.model.tuya.draw.TuyaGiftNumModel;
import com.bralefen.detail.gift.model.tuya.draw.TuyaGiftSendModel;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TuyaPanelView extends RelativeLayout {

    private TextView guideText;
    private TuyaSurfaceView surfaceView;

    public TuyaPanelView(Context context) {
        super(context);
        initView(context);
    }

    public TuyaPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TuyaPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_gift_tuya_panel, this);
        guideText = (TextView) findViewById(R.id.tuya_panel_guide);
        surfaceView = (TuyaSurfaceView) findViewById(R.id.tuya_surfaceview);
    }

    public void setDrawListener(TuyaSurfaceView.DrawListener listener) {
        surfaceView.setDrawListener(listener);
    }

    public void setGuideVisible(boolean visible) {
        if (guideText != null) {
            guideText.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public HashSet getDrawnPoints() {
        return surfaceView.getDrawnGiftIds();
    }

    /**
     * The guide is shown again after clearing, even when the surface is absent.
     */
    public void clearCanvas() {
        if (surfaceView != null) {
            surfaceView.clear();
        }
        setGuideVisible(true);
    }

    /**
     * Passing null drops the current gift model; clearCanvas then empties the drawing and shows
     * the guide.
     */
    public void reset() {
        setTuyaModel(null);
        clearCanvas();
    }

    public void setTuyaModel(TuyaGiftModel model) {
        if (surfaceView != null) {
            surfaceView.setTuyaModel(model);
        }
    }

    public TuyaGiftSendModel buildSendModel() {
        TuyaGiftSendModel sendModel = new TuyaGiftSendModel();

        // buildPointString also stores percentX and percentY on each model as a side effect.
        sendModel.pointArray = buildPointString();
        sendModel.giftArray = buildGiftNumList();

        List<TuyaGiftModel> models = surfaceView.getModels();
        if (models != null && models.size() > 0) {
            // Only the first point's gPGiftId is sent; with no points it is not set here.
            sendModel.gPGiftId = models.get(0).gPGiftId;
        }
        sendModel.screenratio = String.valueOf(getScreenRatio());
        return sendModel;
    }

    // 每个点按千分比坐标输出，连续相同礼物只写一次礼物id，点之间以"|"分隔
    private String buildPointString() {
        StringBuffer sb = new StringBuffer();
        if (surfaceView != null) {
            List<TuyaGiftModel> models = surfaceView.getModels();
            TuyaGiftModel lastModel = null;
            for (int i = 0; i < models.size(); i++) {
                TuyaGiftModel model = models.get(i);
                model.percentX = toPercentX(model.x);
                model.percentY = toPercentY(model.y);
                // The id is written only when it differs from the previous point's, not once per
                // gift, so A, B, A writes A twice.
                if (lastModel == null || !TextUtils.equals(lastModel.giftId, model.giftId)) {
                    sb.append(model.giftId).append(",").append(model.percentX).append(",").append(model.percentY);
                } else {
                    sb.append(model.percentX).append(",").append(model.percentY);
                }
                // The separator goes only between points, never after the last one.
                if (i < models.size() - 1) {
                    sb.append("|");
                }
                lastModel = model;
            }
        }
        String result = sb.toString();
        LivingLog.log("tuya", "result:" + result);
        return result;
    }

    private List<TuyaGiftNumModel> buildGiftNumList() {
        List<TuyaGiftNumModel> modelList = new ArrayList<>();
        if (surfaceView != null) {
            List<TuyaGiftModel> models = surfaceView.getModels();
            // Counts points per gift id in order of first appearance, e.g. A, A, B gives [A:2,
            // B:1]; each id appears once in the list, so at most one entry matches per point.
            for (TuyaGiftModel giftModel : models) {
                boolean has = false;
                for (TuyaGiftNumModel gn : modelList) {
                    if (gn.giftid.equals(giftModel.giftId)) {
                        gn.giftnum++;
                        has = true;
                    }
                }
                if (!has) {
                    TuyaGiftNumModel num = new TuyaGiftNumModel();
                    num.giftid = giftModel.giftId;
                    num.giftnum = 1;
                    modelList.add(num);
                }
            }
        }
        return modelList;
    }

    private int getCanvasHeight() {
        return getMeasuredHeight();
    }

    private int getScreenWidth() {
        return DisplayUtils.getWidth();
    }

    /**
     * Equals width divided by height, e.g. 1080 / 1600 = 0.675. With float division, a zero
     * measured height gives Infinity rather than an exception.
     */
    public float getScreenRatio() {
        return getScreenWidth() * 1000.0f / getCanvasHeight() / 1000.0f;
    }

    private int toPercentX(int x) {
        // Truncates to per-mille of the screen width, e.g. x 333 on 1080 gives 308.
        return (int) (x * 1000.0f / getScreenWidth());
    }

    /**
     * Uses this view's measured height, not the screen's, so y is per-mille of the canvas, e.g. y
     * 1200 on 1600 gives 750.
     */
    private int toPercentY(int y) {
        return (int) (y * 1000.0f / getCanvasHeight());
    }
}
