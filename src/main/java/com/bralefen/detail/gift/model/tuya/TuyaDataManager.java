/*
 * Parses a '|'-separated doodle string into a TuyaRenderPointList: point beans plus a map from
 * gift id to the GiftEffectModel found in GiftManagerCache. One shared instance is created lazily
 * by getInstance. Three-field entries open a new bean whose path is the gift effect directory plus
 * the model's ver, and later entries extend that bean's flat coordinate list. For example
 * "g1,10,20|30,40|g2,5,6" gives a g1 bean with [10,20,30,40] and a g2 bean with [5,6].
 */
package com.bralefen.detail.gift.model.tuya;

import android.text.TextUtils;

import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.tuya.render.TuyaRenderPointBean;
import com.bralefen.detail.gift.model.tuya.render.TuyaRenderPointList;
import com.bralefen.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TuyaDataManager {
    private TuyaDataManager() {}

    private static TuyaDataManager instance;

    /**
     * The null check is repeated inside the class lock so that two threads racing on the first
     * call still create only one instance.
     */
    public static TuyaDataManager getInstance() {
        if(instance == null) {
            synchronized (TuyaDataManager.class) {
                if(instance == null) {
                    instance = new TuyaDataManager();
                }
            }
        }
        return instance;
    }

    // Entries are separated by '|': "giftid,x,y" starts a new bean, other entries add "x,y" to the last bean
    public TuyaRenderPointList parseRenderPoints(String renderPoints) {
        // Null or empty input gives null rather than an empty list, so callers must check the
        // result.
        if(TextUtils.isEmpty(renderPoints)) {
            return null;
        }
        // Keyed by gift id, so a gift repeated in the string overwrites the same key. Gifts
        // missing from the cache get no entry.
        HashMap<String,GiftEffectModel> giftmap = new HashMap<>();
        String[] pointstr = renderPoints.split("\\|");
        List<TuyaRenderPointBean> pointBeanList = new ArrayList<>();
        for (int i = 0; i < pointstr.length; i++) {
            String line = pointstr[i];
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            String[] pointInfo = line.split(",");
            if(pointInfo != null) {
                if (pointInfo.length == 3) {
                    TuyaRenderPointBean pointBean = new TuyaRenderPointBean();
                    pointBean.giftid = pointInfo[0];
                    GiftEffectModel effectModel = GiftManagerCache.getInstance().getGiftEffectModel(pointBean.giftid);
                    if(effectModel != null) {
                        giftmap.put(pointBean.giftid,effectModel);
                        // Left null when the cache has no model for this gift.
                        pointBean.path = FileUtils.getGiftEffectPath() + effectModel.ver;
                    }
                    List<Integer> points = new ArrayList<>();
                    points.add(parseIntSafe(pointInfo[1]));
                    points.add(parseIntSafe(pointInfo[2]));
                    pointBean.pointArray = points;

                    pointBeanList.add(pointBean);
                }else{
                    int size = pointBeanList.size();
                    // Point-only entries that come before any three-field entry have no bean to
                    // join and are dropped.
                    if(size > 0) {
                        TuyaRenderPointBean lastBean = pointBeanList.get(size-1);
                        if(lastBean != null && lastBean.pointArray != null) {
                            lastBean.pointArray.add(parseIntSafe(pointInfo[0]));
                            lastBean.pointArray.add(parseIntSafe(pointInfo[1]));
                        }
                    }
                }
            }
        }

        TuyaRenderPointList result = new TuyaRenderPointList();
        result.pointList = pointBeanList;
        result.giftmap = giftmap;
        return result;
    }

    /**
     * Returns -1 for text that is not a base-10 int, so a malformed coordinate becomes -1 instead
     * of stopping the parse.
     */
    private int parseIntSafe(String str) {

        int result = -1;
        try{
            result = Integer.parseInt(str);
        }catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns 1.0f whenever the text cannot be parsed as a float.
     */
    public Float parseFloatSafe(String str) {
        try{
            return Float.parseFloat(str);
        }catch (Exception e) {

        }
        return 1.0f;
    }
}
